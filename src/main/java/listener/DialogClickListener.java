package listener;

import android.content.DialogInterface;

import com.ralrelix.newepub.NewEpubActivity;

/**
 * Dialog button of the paginated reader, chosen by kind. Kind 8: speech starts again from the
 * position saved when it last stopped.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final NewEpubActivity activity;
    public final String position;
    public final int kind;

    public DialogClickListener(NewEpubActivity activity, String position, int kind) {
        this.activity = activity;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 8) {
            activity.playTTS(position);
        }
    }
}
