package app.reader.ui;

import android.graphics.Path;

/**
 * Defines an animation updater for animations belonging to the {@link ThicknessPanel} class.
 */
public final class TapTargetAnimationUpdater {

    /**
     * The type of the animation updater.
     */
    public final int type;

    /**
     * The view which is manipulated by the updater.
     */
    public final ThicknessPanel view;

    /**
     * Creates a new instance, bound to the {@link ThicknessPanel}.
     *
     * @param view The {@link ThicknessPanel}, to bind this instance to.
     * @param type The type of the animation updater.
     */
    public TapTargetAnimationUpdater(ThicknessPanel view, int type) {
        this.type = type;
        this.view = view;
    }

    /**
     * Callback to be invoked by the respective animator, when an animation updater is started.
     */
    public void onStart() {
        switch (type) {
            case 1:
                view.pulseAnimator.start();
                view.pulseEnabled = true;
                break;
            case 4:
                view.applyState(true);
                break;
            default:
                view.applyState(true);
                break;
        }
    }

    /**
     * Callback to be invoked by the respective animator, when an animation updater is updated.
     *
     * @param factor The elapsed fraction of the animation which the updater belongs to.
     */
    public void onUpdate(float factor) {
        switch (type) {
            case 0: {
                // This animation updater grows the outer circle towards its full radius while fading it in.
                float size = view.outerCircleMaxRadius * factor;
                boolean fadeOutText = size > view.outerCircleRadius;

                if (!fadeOutText) {
                    view.updateStateAnimation();
                }

                float maxAlpha = 255 * view.style.scale;
                view.outerCircleRadius = size;
                view.outlineAlpha = (int) Math.min(maxAlpha, maxAlpha * (factor * 1.5f));
                view.outerPath.reset();
                int[] center = view.outerCircleCenter;
                view.outerPath.addCircle(center[0], center[1], view.outerCircleRadius, Path.Direction.CW);
                view.outerAlpha = (int) Math.min(255, 255 * (factor * 1.5f));

                float targetSize = view.targetRadius;

                if (fadeOutText) {
                    view.outerRadius = targetSize * Math.min(1, factor * 1.5f);
                } else {
                    view.outerRadius = targetSize * factor;
                    view.innerRadius *= factor;
                }

                view.ringAlpha = factor < 0.7f ? 0 : (int) (255 * ((factor - 0.7f) / 0.3f));

                if (fadeOutText) {
                    view.updateStateAnimation();
                }

                view.invalidate(view.dirtyRect);
                if (view.outlineProvider != null) {
                    view.invalidateOutline();
                }

                break;
            }

            case 2: {
                view.innerAnimation.onUpdate(factor);
                break;
            }

            case 3: {
                // This animation updater widens and narrows the outer ring over the whole animation,
                // while the inner circle grows and fades out during the second half.
                float contractFactor = 0.0f;
                float maxRadius = view.targetRadius;

                float threshold = 0.5f;

                if (factor >= threshold) {
                    // Contract factor is defined by the current progress percentage
                    // relative to the contraction period.
                    contractFactor = (factor - threshold) / (1.0f - threshold);
                }

                view.innerRadius = maxRadius * (contractFactor + 1);
                view.innerAlpha = (int) (255 * (1.0f - contractFactor));

                float currentFactor = factor < threshold ? factor / threshold : (1 - factor) / threshold;

                view.outerRadius = maxRadius + view.pulseDistance * currentFactor;

                // Keep the outer circle at its full radius.
                if (view.outerCircleRadius != view.outerCircleMaxRadius) {
                    view.outerCircleRadius = view.outerCircleMaxRadius;
                }

                view.updateStateAnimation();
                view.invalidate(view.dirtyRect);
                if (view.outlineProvider != null) {
                    view.invalidateOutline();
                }

                break;
            }

            case 5: {
                view.innerAnimation.onUpdate(factor);
                break;
            }

            default: {
                // This animation updater basically works like "Expand", but in opposite direction.
                float size = Math.min(1.0f, factor * 2.0f);

                // The outer circle grows by up to 20 percent while it fades out.
                view.outerCircleRadius = view.outerCircleMaxRadius * (1.0f + 0.2f * size);
                view.outlineAlpha = (int) (view.style.scale * (1.0f - size) * 255);
                view.outerPath.reset();

                int[] center = view.outerCircleCenter;
                view.outerPath.addCircle(center[0], center[1], view.outerCircleRadius, Path.Direction.CW);

                float maxAlphaFactor = 1.0f - factor;
                float maxSize = view.targetRadius;
                view.outerRadius = maxSize * (1 - factor);
                view.outerAlpha = (int) (255 * (1 - factor));
                view.innerRadius = maxSize * (1 + factor);
                view.innerAlpha = (int) (view.innerAlpha * maxAlphaFactor);
                view.ringAlpha = (int) (255 * (1 - size));
                view.updateStateAnimation();
                view.invalidate(view.dirtyRect);
                if (view.outlineProvider != null) {
                    view.invalidateOutline();
                }

                break;
            }
        }
    }

}
