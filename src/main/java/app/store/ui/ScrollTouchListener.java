/*
 * A TapTargetView listener. In mode 0 a target click is forwarded to the store list row under the
 * last touch point; in any other mode a TapTargetTaskRunnable is scheduled after 500 ms. Both
 * modes dismiss the tooltip first.
 */
package app.store.ui;

import android.os.Handler;

import com.getkeepsafe.taptargetview.TapTargetView;
import app.reader.ui.TapTargetTaskRunnable;
import store.ui.StoreListController;
import util.IoUtils;

public final class ScrollTouchListener extends TapTargetView.Listener {

	public final StoreActivity activity;
	public final int mode;

	public ScrollTouchListener(StoreActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;

	}

	 
	@Override
	public final void onTargetClick(TapTargetView ddm) {
		switch (mode) {
		case 0:
			ddm.dismiss(true);
			// 將最後觸控位置換算成列表項目並點擊
			final int exx = (int) ((TouchTrackingLayout) ddm).getMyLastTouchX();
			final int eyy = (int) ((TouchTrackingLayout) ddm).getMyLastTouchY();
			final int toolBarRange = IoUtils.dpToPx(20);
			// The y coordinate is moved up by 50dp - 20dp = 30dp before rows of 60dp are counted
			// below the bottom bar. Example at density 2: y 400 gives 340; with a 100px bar, (340
			// - 100) / 120 = 2, the third row.
			final int toolBarFix = IoUtils.dpToPx(50) - toolBarRange;
			final int eyf = eyy - toolBarFix;

			final StoreListController slc = activity.storeListController;

			// Touches outside the list's width, or above the bar, click nothing. Touches past the
			// last item click nothing either.
			if (exx > 0 && exx < slc.listView.getWidth()) {
				final int bottomBarHeight = slc.bottomBar.getHeight();
				final int dpHeight = IoUtils.dpToPx(60);
				final int yy = eyf < bottomBarHeight ? -1 : (eyf - bottomBarHeight) / dpHeight;
				if (yy >= 0) {
					if (yy < slc.adapter.items.size()) {

						slc.listView.performItemClick(slc.adapter.getView(yy, null, null), yy, yy);
					}
				}
			}
			break;

		default:
			ddm.dismiss(true);
			// The Handler binds to the calling thread's looper, so the runnable is posted back to
			// that thread.
			new Handler().postDelayed(new TapTargetTaskRunnable(this, 13), 500L);
			break;
		}
	}
	
}
