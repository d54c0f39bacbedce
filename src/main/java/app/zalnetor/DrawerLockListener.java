/*
 * Stops the drawer being swiped open: each time it closes it is locked closed for the activity's
 * drawer content view, and each time it opens it is unlocked so it can be swiped shut. Slide and
 * state changes are ignored.
 */
package app.zalnetor;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerLockListener implements DrawerLayout.DrawerListener
{
	public final ZalneTorActivity activity;
	
	public DrawerLockListener(ZalneTorActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onDrawerClosed(View drawerView)
	{
		ZalneTorActivity host = activity;
		host.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, host.drawerContentLayout);
	}

	@Override
	public final void onDrawerOpened(View drawerView)
	{
		ZalneTorActivity host = activity;
		host.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, host.drawerContentLayout);
	}

	@Override
	public final void onDrawerSlide(View drawerView, float slideOffset)
	{
	}

	@Override
	public final void onDrawerStateChanged(int newState)
	{
	}
}
