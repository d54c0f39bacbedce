/*
 * Pauses and later resumes the reader's two media panels around phone calls, going by the
 * telephony call-state code. When the phone rings, each visible panel that is playing is toggled,
 * and a flag on the activity records that it was playing. When the line goes idle, each panel
 * whose flag is set is resumed and the flag is cleared. Nothing happens once the activity behind
 * activityRef has been collected.
 */
package app.reader2;

import app.pageview.ReaderAudioPlayer;
import app.pageview.ReaderVideoPlayerView;

import android.telephony.PhoneStateListener;

import java.lang.ref.WeakReference;

public final class ReaderCallStateListener extends PhoneStateListener {

    /**
     * Must hold a reference to a ReaderActivity before any event arrives. It is dereferenced
     * without a null check and its target is cast to ReaderActivity.
     */
    public WeakReference activityRef;

    @Override
    public final void onCallStateChanged(int i, String phoneNumber) {
        WeakReference weakReference = activityRef;
        switch(i) {
            // Idle (TelephonyManager.CALL_STATE_IDLE): only panels that the ringing branch paused
            // are resumed. Clearing the flag keeps a second idle event from pressing play again.
            case 0: 
                com.bumptech.glide.e_2.c(77, "");
                com.bumptech.glide.e_2.c(32, "");
                if(weakReference.get() != null) {
                    ReaderActivity readerActivity = (ReaderActivity)(ReaderActivityBase)weakReference.get();
                    ReaderVideoPlayerView readerVideoPlayerView = readerActivity.rightPanelController;
                    if(readerVideoPlayerView != null && readerVideoPlayerView.isVisible && readerActivity.resumeNeedsSave) {
                        readerVideoPlayerView.clickPlayButton();
                        readerActivity.resumeNeedsSave = false;
                    }
                    ReaderAudioPlayer readerAudioplayer = readerActivity.leftPanelController;
                    if(readerAudioplayer != null && readerAudioplayer.isVisible && readerActivity.resumeNeedsSave2) {
                        readerAudioplayer.clickPlayButton();
                        readerActivity.resumeNeedsSave2 = false;
                    }
                }
                break;
            // Ringing: the flag is assigned inside the condition, so it is recorded only for a
            // non-null, visible panel. togglePlayback runs only when isPlaying() returned true; a
            // hidden panel leaves its flag unchanged.
            case 1: 
                com.bumptech.glide.e_2.c(1197, "");
                com.bumptech.glide.e_2.c(44, "");
                if(weakReference.get() != null) {
                    ReaderActivity readerActivity1 = (ReaderActivity)(ReaderActivityBase)weakReference.get();
                    ReaderVideoPlayerView readerVideoPlayerView1 = readerActivity1.rightPanelController;
                    if(readerVideoPlayerView1 != null && readerVideoPlayerView1.isVisible && (readerActivity1.resumeNeedsSave = readerVideoPlayerView1.isPlaying())) {
                        readerActivity1.rightPanelController.togglePlayback();
                    }
                    ReaderAudioPlayer readerAudioplayer1 = readerActivity1.leftPanelController;
                    if(readerAudioplayer1 != null && readerAudioplayer1.isVisible && (readerActivity1.resumeNeedsSave2 = readerAudioplayer1.isPlaying())) {
                        readerActivity1.leftPanelController.togglePlayback();
                    }
                }
                break;
            // Off-hook: no panel is touched, so playback stays as the ringing branch left it until
            // idle.
            case 2: 
                com.bumptech.glide.e_2.c(5, "");
                com.bumptech.glide.e_2.c(198, "");
                break;
        }
    }
}
