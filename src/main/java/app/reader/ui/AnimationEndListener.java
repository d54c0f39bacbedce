/*
 * Calls onStart on the host's updater whenever an animation it listens to ends.
 */
package app.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final OpfParser host;

    public AnimationEndListener(final OpfParser parser) {
        this.host = parser;
    }

    @Override
    public final void onAnimationEnd(final Animator anim) {
        // The cast throws ClassCastException if updater holds any other type.
        TapTargetAnimationUpdater taNovoUI = (TapTargetAnimationUpdater) this.host.updater;
        taNovoUI.onStart();
    }
}
