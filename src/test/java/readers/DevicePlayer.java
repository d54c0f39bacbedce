/*
 * Shadows MediaPlayer so that playback parameters set on the player are returned unchanged.
 */
package readers;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Robolectric's MediaPlayer with the playback parameters a device's player keeps (its speed). */
@Implements(MediaPlayer.class)
public class DevicePlayer extends ShadowMediaPlayer {
    /**
     * Starts at speed 1; a set replaces the whole object, so a get returns exactly what was last
     * set.
     */
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
