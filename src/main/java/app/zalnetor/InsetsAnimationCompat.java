/*
 * Static wrappers around WindowInsetsAnimation and its Bounds, platform classes that exist from
 * API level 30, plus an empty noop method.
 */
package app.zalnetor;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class InsetsAnimationCompat {
    public static void noop() {
        return;
    }
    public static WindowInsetsAnimation createInsetsAnimation(int features, Interpolator interpolator, long dur) {
        return new WindowInsetsAnimation(features, interpolator, dur);
    }
    public static WindowInsetsAnimation.Bounds createInsetsBounds(Insets lower, Insets upper) {
        return new WindowInsetsAnimation.Bounds(lower, upper);
    }
}
