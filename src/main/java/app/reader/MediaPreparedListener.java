/*
 * Reacts to a MediaPlayer finishing preparation, with a separate branch for each of four screens,
 * chosen by the kind the listener was built with. The target is kept as a plain Object and cast
 * inside the matching branch: kind 0 expects a WeakReference to a VideoReaderActivity, 1 a
 * FullScreenMediaPlayerActivity, 2 an AssetDetailView, and any other value a ReaderAudioPlayer. If
 * the kind and the target's type do not match, the cast throws when the player becomes prepared.
 */
package app.reader;

import app.pageview.ReaderAudioPlayer;
import app.reader.ui.TapTargetTaskRunnable;
import app.store.ui.AssetDetailView;

import android.media.MediaPlayer;
import android.os.Handler;

import com.ralrelix.assetreader.media.VisualizerView;

import java.lang.ref.WeakReference;

import tw.com.jaltetix.r00.storeassetract.FullScreenMediaPlayerActivity;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * Chooses the branch in onPrepared: 0, 1 and 2 have their own cases, and every other value
     * falls to the audio player case.
     */
    public final int kind;
    /**
     * Must hold the type that the chosen kind casts to. For kind 0 it is a WeakReference, not the
     * activity itself.
     */
    public final Object target;

    /**
     * General constructor. The caller must pair the kind with a target of the matching type.
     */
    public MediaPreparedListener(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    /**
     * Holds the video activity only weakly, so a player that prepares late does not keep a closed
     * activity reachable.
     */
    public MediaPreparedListener(VideoReaderActivity videoReaderActivity) {
        this.kind = 0;
        this.target = new WeakReference(videoReaderActivity);
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                WeakReference weakReference = (WeakReference) obj;
                // If the activity has been collected or no player was passed, nothing is started.
                if (weakReference.get() != null && mediaPlayer != null) {
                    VideoReaderActivity videoReaderActivity = (VideoReaderActivity) weakReference.get();
                    videoReaderActivity.getClass();
                    // Playback starts here, and size and seek listeners bound to the same activity
                    // are then attached to this player.
                    mediaPlayer.start();
                    mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(videoReaderActivity));
                    mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(videoReaderActivity));
                    break;
                }
                break;
            case 1:
                int i2 = FullScreenMediaPlayerActivity.INITIAL_STATE;
                FullScreenMediaPlayerActivity fullScreenMediaPlayerActivity = (FullScreenMediaPlayerActivity) obj;
                // 8 is View.GONE, so the loading spinner is hidden once the media is ready.
                fullScreenMediaPlayerActivity.progressBar.setVisibility(8);
                fullScreenMediaPlayerActivity.isPrepared = false;
                Handler handler = fullScreenMediaPlayerActivity.handler;
                Runnable runnable = fullScreenMediaPlayerActivity.progressUpdater;
                // Removing the callback before posting leaves at most one pending progress update,
                // even if preparation is reported more than once.
                handler.removeCallbacks(runnable);
                fullScreenMediaPlayerActivity.handler.postDelayed(runnable, 1000L);
                break;
            case 2:
                AssetDetailView assetMenuLayout = (AssetDetailView) obj;
                // A fresh preview restarts from zero, and its update runnable is rescheduled one
                // second later with any earlier copy removed.
                assetMenuLayout.seekBar.setProgress(0);
                Handler handler2 = assetMenuLayout.handler;
                Runnable runnable2 = assetMenuLayout.previewRunnable;
                handler2.removeCallbacks(runnable2);
                assetMenuLayout.handler.postDelayed(runnable2, 1000L);
                // Pauses only a preview that is marked as playing and not yet ended. The playing
                // flag is then cleared in either case.
                if (assetMenuLayout.isPlaying && !assetMenuLayout.isPreviewEnded) {
                    assetMenuLayout.pausePreview();
                }
                assetMenuLayout.isPlaying = false;
                break;
            default:
                ReaderAudioPlayer readerAudioPlayer = (ReaderAudioPlayer) obj;
                VisualizerView visualizerView = readerAudioPlayer.visualizerView;
                // Stops the visualizer animation and posts a follow-up task on its handler 100 ms
                // later.
                visualizerView.animate = false;
                visualizerView.handler.postDelayed(new TapTargetTaskRunnable(visualizerView, 16), 100L);
                readerAudioPlayer.mediaPlayer.start();
                MediaPlayer mediaPlayer2 = readerAudioPlayer.mediaPlayer;
                // The stored playbackSpeed is reapplied only when the player exists and reports
                // that it is playing after start().
                if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
                    MediaPlayer mediaPlayer3 = readerAudioPlayer.mediaPlayer;
                    mediaPlayer3.setPlaybackParams(mediaPlayer3.getPlaybackParams().setSpeed(readerAudioPlayer.playbackSpeed));
                }
                // Marks the audio player as active again, so later stop logic sees a running
                // player.
                readerAudioPlayer.isStopped = false;
                break;
        }
    }
}
