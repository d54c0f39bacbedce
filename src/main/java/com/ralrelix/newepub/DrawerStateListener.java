/*
 * Keeps the drawer lock state in step with the drawer. A drawer that has closed is locked shut and
 * the search keyboard is hidden, and an open drawer is unlocked so it can be swiped.
 */
package com.ralrelix.newepub;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerStateListener implements DrawerLayout.DrawerListener {
    public final NewEpubActivity activity;

    public DrawerStateListener(NewEpubActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerClosed(final View view) {
        this.activity.searchDrawerView.hideKeyboard(this.activity.searchDrawerView.searchInput);
        // Lock mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED, so the user cannot swipe the drawer
        // open.
        this.activity.mDrawerLayout.setDrawerLockMode(1, view);
    }

    @Override
    public final void onDrawerOpened(final View view) {
        // Lock mode 0 is LOCK_MODE_UNLOCKED, so an open drawer can be dragged closed.
        this.activity.mDrawerLayout.setDrawerLockMode(0, view);
    }

    @Override
    public final void onDrawerSlide(final View view, final float slideOffset) {
    }

    @Override
    public final void onDrawerStateChanged(final int newState) {
    }
}
