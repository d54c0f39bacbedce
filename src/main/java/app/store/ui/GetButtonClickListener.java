/*
 * Handles the get button: it opens the asset at once for the ralrelix drm key, shows a copy
 * chooser when there are several copies, and for a single copy either takes it or reserves it by
 * email.
 */
package app.store.ui;

import android.view.View;

import com.ralrelix.domain.AssetMeta;

public final class GetButtonClickListener implements View.OnClickListener {
	public final AssetDetailView detail;

	public GetButtonClickListener(AssetDetailView acc) {
		this.detail = acc;
	}

	@Override
	public void onClick(View v) {
		AssetDetailView acc = this.detail;
		// With the "ralrelix" drmKey the asset opens directly and copy selection is skipped.
		if (acc.assetMeta != null && acc.entrance.drmKey.equals("ralrelix")) {
			((StoreActivity) acc.getContext()).openAsset(acc.assetMeta, acc.entrance);
			return;
		}
		// Missing metadata, a null copy list or an empty one makes the tap do nothing.
		if (acc.assetMeta == null || acc.assetMeta.getCopies() == null || acc.assetMeta.getCopies().isEmpty()) return;
		// With two or more copies the popup adapter gets the list, refreshes, and the popup drops
		// down below reserveLabel, shifted 5 pixels down.
		if (acc.assetMeta.getCopies().size() > 1) {
			acc.popupAdapter.copies = acc.assetMeta.getCopies();
			acc.popupAdapter.notifyDataSetChanged();
			acc.popupWindow.showAsDropDown(acc.reserveLabel, 0, 5);
			acc.popupWindow.update();
		} else if (Integer.valueOf(((AssetMeta.Copies) acc.assetMeta.getCopies().get(0)).getAvailable()).intValue() > 0) {
			AssetDetailView.handleCopyClick(acc, (AssetMeta.Copies) acc.assetMeta.getCopies().get(0));
		} else {
			AssetMeta.Copies copy = (AssetMeta.Copies) acc.assetMeta.getCopies().get(0);
			// Same vendor rule as the list tap handler: the entrance's own vendor reserves with
			// nulls, and any other vendor passes its vendor and type.
			if (acc.entrance.drmKey.equals(copy.getVendor())) {
				acc.reserveByEmail(null, null);
			} else {
				acc.reserveByEmail(copy.getVendor(), copy.getRalrelixType());
			}
		}
	}
}
