/*
 * Dialog button listener bound to one asset: on click it asks the owner activity to download the
 * asset when the download flag is set, otherwise to open it. The clicked button index is not used.
 */
package app.zalnetor.ui2;

import android.content.DialogInterface;

import com.ralrelix.domain.Asset;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Asset asset;
    public final boolean download;
    public final BaseZalneTorActivity owner;

    public ConfirmClickListener(BaseZalneTorActivity owner, boolean download, Asset asset) {
        super();
        this.owner = owner;
        this.download = download;
        this.asset = asset;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.download) {
            this.owner.downloadAsset(this.asset);
        } else {
            this.owner.openAsset(this.asset);
        }
    }
}
