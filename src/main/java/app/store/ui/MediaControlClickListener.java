/*
 * Click listener for the full-screen player's buttons, where mode picks the action taken on the
 * FullScreenMediaPlayerActivity. Mode 0 resets the player and closes the screen. Mode 1 toggles
 * between play and pause. Any other mode returns the playback position and prepared flag to the
 * calling screen, detaches the seek bar's drawables and closes.
 */
package app.store.ui;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import app.ui.ImageRecycler;
import tw.com.jaltetix.r00.storeassetract.FullScreenMediaPlayerActivity;

public final class MediaControlClickListener implements View.OnClickListener {
    public final int mode;
    public final FullScreenMediaPlayerActivity activity;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                FullScreenMediaPlayerActivity.resetPlayer(activity);
                activity.finish();
                return;
            }
            case 1: {
                FullScreenMediaPlayerActivity activity = this.activity;
                // Pausing saves the current position and stops the progress updater, so the resume
                // branch can restart from that saved position through seekAndPlay.
                if (activity.videoView.isPlaying()) {
                    activity.updatePlayButton(false);
                    activity.videoView.pause();
                    activity.handler.removeCallbacks(activity.progressUpdater);
                    activity.currentPosition = activity.videoView.getCurrentPosition();
                } else {
                    activity.updatePlayButton(true);
                    activity.seekAndPlay(activity.currentPosition);
                }
                return;
            }
            default: {
                // Return the playback state to the caller and release the player's views
                FullScreenMediaPlayerActivity activity = this.activity;
                Intent intent = new Intent(activity, StoreActivity.class);
                // The position is read before resetPlayer is called below.
                intent.putExtra("currentPosition", activity.videoView.getCurrentPosition());
                intent.putExtra("isStop", activity.isPrepared);
                // -1 is Activity.RESULT_OK; the isPrepared flag travels under the key "isStop".
                activity.setResult(-1, intent);
                FullScreenMediaPlayerActivity.resetPlayer(activity);
                ImageRecycler.releaseImage(activity.playButton);
                ImageRecycler.releaseImage(activity.expandButton);
                SeekBar seekBar = activity.seekBar;
                if (seekBar != null) {
                    // Each drawable's callback is cleared before the drawables are removed, so
                    // none still points back to the seek bar; each getter is null-checked first.
                    if (seekBar.getProgressDrawable() != null) {
                        seekBar.getProgressDrawable().setCallback(null);
                    }
                    if (seekBar.getIndeterminateDrawable() != null) {
                        seekBar.getIndeterminateDrawable().setCallback(null);
                    }
                    if (seekBar.getThumb() != null) {
                        seekBar.getThumb().setCallback(null);
                    }
                    seekBar.setProgressDrawable(null);
                    seekBar.setIndeterminateDrawable(null);
                    seekBar.setThumb(null);
                }
                if (activity.progressBar != null) {
                    activity.progressBar = null;
                }
                activity.finish();
                return;
            }
        }
    }

    public MediaControlClickListener(FullScreenMediaPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
