/*
 * SeekBar listener that sets the volume of audio stream 3 to the bar's progress. Tag 0 takes a
 * Context owner and looks up the AudioManager itself. Any other tag takes a ReaderAudioPlayer,
 * updates its visualizer as well, and shows a toast when the volume reaches zero. Only progress
 * changes matter; touch start and stop do nothing.
 */
package epub.reader.ui;

import app.pageview.ReaderAudioPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ralrelix.assetreader.R;

public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final Object owner;

    public VolumeSeekListener(Object owner, int tag) {
        kind = tag;
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        switch (kind) { case 0: {
            Context ctx = (Context) owner;
            String key = com.bumptech.glide.d_2.k(-11, "4#316");
            ((AudioManager) ctx.getSystemService(key)).setStreamVolume(3, progress, 0);
            break; }
        default: {
            ReaderAudioPlayer player = (ReaderAudioPlayer) owner;
            player.audioManager.setStreamVolume(3, progress, 0);
            player.updateVisualizer(progress);
            // Fires for user drags and programmatic changes alike, since fromUser is not checked.
            if (progress == 0) {
                Toast.makeText(player.context,
                        R.string.reader_media_player_sound_alert,
                        Toast.LENGTH_SHORT).show();
            }
            break; }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        switch (kind) { default: break; }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        switch (kind) { default: break; }
    }
}
