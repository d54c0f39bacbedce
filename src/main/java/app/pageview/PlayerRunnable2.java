/*
 * Performs one of three jobs for the video player, chosen by the type fixed at construction. Type
 * 0 sets the progress bar and time labels from the video position and posts the player's
 * progressRunnable again after 300 ms; type 1 records the measured heights of two layouts; any
 * other type hides the controls.
 */
package app.pageview;

import android.widget.ProgressBar;

public final class PlayerRunnable2 implements Runnable {
    public final int type;
    public final ReaderVideoPlayerView player;

    public PlayerRunnable2(ReaderVideoPlayerView player, int type) {
        this.type = type;
        this.player = player;
    }

    @Override
    public final void run() {
        ReaderVideoPlayerView player;

        switch (this.type) {
            case 0:
                player = this.player;
                boolean hasSeekBar = player.progressBar != null;
                // Without a positive duration nothing is updated or reposted, which also avoids
                // dividing by zero below.
                if (hasSeekBar && player.videoView.getDuration() > 0) {
                    ProgressBar progressBar = player.progressBar;

                    int max = progressBar.getMax();
                    int currentPos = player.videoView.getCurrentPosition();
                    int duration = player.videoView.getDuration();
                    // The long cast keeps currentPos * max from overflowing int; position 30,000
                    // ms of 120,000 ms with max 100 gives progress 25.
                    progressBar.setProgress((int) ((long) currentPos * max / duration));

                    player.mainHandler.postDelayed(player.progressRunnable, 300L);

                    String durationStr = ReaderAudioPlayer.formatMillis((long) player.videoView.getDuration());
                    player.durationText.setText(durationStr);

                    String currentStr = ReaderAudioPlayer.formatMillis((long) player.videoView.getCurrentPosition());
                    player.currentTimeText.setText(currentStr);
                }
                return;

            case 1:
                player = this.player;

                // Measured heights stay 0 until the views have been through a layout pass, so this
                // must run after one.
                int audioHeight = player.audioLayout.getMeasuredHeight();
                player.bottomOffset = audioHeight;

                int timeHeight = player.timeLayout.getMeasuredHeight();
                player.progressBottomOffset = timeHeight;

                // An audio layout of 200 px and a time layout of 50 px give progressHeight 150.
                player.progressHeight = player.bottomOffset - player.progressBottomOffset;
                return;

            default:
                player = this.player;
                boolean isPlaying = player.videoView.isPlaying();
                // Hide the controls once playback has run 1.5 s without a touch.
                if (isPlaying && System.currentTimeMillis() - player.lastTouchTime >= 1500L) {
                    // 4 is View.INVISIBLE, so the views keep their space; the play button hides in
                    // either size, the rest only while expanded.
                    player.playButton2.setVisibility(4);

                    if (player.expanded) {
                        player.maskShrinkButton.setVisibility(4);
                        player.audioLayout.setVisibility(4);
                        player.durationText.setVisibility(4);
                        player.currentTimeText.setVisibility(4);
                    }
                }
                return;
        }
    }
}
