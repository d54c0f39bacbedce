/*
 * Shows and enables the activity's speak button once the text-to-speech engine reports SUCCESS;
 * any other status leaves the button as it was.
 */
package com.ralrelix.newepub;

import android.speech.tts.TextToSpeech;
import android.view.View;

public final class TtsInitListener implements TextToSpeech.OnInitListener
{
    public final NewEpubActivity activity;

    public TtsInitListener(NewEpubActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onInit(int status)
    {
        com.bumptech.glide.d_2.k(104, ",,");
        com.bumptech.glide.d_2.k(-26, "23;i#%%9s");
        if (status == TextToSpeech.SUCCESS)
        {
            activity.ttsSpeakBtn.setVisibility(View.VISIBLE);
            activity.ttsSpeakBtn.setClickable(true);
        }
    }
}
