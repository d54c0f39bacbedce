/*
 * A click listener that calls AssetMenuView.checkLoginAndLoad with its library. The mode 0 branch
 * and the default branch make the same call, so mode does not change the result.
 */
package app.store.ui;

import android.view.View;

import com.ralrelix.domain.DrmContent;

public final class OfferClickListener implements View.OnClickListener {
	
	public final AssetMenuView detail;
	public final DrmContent library;
	public final int mode;

	public OfferClickListener(AssetMenuView detail, DrmContent library, int mode) {
		this.mode = mode;
		this.detail = detail;
		this.library = library;

	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
		case 0:
			AssetMenuView.checkLoginAndLoad(detail, library);
			break;
		default:
			AssetMenuView.checkLoginAndLoad(detail, library);
			break;
		}
	}
}
