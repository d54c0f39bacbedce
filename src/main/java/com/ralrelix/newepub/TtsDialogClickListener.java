/*
 * Dialog button listener that starts text-to-speech in the activity with a null argument,
 * whichever button was pressed.
 */
package com.ralrelix.newepub;

import android.content.DialogInterface;

public final class TtsDialogClickListener implements DialogInterface.OnClickListener {
    public final NewEpubActivity activity;

    public TtsDialogClickListener(NewEpubActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.playTTS(null);
    }
}
