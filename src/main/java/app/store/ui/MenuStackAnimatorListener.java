package app.store.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.List;

import util.StringUtils;

/**
 * Ends the slide-in of a new detail menu (AssetMenuManager.menuStack, SlideMenuManager.slideMenus):
 * the menu two levels below the new one is hidden, as the managers' close methods show it again
 * when the stack shrinks.
 */
public final class MenuStackAnimatorListener extends AnimatorListenerAdapter {
    public final List stack;
    public final int kind;

    public MenuStackAnimatorListener(List stack, int kind) {
        this.stack = stack;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (stack.size() > 2) {
            ((View) StringUtils.getFromEnd(stack, 3)).setVisibility(View.GONE);
        }
    }
}
