/*
 * Receives utterance events from the speech engine and hands any UI work to the activity's UI
 * thread through runOnUiThread. onRangeStart changes the engine's start and end into a start and a
 * length for DispatchRunnable kind 0. onDone posts TapTargetTaskRunnable kind 21, and the start
 * and error events are ignored.
 */
package com.ralrelix.frontepub;

import android.speech.tts.UtteranceProgressListener;

import app.reader.ui.TapTargetTaskRunnable;

public final class TtsProgressListener extends UtteranceProgressListener {
    public final TtsInitListener initListener;

    public TtsProgressListener(TtsInitListener ttsInitListener) {
        this.initListener = ttsInitListener;
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(String utteranceId) {
        this.initListener.host.runOnUiThread(new TapTargetTaskRunnable(this, 21));
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId) {
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onRangeStart(String utteranceId, int start, int end, int frame) {
        super.onRangeStart(utteranceId, start, end, frame);
        // For example, start 10 and end 14 are sent as 10 and 4.
        this.initListener.host.runOnUiThread(new DispatchRunnable(this, start, end - start, 0));
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String utteranceId) {
    }
}
