/*
 * Locks the reader's menu and search drawers closed whenever a drawer closes, and unlocks both
 * when one opens, so neither can be swiped open from the closed state.
 */
package app.reader2;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerLockListener implements DrawerLayout.DrawerListener
{
    public final ReaderActivity reader;

    public DrawerLockListener(final ReaderActivity reader) {
        this.reader = reader;
    }

    @Override
    public final void onDrawerClosed(final View view) {
        // Mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED; mode 0 in onDrawerOpened is
        // LOCK_MODE_UNLOCKED.
        this.reader.drawerLayout.setDrawerLockMode(1, this.reader.menuLayout);
        this.reader.drawerLayout.setDrawerLockMode(1, this.reader.searchMenu);
    }

    @Override
    public final void onDrawerOpened(final View view) {
        this.reader.drawerLayout.setDrawerLockMode(0, this.reader.menuLayout);
        this.reader.drawerLayout.setDrawerLockMode(0, this.reader.searchMenu);
    }

    @Override
    public final void onDrawerSlide(final View view, final float n) {
    }

    @Override
    public final void onDrawerStateChanged(final int n) {
    }
}
