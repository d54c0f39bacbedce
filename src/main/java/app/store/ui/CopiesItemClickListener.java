/*
 * Routes a tap on a row of the lend popup list to AssetMenuView. Copies with an available count
 * above zero go to handleCopyClick; the others go to onVendorCopyClick.
 */
package app.store.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ralrelix.domain.AssetMeta;

public final class CopiesItemClickListener implements AdapterView.OnItemClickListener {
	
	public final AssetMenuView detail;

	public CopiesItemClickListener(AssetMenuView detail) {
		this.detail = detail;

	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final LendVendorAdapter adapter = detail.popupAdapter;
		// The row position indexes the popup adapter's copies list, which LendButtonListener fills
		// with the borrowable copies.
		final AssetMeta.Copies copies = (AssetMeta.Copies) adapter.copies.get(position);
		if (copies != null) {
			if (Integer.valueOf(copies.getAvailable()).intValue() > 0) {
				AssetMenuView.handleCopyClick(detail, copies);
			} else {
				AssetMenuView.onVendorCopyClick(detail, copies);
			}
		}

	}
}
