/*
 * Runs one audio player task chosen by the action code. Codes 0 and 3 hide the track list and show
 * the player root, code 4 plays the first track, and codes 2 and above 4 toggle the draggable
 * view. Code 1 refreshes progress and times.
 */
package app.pageview;

import android.view.View;

/**
 * Runnable for the audio player; action selects the work done.
 */
public final class PlayerRunnable implements Runnable {
    public final int action;
    public final ReaderAudioPlayer player;

    public PlayerRunnable(ReaderAudioPlayer player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: // back to player
                player.listWrap.setVisibility(View.INVISIBLE);
                player.rootLayout.setVisibility(View.VISIBLE);
                break;

            case 1: // progress updater, reposts itself every 300 ms
                // The refresh loop continues only while the player is not stopped, the views exist
                // and the duration is positive; otherwise nothing is reposted and updates stop.
                if (!player.isStopped && player.mediaPlayer != null && player.progressBar != null) {
                    int duration = player.mediaPlayer.getDuration();
                    if (duration > 0) {
                        // Widening to long before multiplying avoids int overflow; e.g. max 1000,
                        // position 90,000 ms, duration 180,000 ms gives 500.
                        int progress = (int) ((long) player.progressBar.getMax() * player.mediaPlayer.getCurrentPosition() / duration);
                        player.progressBar.setProgress(progress);
                        // Schedules player.progressRunnable again in 300 ms, before the time
                        // labels are refreshed.
                        player.mainHandler.postDelayed(player.progressRunnable, 300);
                        player.durationText.setText(ReaderAudioPlayer.formatMillis(player.mediaPlayer.getDuration()));
                        player.currentTimeText.setText(ReaderAudioPlayer.formatMillis(player.mediaPlayer.getCurrentPosition()));
                    }
                }
                break;

            case 2:
                player.draggableView.toggle();
                break;

            case 3: // back to player
                player.listWrap.setVisibility(View.INVISIBLE);
                player.rootLayout.setVisibility(View.VISIBLE);
                break;

            case 4: // play the first track
                player.playTrack(0, true);
                break;

            default:
                player.draggableView.toggle();
                break;
        }
    }
}
