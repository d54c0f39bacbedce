/*
 * Does nothing in any animation callback; TwoDScrollView attaches it to its zero-length pan
 * animations.
 */
package com.ralrelix.newepub;

import android.view.animation.Animation;

public final class EmptyAnimationListener implements Animation.AnimationListener {
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
