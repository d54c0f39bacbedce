/*
 * Opens a related asset: the row's position tag picks the entry, the menu opens at the store menu
 * width with a loading indicator, and an AssetLoadTask for that asset starts with an AssetMenuTask
 * listening for its result.
 */
package app.store.ui;

import android.view.View;

import com.ralrelix.domain.AssetMeta;

import app.asset.task2.AssetLoadTask;
import tw.com.jaltetix.r00.storeassetract.R;

public final class RelatedAssetClickListener implements View.OnClickListener {
	public final AssetDetailView detail;

	public RelatedAssetClickListener(AssetDetailView acc) {
		this.detail = acc;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer that RelatedAssetAdapter sets on bind; a view without it throws
		// here.
		int pos = (Integer) v.getTag();
		String libId = LibraryState.libraryId;
		AssetDetailView acc = this.detail;
		AssetMeta.RelativeAssets ra = (AssetMeta.RelativeAssets) acc.relativeAssets.get(pos);
		acc.assetMenuManager.openMenu(
				(int) acc.getContext().getResources().getDimension(R.dimen.store_menu_width), ra.getUuid(), null, null);
		((StoreActivity) acc.getContext()).showMenuLoading();

		AssetLoadTask loadTask = new AssetLoadTask(LibraryState.getCurrentLibrary(), ra.getUuid(), libId, null);
		AssetMenuTask menuTask = new AssetMenuTask(loadTask, acc);
		// The listener is added before execute so it is registered before the task can finish.
		loadTask.listeners.add(menuTask);
		loadTask.execute(new Void[0]);
	}
}
