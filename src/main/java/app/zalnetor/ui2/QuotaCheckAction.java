/*
 * Listener for the borrow task started from the expired-item dialog. When the task reports an
 * available copy, it either fetches that copy at once or first asks the user to confirm, depending
 * on the copy's type; with no copy available it does nothing.
 */
package app.zalnetor.ui2;

import android.app.AlertDialog;

import app.asset.task2.BorrowAssetTask;
import app.asset.task2.ChangeListener;

import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetMeta;

public final class QuotaCheckAction implements ChangeListener {
    public final AssetActionClickListener owner;
    public final BorrowAssetTask task;
    public final Asset asset;

    public QuotaCheckAction(AssetActionClickListener owner, BorrowAssetTask task, Asset asset) {
        super();
        this.owner = owner;
        this.task = task;
        this.asset = asset;
    }

    @Override
    public final void onChanged() {
        BorrowAssetTask borrowTask = this.task;
        if (borrowTask.copyAvailable) {
            BaseZalneTorActivity aba = this.owner.owner;
            AssetMeta.Copies copies = borrowTask.selectedCopy;
            // ralrelix types "5" and "6" need a quota confirmation first
            if (!"5".equals(copies.getRalrelixType()) && !"6".equals(copies.getRalrelixType())) {
                aba.fetchCopies(this.asset, copies);
                return;
            }
            // Type 5 gets the count message and type 6 the general quota message.
            String str = aba.getString("5".equals(copies.getRalrelixType())?R.string.lend_quota_msg_count:R.string.lend_quota_msg);
            // No dialog is shown once the activity is finishing, since its window is going away.
            if (aba.isFinishing()) {
                return;
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(aba, 0);
            // Cancel only closes; confirm goes through ConfirmCopyClickListener, which calls the
            // same fetchCopies as the direct path.
            adb.setTitle(R.string.common_message).setMessage(str).setNegativeButton(R.string.common_cancel, null).setPositiveButton(R.string.common_confirm, new ConfirmCopyClickListener(aba, this.asset, copies));
            adb.show();
        }
    }
}
