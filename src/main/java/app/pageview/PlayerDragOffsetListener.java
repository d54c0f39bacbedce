package app.pageview;

import android.widget.RelativeLayout;

import com.github.drag.DragOffsetListener;

/**
 * Fades the audio player's list, track and time sections as its panel is dragged down (gone at the
 * bottom); refreshLayout brings them back at full opacity in mini mode.
 */
public final class PlayerDragOffsetListener implements DragOffsetListener {
    public final ReaderAudioPlayer player;
    public final RelativeLayout layout;

    public PlayerDragOffsetListener(ReaderAudioPlayer player, RelativeLayout layout) {
        this.player = player;
        this.layout = layout;
    }

    @Override
    public void onDragOffset(float offset) {
        float alpha = 1.0f - offset;
        player.listWrap.setAlpha(alpha);
        player.audioLayout.setAlpha(alpha);
        player.timeLayout.setAlpha(alpha);
    }
}
