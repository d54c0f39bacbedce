/*
 * Toggles the login fragment's mask view around an animation, with behaviour chosen by the action
 * code. Code 0 hides the mask when the animation starts, and any other code shows it when the
 * animation ends. Repeats and the other start or end callbacks do nothing. The owner must be a
 * LoginClickListener, since both branches that touch the mask cast it.
 */
package tw.com.jaltetix.storeassetract.login;

import android.view.View;
import android.view.animation.Animation;

public final class VisibilityAnimationListener implements Animation.AnimationListener {
    public final View.OnClickListener owner;
    public final int action;

    public VisibilityAnimationListener(final int action, final View.OnClickListener owner) {
        this.action = action;
        this.owner = owner;
    }

    private final void onAnimationFinishEmpty(final Animation animation) {

    }

    private final void onAnimationCancelEmpty(final Animation animation) {

    }

    private final void onAnimationRepeatEmpty(final Animation animation) {

    }

    private final void onAnimationBeginEmpty(final Animation animation) {

    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        switch (this.action) {
            case 0:
                break;
            default:
                final LoginClickListener clickListener = (LoginClickListener) this.owner;
                // 0 is View.VISIBLE.
                clickListener.fragment.maskView.setVisibility(0);
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
        switch (this.action) {
            default:
                // Every action code ignores repeats.
                this.onAnimationRepeatEmpty(animation);
        }
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        switch (this.action) {
            case 0:
                final LoginClickListener clickListener = (LoginClickListener) this.owner;
                // 8 is View.GONE, so the hidden mask also takes no layout space.
                clickListener.fragment.maskView.setVisibility(8);
                break;
            default:
                this.onAnimationBeginEmpty(animation);
        }
    }

}
