/*
 * Takes the duration from preparedPlayer once it is prepared, resets that player, and passes the
 * duration with the stored position and autoPlay flag to updateDuration.
 */
package app.pageview;

import android.media.MediaPlayer;

/** MediaPlayer.OnPreparedListener — reads the duration from preparedPlayer, then resets it */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ReaderAudioPlayer player;
    public final boolean autoPlay;
    public final int position;

    public PlayerPreparedListener(ReaderAudioPlayer player, int position, boolean autoPlay) {
        this.player = player;
        this.position = position;
        this.autoPlay = autoPlay;
    }

    /**
     * Reads preparedPlayer rather than the callback argument; the duration must be read before
     * reset(), which returns that player to the idle state.
     */
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // 取得精確時長
        long duration = player.preparedPlayer.getDuration();
        // reset preparedPlayer
        player.preparedPlayer.reset();
        player.updateDuration(duration, position, autoPlay);
    }
}
