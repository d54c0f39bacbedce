/*
 * Handles a tap on a row of the copies list by looking up that copy in the detail view's popup
 * adapter, then either taking it or reserving it by email when none is free.
 */
package app.store.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ralrelix.domain.AssetMeta;

public final class CopyItemClickListener implements AdapterView.OnItemClickListener {
	public final AssetDetailView detail;

	public CopyItemClickListener(AssetDetailView acc) {
		this.detail = acc;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AssetDetailView acc = this.detail;
		// position indexes popupAdapter.copies directly, so that list must still match the rows
		// being shown.
		AssetMeta.Copies copies = (AssetMeta.Copies) acc.popupAdapter.copies.get(position);
		if (copies == null) return;
		// A count above zero takes the copy now; otherwise a copy from the entrance's own vendor
		// reserves with null vendor and type, and any other vendor passes its own vendor and type.
		if (Integer.valueOf(copies.getAvailable()).intValue() > 0) {
			AssetDetailView.handleCopyClick(acc, copies);
		} else if (acc.entrance.drmKey.equals(copies.getVendor())) {
			acc.reserveByEmail(null, null);
		} else {
			acc.reserveByEmail(copies.getVendor(), copies.getRalrelixType());
		}
	}
}
