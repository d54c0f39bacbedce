package app.store.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import util.StringUtils;

/**
 * Ends the slide-in of a new asset menu: the menu two levels below the new one is hidden, as
 * AssetMenuManager.closeMenu shows it again when the stack shrinks.
 */
public final class MenuStackAnimatorListener extends AnimatorListenerAdapter {
    public final AssetMenuManager manager;
    public final int kind;

    public MenuStackAnimatorListener(AssetMenuManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (manager.menuStack.size() > 2) {
            ((View) StringUtils.getFromEnd(manager.menuStack, 3)).setVisibility(View.GONE);
        }
    }
}
