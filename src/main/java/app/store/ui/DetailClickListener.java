/*
 * One listener class serves several AssetMenuView controls, selected by mode. Mode 0 expands the
 * description, 1 expands the table of contents, 2 closes the menu, and any other value opens the
 * asset detail in StoreActivity. For the "nlpi" entrance with online reading, the detail opens
 * only when EntranceRegistry holds that entrance; otherwise a login prompt naming the entrance
 * token is shown.
 */
package app.store.ui;

import android.app.AlertDialog;
import android.view.View;

import com.ralrelix.domain.EntranceRegistry;

import tw.com.jaltetix.r00.storeassetract.R;

public final class DetailClickListener implements View.OnClickListener {
	
	public final AssetMenuView detail;
	public final int mode;

	public DetailClickListener(AssetMenuView detail ,int mode) {
		this.mode = mode;
		this.detail = detail;

	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
		case 0:
			// The "more" label is hidden if present. Removing the ellipsis and raising the line
			// limit to 100 lets the full text show.
			if (detail.findViewById(R.id.introMoreText) != null) {
				detail.findViewById(R.id.introMoreText).setVisibility(View.GONE);
			}
			detail.descriptionView.setEllipsize(null);
			detail.descriptionView.setMaxLines(100);
			detail.descriptionView.setText(detail.assetMeta.getDescription());
			break;
		case 1:
			if (detail.findViewById(R.id.tocMoreText) != null) {
				detail.findViewById(R.id.tocMoreText).setVisibility(View.GONE);
			}
			detail.tocView.setEllipsize(null);
			detail.tocView.setMaxLines(100);
			// The table of contents comes from the view's tocText field, not from assetMeta.
			detail.tocView.setText(detail.tocText);
			break;
		case 2:
			detail.assetMenuManager.closeMenu(true);
			break;
		default:
			if (detail.hasOnlineReading) {
				final String id = "nlpi";
				if (id.equals(detail.entrance.drmKey)) {
					// A registry entry for this drmKey serves as the sign of being logged in.
					if (EntranceRegistry.getInstance().findById(detail.entrance.drmKey) != null) {
						((StoreActivity) detail.getContext()).openAssetDetail(detail.assetMeta);
					} else {
						// The prompt is shown only while a context exists and the activity is not
						// finishing, since a dialog cannot be attached to a finishing window.
						if (detail.getContext() != null && !((StoreActivity) detail.getContext()).isFinishing()) {
							new AlertDialog.Builder(detail.getContext()).setTitle(R.string.common_message)
									.setMessage(detail.getContext().getString(R.string.common_login_first, detail.entrance.token))
									.setPositiveButton(R.string.common_confirm, null).show();
						}
					}
				} else {
					((StoreActivity) detail.getContext()).openAssetDetail(detail.assetMeta);

				}

			} else {
				((StoreActivity) detail.getContext()).openAssetDetail(detail.assetMeta);

			}
		}
	}
}
