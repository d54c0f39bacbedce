/*
 * Chains speech across utterances. utteranceId carries the spine index being read. When an
 * utterance finishes, and the activity has not stopped speaking, the next sentence is spoken, or
 * the first sentence of the next chapter once the sentence list is used up.
 */
package com.ralrelix.newepub;

import android.speech.tts.UtteranceProgressListener;

public final class TtsUtteranceListener extends UtteranceProgressListener
{
    public final NewEpubActivity activity;

    public TtsUtteranceListener(NewEpubActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onDone(String utteranceId)
    {
        if (!activity.isTTsStopSpeak)
        {
            // For example, with 5 sentences and ttsTextIndex 4, 5 is not below 5, so reading moves
            // to the next chapter. That happens only if utteranceId is below the last spine index;
            // the last chapter ends the chain.
            if (activity.ttsSentenceList != null && activity.ttsTextIndex + 1 < activity.ttsSentenceList.size())
            {
                activity.speak(Integer.parseInt(utteranceId), activity.ttsTextIndex + 1, 0);
            }
            else if (Integer.parseInt(utteranceId) < activity.asset.getOpf().spineItems.size() - 1)
            {
                activity.ttsSentenceList = null;
                activity.speak(Integer.parseInt(utteranceId) + 1, 0, 0);
            }
        }
    }

    @Override
    public final void onError(String utteranceId)
    {
        com.bumptech.glide.e_2.c(3, "ga");
        com.bumptech.glide.e_2.c(106, ">??m!!\u0015# <&h");
    }

    @Override
    public final void onStart(String utteranceId)
    {
        com.bumptech.glide.d_2.k(735, ";%");
        com.bumptech.glide.d_2.k(-114, "z{c1}}Gawel$");
    }
}
