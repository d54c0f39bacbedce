/*
 * On tap, shows the adapter's play confirmation dialog for the asset this listener was built with.
 */
package app.zalnetor;

import com.ralrelix.domain.Asset;

public final class AssetPlayClickListener implements android.view.View.OnClickListener {
	public final ZalneTorAdapter adapter;
	public final Asset asset;

	public /* synthetic */ AssetPlayClickListener(ZalneTorAdapter adapter, Asset asset) {
		this.adapter = adapter;
		this.asset = asset;
	}

	@Override
	public final void onClick(android.view.View v) {
		ZalneTorAdapter.showPlayDialog(this.adapter, this.asset);
	}
}
