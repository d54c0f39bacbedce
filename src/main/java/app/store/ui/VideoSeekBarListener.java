/*
 * Turns seek bar movement into a playback position and applies it only when the drag ends.
 * onProgressChanged scales progress to the target's duration and stores it in seekPosition,
 * updating the time text on the two video screens that show one. onStopTrackingTouch then seeks
 * the player to that stored value. onStartTrackingTouch does nothing in any mode.
 */
package app.store.ui;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.VideoView;

import app.pageview.ReaderAudioPlayer;
import app.pageview.ReaderVideoPlayerView;
import tw.com.jaltetix.r00.storeassetract.FullScreenMediaPlayerActivity;

/**
 * One listener for four player hosts, chosen by mode. 0 needs a FullScreenMediaPlayerActivity, 1
 * an AssetDetailView, 2 a ReaderAudioPlayer, and any other value a ReaderVideoPlayerView. A
 * mismatched target throws ClassCastException.
 */
public final class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Position in milliseconds from the latest progress change, shared with onStopTrackingTouch,
     * which seeks to it.
     */
    public int seekPosition;
    public final int mode;
    public final Object target;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0: {
                FullScreenMediaPlayerActivity activity = (FullScreenMediaPlayerActivity)target;
                VideoView videoView = activity.videoView;
                if (videoView != null) {
                    int duration = videoView.getDuration();
                    // The product is taken as a long so it cannot overflow an int: 3,600,000 ms at
                    // progress 750 of 1000 gives 2,700,000. getMax must be above zero because it
                    // is the divisor.
                    seekPosition = (int) (((long) duration * progress) / seekBar.getMax());
                    activity.currentTimeText.setText(FullScreenMediaPlayerActivity.formatTime(seekPosition));
                }
                return;
            }
            case 1: {
                AssetDetailView menuLayout = (AssetDetailView)target;
                VideoView videoView = menuLayout.videoView;
                if (videoView != null) {
                    int duration = videoView.getDuration();
                    seekPosition = (int) (((long) duration * progress) / seekBar.getMax());
                    menuLayout.currentTimeView.setText(AssetDetailView.formatTime(seekPosition));
                }
                return;
            }
            case 2: {
                ReaderAudioPlayer player = (ReaderAudioPlayer)target;
                MediaPlayer mediaPlayer = player.mediaPlayer;
                // After a stop, nothing is computed, so seekPosition keeps its previous value.
                if (mediaPlayer != null && !player.isStopped) {
                    int duration = mediaPlayer.getDuration();
                    seekPosition = (int) (((long) duration * progress) / seekBar.getMax());
                }
                return;
            }
            default: {
                ReaderVideoPlayerView videoPlayerView = (ReaderVideoPlayerView)target;
                VideoView videoView = videoPlayerView.videoView;
                if (videoView != null) {
                    int duration = videoView.getDuration();
                    // This mode only stores the position and updates no time text.
                    seekPosition = (int) (((long) duration * progress) / seekBar.getMax());
                }
                return;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            default: {
                break;
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            // Seeking happens only on release, so dragging moves the time text but not playback.
            case 0: {
                FullScreenMediaPlayerActivity activity = (FullScreenMediaPlayerActivity)target;
                VideoView videoView = activity.videoView;
                if (videoView != null) {
                    videoView.seekTo(seekPosition);
                }
                return;
            }
            case 1: {
                AssetDetailView menuLayout = (AssetDetailView)target;
                VideoView videoView = menuLayout.videoView;
                if (videoView != null) {
                    videoView.seekTo(seekPosition);
                }
                return;
            }
            case 2: {
                ReaderAudioPlayer player = (ReaderAudioPlayer)target;
                MediaPlayer mediaPlayer = player.mediaPlayer;
                // The same guard as in onProgressChanged keeps a stopped or missing audio player
                // from seeking.
                if (mediaPlayer != null && !player.isStopped) {
                    mediaPlayer.seekTo(seekPosition);
                }
                return;
            }
            default: {
                ReaderVideoPlayerView videoPlayerView = (ReaderVideoPlayerView)target;
                VideoView videoView = videoPlayerView.videoView;
                if (videoView != null) {
                    videoView.seekTo(seekPosition);
                }
                return;
            }
        }
    }

    /**
     * The target is stored uncast and cast again in each callback, so it must match the mode from
     * the start.
     */
    public VideoSeekBarListener(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    private void ignoreBarA(SeekBar seekBar) {
    }

    private void ignoreBarB(SeekBar seekBar) {
    }

    private void ignoreBarC(SeekBar seekBar) {
    }

    private void ignoreBarD(SeekBar seekBar) {
    }
}
