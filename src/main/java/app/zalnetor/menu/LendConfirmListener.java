/*
 * Confirm button of the quota alert from checkQuotaAndLend. It borrows the copy captured when the
 * alert was built and ignores which button index arrived.
 */
package app.zalnetor.menu;

import android.content.DialogInterface;

import com.ralrelix.domain.AssetMeta;

public final class LendConfirmListener implements DialogInterface.OnClickListener {
    public final AssetMeta.Copies copy;
    public final CollectionMenuDialog dialog;

    public LendConfirmListener(CollectionMenuDialog dialog, AssetMeta.Copies vendor) {
        this.dialog = dialog;
        this.copy = vendor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.borrowCopy(this.copy);
    }
}
