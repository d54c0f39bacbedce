package app.pageview;

import android.view.View;
import android.widget.RelativeLayout;

import com.github.drag.DraggableListener;

/**
 * Where the audio player's panel came to rest after a drag: full size shows the dimmed background
 * behind it, mini size hides it, and a panel thrown off either side closes the player.
 */
public final class PlayerDragListener implements DraggableListener {
    public final ReaderAudioPlayer player;
    public final View background;
    public final RelativeLayout layout;

    public PlayerDragListener(ReaderAudioPlayer player, View background, RelativeLayout layout) {
        this.player = player;
        this.background = background;
        this.layout = layout;
    }

    @Override
    public void onMaximized() {
        player.isMini = false;
        background.setVisibility(View.VISIBLE);
        player.onMaximized();
    }

    @Override
    public void onMinimized() {
        player.isMini = true;
        background.setVisibility(View.GONE);
        player.onMinimized();
    }

    @Override
    public void onClosedToLeft() {
        close();
    }

    @Override
    public void onClosedToRight() {
        close();
    }

    private void close() {
        background.setVisibility(View.GONE);
        player.stopPlayback();
        player.hidePlayer();
    }
}
