/*
 * Moves a PageZoomView's zoom matrix, and its crop status matrix when present, in step with an
 * integer ValueAnimator. Mode 0 shifts horizontally and any other mode shifts vertically.
 */
package app.pdf.viewer;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

public final class PageScrollAnimator implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Last animated value applied. Each update translates by the difference, so the total shift
     * equals the current animated value; e.g. values 0, 30, 75 give steps of 30 and 45.
     */
    public int lastValue;
    public final PageZoomView view;
    public final int mode;

    public PageScrollAnimator(PageZoomView view, int mode) {
        this.mode = mode;
        this.view = view;
        this.lastValue = 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
            case 0: {
                // The cast means the animator must produce Integer values.
                int currentValue = (Integer) animation.getAnimatedValue();
                int delta = currentValue - lastValue;
                view.zoomMatrix.postTranslate(delta, 0.0F);
                Matrix cropStatusMatrix = view.cropStatusMatrix;
                if (cropStatusMatrix != null) {
                    cropStatusMatrix.postTranslate(delta, 0.0F);
                }
                lastValue = currentValue;
                break;
            }
            default: {
                int currentValue = (Integer) animation.getAnimatedValue();
                int delta = currentValue - lastValue;
                view.zoomMatrix.postTranslate(0.0F, delta);
                Matrix cropStatusMatrix = view.cropStatusMatrix;
                if (cropStatusMatrix != null) {
                    cropStatusMatrix.postTranslate(0.0F, delta);
                }
                // Only the vertical branch redraws and flags needsReload for the view.
                view.invalidate();
                lastValue = currentValue;
                view.needsReload = true;
                break;
            }
        }
    }
}
