/*
 * Drives the store activity's drawer. While the drawer slides, the content layout can be moved
 * along with it. On close, the toggle resets the LibraryState flags, slides every stacked asset
 * menu and asset detail view off to the right, empties both stacks and locks the drawer closed.
 * Opening the drawer unlocks it again. The contentLayout, shelfGroupHolder and shelfPanel fields
 * are not set by the constructor, so they must be assigned before the callbacks that read them
 * run.
 */
package store.ui;

import util.StringUtils;

import app.store.ui.AssetDetailView;
import app.store.ui.AssetMenuManager;
import app.store.ui.AssetMenuView;
import app.store.ui.LibraryState;
import app.store.ui.MenuAnimatorListener;
import app.store.ui.AnimationEndListener;
import app.store.ui.SlideMenuManager;
import app.store.ui.StoreActivity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

public final class StoreDrawerToggle extends ActionBarDrawerToggle {
    public RelativeLayout contentLayout;
    public AssetMenuManager shelfGroupHolder;
    public SlideMenuManager shelfPanel;
    /**
     * When this is true, onDrawerSlide sets contentLayout's x to the drawer width times the slide
     * offset; for example, a 300 px drawer at offset 0.5 puts it at x = 150.
     */
    public boolean translating;
    public final StoreActivity hostActivity;
    public final DrawerLayout drawerLayout;

    public StoreDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openRes, int closeRes) {
        super(activity, drawerLayout, null, openRes, closeRes);
        this.hostActivity = (StoreActivity) activity;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public final void onDrawerSlide(View view, float slideOffset) {
        super.onDrawerSlide(view, slideOffset);
        if (this.translating) contentLayout.setX(view.getWidth() * slideOffset);
    }

    @Override
    public final void onDrawerClosed(View view) {
        StoreActivity hostActivity = this.hostActivity;
        hostActivity.getClass();
        LibraryState.loadedFlag = false;
        LibraryState.busyFlag = false;
        LibraryState.cachedAsset = null;

        // Slide out and drop every open menu, topmost first
        AssetMenuManager shelfGroupHolder = this.shelfGroupHolder;
        ArrayList menuStack = shelfGroupHolder.menuStack;
        // The count is read once and one element is removed on each pass, so the loop empties the
        // stack. Each view animates from menuWidth minus its width to menuWidth plus its width
        // over 300 ms; for example, menuWidth 400 and width 300 gives 100 to 700.
        for (int i = 0,
                n = menuStack.size(); i < n; i++) {
            AssetMenuView assetMenu = (AssetMenuView) StringUtils.getFromEnd(menuStack, 1);
            int width = assetMenu.getWidth();
            ObjectAnimator animator = ObjectAnimator.ofFloat(assetMenu, View.TRANSLATION_X, new float[]{
                    shelfGroupHolder.menuWidth - width,
                    shelfGroupHolder.menuWidth + width});
            animator.setDuration(300L);
            animator.addListener(new AnimationEndListener(assetMenu, 1));
            animator.start();
            menuStack.remove(menuStack.size() - 1);
        }

        SlideMenuManager shelfPanel = this.shelfPanel;
        shelfPanel.hideTopMenu();
        shelfPanel.showTopMenu();

        ArrayList slideMenus = shelfPanel.slideMenus;
        for (int i = 0, n = slideMenus.size(); i < n; i++) {
            // The detail stack is emptied the same way as the menu stack. Each video is suspended
            // before its slide-out starts, and a MenuAnimatorListener is attached to every
            // animation.
            AssetDetailView assetDetail = (AssetDetailView) StringUtils.getFromEnd(slideMenus, 1);
            assetDetail.videoView.suspend();
            int width = assetDetail.getWidth();
            ObjectAnimator animator = ObjectAnimator.ofFloat(assetDetail, View.TRANSLATION_X, new float[]{
                    shelfPanel.menuWidth - width,
                    shelfPanel.menuWidth + width});
            animator.setDuration(300L);
            animator.addListener(new MenuAnimatorListener(assetDetail, 1));
            animator.start();
            slideMenus.remove(slideMenus.size() - 1);
        }

        Runtime.getRuntime().gc();
        super.onDrawerClosed(view);

        if (hostActivity.assetRecyclerView.defaultEnabled) {
            boolean loginShown = hostActivity.needLoginShown;
        }

        hostActivity.disableSwipeRefresh();
        // Lock mode 1 is DrawerLayout's locked-closed mode, so the drawer cannot be swiped open.
        // onDrawerOpened sets mode 0, which unlocks it.
        drawerLayout.setDrawerLockMode(1);
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        StoreActivity hostActivity = this.hostActivity;
        hostActivity.getClass();
        hostActivity.disableSwipeRefresh();
        drawerLayout.setDrawerLockMode(0);
    }
}
