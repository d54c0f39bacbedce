/*
 * Handles clicks on the audio player controls, with the behaviour fixed by the action code given
 * at construction. Each case reads and changes fields of the shared ReaderAudioPlayer directly:
 * playback speed, auto-flip mode, play or pause state, repeat mode and visibility. It also updates
 * the matching images, text and content descriptions so the controls match the new state.
 */
package app.pageview;

import app.reader.ui.TapTargetTaskRunnable;
import app.store.ui.AnimatorEndListener;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.ralrelix.assetreader.R;
import com.ralrelix.assetreader.media.VisualizerView;

/** Click handler for the audio player controls; action selects the behaviour. */
public final class PlayerClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 4 pick a case; any other value falls through to hiding the player.
     */
    public final int action;
    public final ReaderAudioPlayer player;

    public PlayerClickListener(ReaderAudioPlayer player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                player.draggableView.toggle();
                break;

            // Sequence 1.0, 1.25, 1.5, 1.75, 2.0, then 2.25 exceeds 2.0 and wraps to 0.5; quarter
            // steps are exact in float, so the label stays clean, e.g. "1.25x".
            case 1: // cycle playback speed from 0.5x to 2x in 0.25 steps
                player.playbackSpeed += 0.25f;
                if (player.playbackSpeed > 2.0f) player.playbackSpeed = 0.5f;
                player.speedView.setText(player.playbackSpeed + "x");
                // The new speed reaches the MediaPlayer only while it is playing; otherwise it is
                // just stored in playbackSpeed.
                if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.setPlaybackParams(
                        player.mediaPlayer.getPlaybackParams().setSpeed(player.playbackSpeed));
                }
                break;

            case 2: // auto-flip on/off
                // A click on the view with flipOffView's id selects OFF and any other view selects
                // ON; the two icons are swapped to mark the chosen one.
                if (view.getId() == player.flipOffView.getId()) {
                    player.playMode = AutoFlipState.OFF;
                    player.flipOffView.setImageResource(R.drawable.reader_autoflip_on);
                    player.flipOnView.setImageResource(R.drawable.reader_autoflip_off);
                } else {
                    player.playMode = AutoFlipState.ON;
                    player.flipOffView.setImageResource(R.drawable.reader_autoflip_off);
                    player.flipOnView.setImageResource(R.drawable.reader_autoflip_on);
                }
                break;

            case 3: // togglePlayback
                // Nothing happens unless the player is showing; when not stopped, the current
                // isPlaying state decides between pausing and resuming.
                if (player.isShowing) {
                    if (!player.isStopped) {
                        if (player.mediaPlayer.isPlaying()) {
                            // Before pausing, the visualizer gets animate set, its waveform
                            // cleared, pending handler callbacks dropped and a redraw requested.
                            VisualizerView visualizer = player.visualizerView;
                            visualizer.animate = true;
                            visualizer.waveform = null;
                            Handler handler = visualizer.handler;
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                            visualizer.invalidate();
                            player.mediaPlayer.pause();
                            player.playButton.setImageDrawable(
                                ContextCompat.getDrawable(player.context, R.drawable.reader_player_play));
                            player.playButton.setContentDescription(player.activity.getString(R.string.reader_audio_play_desc));
                        } else {
                            // Resuming clears animate and posts a visualizer task 100 ms later,
                            // then starts playback and shows the stop icon.
                            VisualizerView visualizer = player.visualizerView;
                            visualizer.animate = false;
                            visualizer.handler.postDelayed(new TapTargetTaskRunnable(visualizer, 16), 100L);
                            player.mediaPlayer.start();
                            player.playButton.setImageDrawable(
                                ContextCompat.getDrawable(player.context, R.drawable.reader_player_stop));
                            player.playButton.setContentDescription(player.activity.getString(R.string.reader_audio_pause_desc));
                        }
                    }
                    // A stopped player with a non-empty playlist restarts the track at
                    // currentIndex through playIndex instead of resuming.
                    if (player.isStopped && player.playlist.size() > 0) {
                        player.playIndex(player.currentIndex);
                    }
                }
                break;

            case 4: { // cycle repeat mode: NONE → REPEAT_ALL → REPEAT_ONE → NONE
                if (player.repeatMode == RepeatMode.NONE) {
                    player.repeatMode = RepeatMode.REPEAT_ALL;
                    player.modeButton.setImageResource(R.drawable.reader_audio_player_repeat);
                    player.modeButton.setContentDescription(player.activity.getString(R.string.reader_audio_play_all));
                } else if (player.repeatMode == RepeatMode.REPEAT_ALL) {
                    player.repeatMode = RepeatMode.REPEAT_ONE;
                    player.modeButton.setImageResource(R.drawable.reader_audio_player_singlerepeat);
                    player.modeButton.setContentDescription(player.activity.getString(R.string.reader_audio_play_repeat));
                } else {
                    player.repeatMode = RepeatMode.NONE;
                    player.modeButton.setImageResource(R.drawable.reader_audio_player_default);
                    player.modeButton.setContentDescription(player.activity.getString(R.string.reader_audio_play_once));
                }
                break;
            }

            // Hides the parent, stops playback, marks the player not visible, then slides
            // rootLayout right by its own width over 200 ms; the AnimatorEndListener built with
            // this listener and code 3 receives the animation's end.
            default: // hide player, sliding it out to the right
                player.parentView.setVisibility(View.GONE);
                player.stopPlayback();
                player.isVisible = false;
                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(
                    player.rootLayout, View.TRANSLATION_X,
                    0f, (float)player.rootLayout.getWidth());
                hideAnimator.setInterpolator(new LinearOutSlowInInterpolator());
                hideAnimator.setDuration(200L);
                hideAnimator.addListener(new AnimatorEndListener(this, 3));
                hideAnimator.start();
                break;
        }
    }
}
