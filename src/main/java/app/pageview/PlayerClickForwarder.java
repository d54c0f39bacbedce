/*
 * Forwards a click to one of the player's buttons, chosen by the type fixed at construction: 0
 * clicks playButton, any other value clicks shrinkButton, so that button's own listener does the
 * work.
 */
package app.pageview;

import android.view.View;

public final class PlayerClickForwarder implements View.OnClickListener {
    public final int type;
    public final ReaderVideoPlayerView player;

    public PlayerClickForwarder(ReaderVideoPlayerView player, int type) {
        this.type = type;
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                this.player.playButton.performClick();
                return;
            default:
                this.player.shrinkButton.performClick();
                return;
        }
    }
}
