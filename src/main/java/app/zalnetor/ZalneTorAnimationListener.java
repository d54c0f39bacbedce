package app.zalnetor;

import android.app.Activity;
import android.view.animation.Animation;

import app.reader2.ReaderActivity;

/**
 * kind 0 expects an ZalneTorActivity and ends the top drawer slide. Any other kind expects a
 * ReaderActivity and hides its page legend.
 */
public final class ZalneTorAnimationListener implements Animation.AnimationListener {
    public final int kind;
    public final Activity activity;

    public ZalneTorAnimationListener(Activity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // Nothing to do
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Nothing to do
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (this.kind) {
            case 0: {
                ZalneTorActivity zalneTorActivity = (ZalneTorActivity) this.activity;
                // Y is reset to 0 and the animation cleared so the layout rests at the top.
                // Nulling the field marks that no slide is running.
                zalneTorActivity.topLayout.setY(0.0f);
                zalneTorActivity.topLayout.clearAnimation();
                zalneTorActivity.drawerSlideAnimation = null;
                return;
            }
            default:
                ((ReaderActivity) this.activity).pageLegend.setVisibility(8);
                return;
        }
    }
}
