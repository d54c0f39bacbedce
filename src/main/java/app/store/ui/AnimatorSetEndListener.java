package app.store.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.pageview.PlayerExpandClickListener;

/**
 * Ends the audio player's expand (kind 4) and collapse (kind 5) animations: the player lays its
 * views out again for the state it is now in.
 */
public final class AnimatorSetEndListener extends AnimatorListenerAdapter {
    public final PlayerExpandClickListener target;
    public final int kind;

    public AnimatorSetEndListener(PlayerExpandClickListener target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        target.owner.refreshLayout();
    }
}
