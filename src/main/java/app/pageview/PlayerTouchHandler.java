/*
 * Handles touches on the video player in one of two modes chosen by type. Both store the press
 * point on ACTION_DOWN and count an ACTION_UP within 10 px of it on each axis as a tap. Type 0
 * shows playButton2 and restarts the hide timer on a tap, and consumes only ACTION_MOVE while the
 * player is expanded. Other types consume every event; a tap inside the visible playButton2 clicks
 * it, and any other tap reveals the controls.
 */
package app.pageview;

import android.view.MotionEvent;
import android.view.View;

public final class PlayerTouchHandler implements View.OnTouchListener {
    /**
     * Press coordinates kept between events; they are meaningful only after this listener has seen
     * an ACTION_DOWN.
     */
    public float downY;
    public float downX;
    public final int type;
    public final ReaderVideoPlayerView player;

    public PlayerTouchHandler(ReaderVideoPlayerView player, int type) {
        this.type = type;
        this.player = player;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action;

        switch (this.type) {
            case 0:
                action = event.getAction();
                boolean handled = false;

                if (action != 0) {
                    ReaderVideoPlayerView player = this.player;
                    if (action != 1) {
                        if (action == 2 && player.expanded) {
                            handled = true;
                        }
                    } else if (Math.abs(event.getX() - this.downX) < 10.0F && Math.abs(event.getY() - this.downY) < 10.0F) {
                        player.playButton2.setVisibility(0);
                        player.resetHideTimer();
                    }
                } else {
                    this.downX = event.getX();
                    this.downY = event.getY();
                }

                return handled;
            default:
                action = event.getAction();
                if (action != 0) {
                    // A release close to the press point counts as a tap.
                    if (action == 1 && Math.abs(event.getX() - this.downX) < 10.0F && Math.abs(event.getY() - this.downY) < 10.0F) {
                        ReaderVideoPlayerView player = this.player;
                        // Strict bounds test against playButton2's position and size, so a tap on
                        // its exact edge falls through to the reveal branch.
                        if (player.playButton2.getVisibility() == 0 && player.playButton2.getX() < event.getX()
                                && player.playButton2.getX() + player.playButton2.getWidth() > event.getX()
                                && player.playButton2.getY() < event.getY()
                                && player.playButton2.getY() + player.playButton2.getHeight() > event.getY()) {
                            player.playButton2.performClick();
                        } else {
                            player.playButton2.setVisibility(0);
                            player.resetHideTimer();
                            if (player.expanded) {
                                player.maskShrinkButton.setVisibility(0);
                                player.audioLayout.setVisibility(0);
                                player.durationText.setVisibility(0);
                                player.currentTimeText.setVisibility(0);
                            }
                        }
                    }
                } else {
                    this.downX = event.getX();
                    this.downY = event.getY();
                }

                // Returning true keeps the rest of the gesture, including the ACTION_UP the tap
                // check needs, coming to this listener.
                return true;
        }
    }
}
