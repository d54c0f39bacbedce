/*
 * Dialog button listener that, when clicked, passes its stored asset and copy selection to the
 * owner's fetchCopies. QuotaCheckAction attaches it to the confirm button of its quota dialog.
 */
package app.zalnetor.ui2;

import android.content.DialogInterface;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetMeta;

public final class ConfirmCopyClickListener implements DialogInterface.OnClickListener {
    public final AssetMeta.Copies copies;
    public final Asset asset;
    public final BaseZalneTorActivity owner;

    public ConfirmCopyClickListener(BaseZalneTorActivity owner, Asset asset, AssetMeta.Copies copies) {
        super();
        this.owner = owner;
        this.asset = asset;
        this.copies = copies;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.fetchCopies(this.asset, this.copies);
    }
}
