/*
 * Plays the same role as PlayerAnimatorUpdater, but for the collapse animation.
 * PlayerExpandClickListener attaches one instance to each ValueAnimator, and each frame writes the
 * animated Integer into the view property picked by mode. The player's views are reached through
 * owner.owner. This class differs from the expand updater in two ways: mode 1 moves the list's X
 * whenever the list exists, and every mode other than 0–6 falls through to setting the list's Y.
 */
package app.pageview;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public final class PlayerCollapseAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final int mode;
    /**
     * The click listener that started the collapse; its own owner field is the video player whose
     * views are resized and moved.
     */
    public final PlayerExpandClickListener owner;

    public PlayerCollapseAnimatorUpdater(PlayerExpandClickListener playerExpandClickListener, int i) {
        this.mode = i;
        this.owner = playerExpandClickListener;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ViewGroup.LayoutParams layoutParams;
        switch (this.mode) {
            case 0:
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                layoutParams = this.owner.layout.getLayoutParams();
                layoutParams.width = intValue;
                this.owner.layout.setLayoutParams(layoutParams);
                return;
            case 1:
                int intValue2 = (Integer) valueAnimator.getAnimatedValue();
                layoutParams = this.owner.owner.topView2.getLayoutParams();
                layoutParams.width = intValue2;
                this.owner.owner.topView2.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParams2 = this.owner.owner.draggableView.getLayoutParams();
                layoutParams2.width = intValue2;
                this.owner.owner.draggableView.setLayoutParams(layoutParams2);
                // The list's X follows the width whenever listWrap is non-null. The collapse path
                // adds a mode 1 animator only on landscape phones, so in practice this branch runs
                // only there.
                if (this.owner.owner.listWrap != null) {
                    this.owner.owner.listWrap.setX(intValue2);
                    return;
                }
                return;
            case 2:
                int intValue3 = (Integer) valueAnimator.getAnimatedValue();
                layoutParams = this.owner.owner.topView2.getLayoutParams();
                layoutParams.height = intValue3;
                this.owner.owner.topView2.setLayoutParams(layoutParams);
                // Keeps the draggable view's top-view height equal to the topView2 height written
                // just above.
                this.owner.owner.draggableView.setTopViewHeight(intValue3);
                return;
            case 3:
                this.owner.owner.audioLayout.setY((Integer) valueAnimator.getAnimatedValue());
                return;
            case 4:
                int intValue4 = (Integer) valueAnimator.getAnimatedValue();
                layoutParams = this.owner.owner.audioLayout.getLayoutParams();
                layoutParams.width = intValue4;
                this.owner.owner.audioLayout.setLayoutParams(layoutParams);
                return;
            case 5:
                this.owner.owner.timeLayout.setY((Integer) valueAnimator.getAnimatedValue());
                return;
            case 6:
                int intValue5 = (Integer) valueAnimator.getAnimatedValue();
                layoutParams = this.owner.owner.timeLayout.getLayoutParams();
                layoutParams.width = intValue5;
                this.owner.owner.timeLayout.setLayoutParams(layoutParams);
                return;
            default:
                // Reached by mode 7 and by any unexpected mode, so an out-of-range mode still
                // moves the list vertically instead of doing nothing.
                this.owner.owner.listWrap.setY((Integer) valueAnimator.getAnimatedValue());
                return;
        }
    }
}
