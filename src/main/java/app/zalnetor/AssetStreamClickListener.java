/*
 * Stream-button twin of AssetPlayClickListener: a tap goes through the same play dialog, with its
 * confirm step and network check.
 */
package app.zalnetor;

import com.ralrelix.domain.Asset;

public final class AssetStreamClickListener implements android.view.View.OnClickListener {
	public final ZalneTorAdapter adapter;
	public final Asset asset;

	public /* synthetic */ AssetStreamClickListener(ZalneTorAdapter adapter, Asset asset) {
		this.adapter = adapter;
		this.asset = asset;
	}

	@Override
	public final void onClick(android.view.View v) {
		ZalneTorAdapter.showPlayDialog(this.adapter, this.asset);
	}
}
