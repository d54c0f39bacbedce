package app.reader.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Implements the {@link ViewOutlineProvider} for {@link ThicknessPanel}s.
 * The {@link ViewOutlineProvider} will provide an {@link Outline} according to the {@link ThicknessPanel}'s outer
 * circle's size and position.
 */
public final class TapTargetOutlineProvider extends ViewOutlineProvider {

    /**
     * The {@link ThicknessPanel} which is described by the provider.
     */
    public final ThicknessPanel view;

    /**
     * Creates a new instance, bound to the specified {@link ThicknessPanel}.
     *
     * @param view The {@link ThicknessPanel}, to bind this instance to.
     */
    public TapTargetOutlineProvider(ThicknessPanel view) {
        this.view = view;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (this.view.outerCircleCenter == null) {
            return;
        }

        int centerX = this.view.outerCircleCenter[0];
        int centerY = this.view.outerCircleCenter[1];
        float radius = this.view.outerCircleRadius;
        outline.setOval((int) (centerX - radius), (int) (centerY - radius), (int) (centerX + radius),
                (int) (centerY + radius));
        outline.setAlpha(this.view.outlineAlpha / 255.0f);
        outline.offset(0, this.view.offsetY);
    }

}
