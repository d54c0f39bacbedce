/*
 * Opens a related asset when its row is tapped. The tag set by RelativeAssetsAdapter gives the
 * index into the detail's relative assets. The menu opens for that asset's uuid at the store menu
 * width and shows a loading view. An AssetLoadTask for the current library then fetches the asset
 * and reports to an AssetMenuTask.
 */
package app.store.ui;

import android.view.View;

import com.ralrelix.domain.AssetMeta;

import app.asset.task2.AssetLoadTask;
import tw.com.jaltetix.r00.storeassetract.R;

public final class RelativeAssetClickListener implements View.OnClickListener {
	
	public final AssetMenuView detail;

	public RelativeAssetClickListener(AssetMenuView detail) {
		this.detail =  detail;

	}

	@Override
	public final void onClick(View v) {
		final int i = (Integer) v.getTag();
		final String libraryId = LibraryState.libraryId;
		final AssetMeta.RelativeAssets relativeAsset = (AssetMeta.RelativeAssets) detail.relativeAssets.get(i);
		detail.assetMenuManager.openMenu(relativeAsset.getUuid(), (int) detail.getContext().getResources().getDimension(R.dimen.store_menu_width), null, null, null);
		((StoreActivity) detail.getContext()).showMenuLoading();
		final AssetLoadTask task = new AssetLoadTask(LibraryState.getCurrentLibrary(), relativeAsset.getUuid(), libraryId, null);
		final AssetMenuTask task2 = new AssetMenuTask(task, detail);
		// The listener is added before execute, so it is in place for anything the task reports.
		task.listeners.add(task2);
		task.execute();

	}
}
