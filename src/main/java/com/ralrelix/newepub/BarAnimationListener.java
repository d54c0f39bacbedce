/*
 * Listens to animations for the reader, and what it does on completion depends on mode. Mode 0
 * hides the top and bottom bars of a NewEpubActivity, and mode 1 shows them. Any other mode treats
 * the target as a PinchZoomListener and keeps the final transformation of a zoom animation on its
 * scroll view's image matrix. Start and repeat events do nothing in every mode.
 */
package com.ralrelix.newepub;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class BarAnimationListener implements Animation.AnimationListener {
    /**
     * Picks the behaviour in onAnimationEnd and fixes the runtime type the target must have:
     * NewEpubActivity for 0 and 1, PinchZoomListener for anything else, or the cast there throws
     * ClassCastException.
     */
    public final int mode;
    public final Object target;

    public BarAnimationListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private final void handleStart(Animation animation) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    private final void handleEnd(Animation animation) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    private final void handleRepeat(Animation animation) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    private final void handleUpdate(Animation animation) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    private final void handleFinish(Animation animation) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    private final void handleCancel(Animation animation) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    /**
     * The bars change visibility only after the animation finishes, so they stay on screen while a
     * fade or slide is playing.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 0:
                NewEpubActivity activity = (NewEpubActivity)target;
                activity.topBar.setVisibility(View.INVISIBLE);
                activity.bottomBar.setVisibility(View.INVISIBLE);
                return;
            case 1:
                NewEpubActivity activity2 = (NewEpubActivity)target;
                activity2.topBar.setVisibility(View.VISIBLE);
                activity2.bottomBar.setVisibility(View.VISIBLE);
                return;
            default:
                // The animation is sampled at the current animation clock, which is at or past its
                // end here. That fills the scroll view's shared Transformation, and its matrix is
                // copied into imageMatrix so the zoomed state stays after the animation stops
                // applying.
                long millis = AnimationUtils.currentAnimationTimeMillis();
                PinchZoomListener listener = ((PinchZoomListener)target);
                animation.getTransformation(millis, listener.scrollView.transformation);
                TwoDScrollView scrollView = listener.scrollView;
                scrollView.imageMatrix.set(scrollView.transformation.getMatrix());
                return;
        }

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    /**
     * Nothing is prepared at start in any mode; all work happens in onAnimationEnd.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }
}
