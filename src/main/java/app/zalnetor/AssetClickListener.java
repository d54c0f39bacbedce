/*
 * Click handler bound to one asset that forwards a tap to the adapter's static play-dialog helper,
 * passing the owning adapter and that asset.
 */
package app.zalnetor;

import android.view.View;

import com.ralrelix.domain.Asset;

public final class AssetClickListener implements View.OnClickListener {
    public final ZalneTorAdapter owner;
    public final Asset asset;

    public AssetClickListener(ZalneTorAdapter owner, Asset asset) {
        this.owner = owner;
        this.asset = asset;
    }

    @Override
    public final void onClick(View view) {
        ZalneTorAdapter.showPlayDialog(this.owner, this.asset);
    }
}
