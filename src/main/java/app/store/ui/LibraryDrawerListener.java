/*
 * A drawer listener that reacts only when the library list drawer closes. The first such close
 * stores a flag in the "FIRST_TIME" preferences and shows a TapTargetView tooltip on the toolbar's
 * login button; later closes do nothing. Open, slide and state events are ignored.
 */
package app.store.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.getkeepsafe.taptargetview.TapTargetView;
import store.ui.DelayedDismissAction;
import tw.com.jaltetix.r00.storeassetract.R;

public final class LibraryDrawerListener implements DrawerLayout.DrawerListener {
	public final StoreActivity activity;

	public LibraryDrawerListener(StoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerOpened(View drawerView) {
	}

	@Override
	public final void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public final void onDrawerStateChanged(int newState) { 
	}

	@Override
	public final void onDrawerClosed(View dView) {
		
		final StoreActivity activity = this.activity;
		// Closing any other drawer view is ignored.
		if (dView == activity.storeListLayout) {
			SharedPreferences p = activity.getSharedPreferences("FIRST_TIME", Context.MODE_PRIVATE);
			if (!p.getBoolean("CLOSE_LIBRARY_LIST", false)) {
				// apply updates the in-memory preferences at once, so a quick second close already
				// reads true and the tooltip is not shown twice.
				p.edit().putBoolean("CLOSE_LIBRARY_LIST", true).apply();
				TapTargetView.showFor(activity, StoreActivity.createTooltip(activity.navigationToolBar.getLoginButton(),
						activity.getString(R.string.hint_login_title)), new DelayedDismissAction(this, 3));
			}
		}
	}

}
