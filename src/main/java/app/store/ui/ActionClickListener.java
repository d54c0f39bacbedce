/*
 * Click handler that passes its stored detail view and DRM content item to
 * AssetDetailView.showEntranceLogin when its view is tapped.
 */
package app.store.ui;

import android.view.View;

import com.ralrelix.domain.DrmContent;

public final class ActionClickListener implements View.OnClickListener {
	public final int mode;
	public final AssetDetailView detail;
	public final DrmContent item;

	public ActionClickListener(AssetDetailView acc, DrmContent item, int mode) {
		this.mode = mode;
		this.detail = acc;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Mode 0, mode 1 and every other value all reach the same showEntranceLogin call, so mode
		// does not change what happens.
		switch (mode) {
			case 0:
				AssetDetailView.showEntranceLogin(this.detail, this.item);
				break;
			case 1:
				AssetDetailView.showEntranceLogin(this.detail, this.item);
				break;
			default:
				AssetDetailView.showEntranceLogin(this.detail, this.item);
				break;
		}
	}
}
