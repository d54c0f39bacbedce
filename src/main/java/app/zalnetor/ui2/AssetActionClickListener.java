/*
 * Routes clicks on asset list controls and on menu dialogs to owner activity actions, chosen by an
 * integer action code fixed at construction. Codes 0 to 6 read the list position from the clicked
 * view's asset_cover_tag and fetch the asset from the owner's adapter. Codes 7, 11, 12 and the
 * default take the asset from a dialog the owner currently holds and dismiss that dialog first.
 * Some codes start background tasks with their callbacks attached before execute. Others show a
 * confirmation AlertDialog whose positive button hands this object to another listener.
 */
package app.zalnetor.ui2;

import android.app.AlertDialog;
import android.view.View;

import app.zalnetor.AlertClickListener;
import app.zalnetor.ZalneTorCallback;
import app.zalnetor.menu.ExpiredMenuDialog;
import app.zalnetor.menu.ItemMenuDialog;
import app.zalnetor.menu.ReserveMenuDialog;
import app.storage.SyncDatabase;
import app.asset.task2.AssetDownloadTask;
import app.asset.task2.BorrowAssetTask;
import app.asset.task2.DownloadStatusTask;
import app.zalnetor.ui.ActionDialogListener;

import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.ReserveAsset;
import com.ralrelix.vo.CommonUtils;

import java.util.ArrayList;

public final class AssetActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 12 falls to the default branch, which
     * handles the reserve dialog.
     */
    public final int action;
    /**
     * Activity that supplies the adapter, dialogs and follow-up actions; listeners that receive
     * this object reach it through this field.
     */
    public final BaseZalneTorActivity owner;

    public AssetActionClickListener(BaseZalneTorActivity owner, int action) {
        super();
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                // Only this action stores the position in CommonUtils.NOT_SET. A missing
                // tag makes the Integer unboxing throw NullPointerException.
                int position = CommonUtils.NOT_SET = (Integer) view.getTag(R.id.asset_cover_tag);
                BaseZalneTorActivity activity = this.owner;
                // Codes 0 and 4 both prompt for the asset and differ only in the boolean passed,
                // false here and true in code 4.
                activity.promptDownload((Asset) activity.getAssetAdapter().getAsset(position), false);
                return;
            }
            case 1: {
                int position = (Integer) view.getTag(R.id.asset_cover_tag);
                BaseZalneTorActivity activity = this.owner;
                activity.showMenuDialog((Asset) activity.getAssetAdapter().getAsset(position));
                return;
            }
            case 2: {
                int position = (Integer) view.getTag(R.id.asset_cover_tag);
                BaseZalneTorActivity activity = this.owner;
                Asset asset = (Asset) activity.getAssetAdapter().getAsset(position);
                // Nothing is downloaded unless the registry returns an entry for the asset's
                // vendor; otherwise the click ends silently.
                DrmContent content = EntranceRegistry.getInstance().findById(asset.getVendor());
                if (content != null) {
                    // Only the first format is checked: a mimetype containing epub+zip sets the
                    // flag, which is passed for both boolean task arguments. An empty format list
                    // makes get(0) throw.
                    boolean epub = ((Format) asset.getFormats().get(0)).getMimetype().contains("epub+zip");
                    String bookType = Asset.getBookType(asset, true);
                    AssetDownloadTask task = new AssetDownloadTask(asset, this.owner, epub, epub, content, bookType);
                    ZalneTorCallback callback = new ZalneTorCallback(task, activity);
                    // The callback is added before execute, so it is already registered when the
                    // task starts running.
                    task.callbacks.add(callback);
                    task.execute(new Void[0]);
                }
                return;
            }
            case 3: {
                int position = (Integer) view.getTag(R.id.asset_cover_tag);
                BaseZalneTorActivity activity = this.owner;
                Asset asset = (Asset) activity.getAssetAdapter().getAsset(position);
                if (EntranceRegistry.getInstance().findById(asset.getVendor()) != null) {
                    // The status task is configured through its public fields, and listeners,
                    // asset and store are all set before execute.
                    DownloadStatusTask statusTask = new DownloadStatusTask();
                    ArrayList listeners = statusTask.listeners = new ArrayList<>();
                    statusTask.asset = asset;
                    statusTask.statusStore = new SyncDatabase(4);
                    listeners.add(new ZalneTorCallback(statusTask, activity));
                    statusTask.execute(new Void[0]);
                }
                return;
            }
            case 4: {
                int position = (Integer) view.getTag(R.id.asset_cover_tag);
                BaseZalneTorActivity activity = this.owner;
                activity.promptDownload((Asset) activity.getAssetAdapter().getAsset(position), true);
                return;
            }
            case 5: {
                int position = (Integer) view.getTag(R.id.asset_cover_tag);
                BaseZalneTorActivity activity = this.owner;
                // The adapter must hold a ReserveAsset at this position; any other type fails the
                // cast.
                activity.showReserveDialog((ReserveAsset) activity.getAssetAdapter().getAsset(position));
                return;
            }
            case 6: {
                int position = (Integer) view.getTag(R.id.asset_cover_tag);
                BaseZalneTorActivity activity = this.owner;
                activity.showExpiredDialog((Asset) activity.getAssetAdapter().getAsset(position));
                return;
            }
            case 7: {
                BaseZalneTorActivity activity = this.owner;
                // The asset is read from the menu dialog before dismissing it; unlike codes 11, 12
                // and the default, the owner's menuDialog field stays set.
                ItemMenuDialog menuDialog = activity.menuDialog;
                Asset asset = menuDialog.asset;
                menuDialog.dismiss();
                activity.promptDownload(asset, false);
                return;
            }
            case 8: {
                BaseZalneTorActivity activity = this.owner;
                // Only the dialog is built here; the delete runs in ActionDialogListener with code
                // 3 when the positive button is pressed.
                new AlertDialog.Builder(activity, 0).setTitle(R.string.common_alert)
                        .setMessage(R.string.whether_delete_book)
                        .setPositiveButton(R.string.common_delete, new ActionDialogListener(this, 3))
                        .setNegativeButton(R.string.common_cancel, null).show();
                return;
            }
            case 9: {
                BaseZalneTorActivity activity = this.owner;
                // Same pattern as code 8, with return wording and listener code 4.
                new AlertDialog.Builder(activity, 0).setTitle(R.string.common_alert)
                        .setMessage(R.string.whether_return_book)
                        .setPositiveButton(R.string.common_return, new ActionDialogListener(this, 4))
                        .setNegativeButton(R.string.common_cancel, null).show();
                return;
            }
            case 10: {
                BaseZalneTorActivity activity = this.owner;
                // Same pattern again, with renew wording and listener code 5.
                new AlertDialog.Builder(activity, 0).setTitle(R.string.common_alert)
                        .setMessage(R.string.whether_renew_book)
                        .setPositiveButton(R.string.common_confirm, new ActionDialogListener(this, 5))
                        .setNegativeButton(R.string.common_cancel, null).show();
                return;
            }
            case 11: {
                BaseZalneTorActivity activity = this.owner;
                ExpiredMenuDialog expiredDialog = activity.expiredDialog;
                Asset asset = expiredDialog.asset;
                expiredDialog.dismiss();
                // The field is cleared so the owner no longer holds the dismissed dialog; the
                // asset was captured above for the confirm listener.
                activity.expiredDialog = null;
                new AlertDialog.Builder(activity, 0).setTitle(R.string.common_alert)
                        .setMessage(R.string.whether_remove_book)
                        .setPositiveButton(R.string.common_confirm, new AlertClickListener(this, asset, 3))
                        .setNegativeButton(R.string.common_cancel, null).show();
                return;
            }
            case 12: {
                BaseZalneTorActivity activity = this.owner;
                ExpiredMenuDialog expiredDialog = activity.expiredDialog;
                Asset asset = expiredDialog.asset;
                expiredDialog.dismiss();
                activity.expiredDialog = null;
                // QuotaCheckAction is registered before execute so that, when the borrow task
                // reports a change, it checks copy availability and the copy's type before
                // fetching copies.
                BorrowAssetTask borrowTask = new BorrowAssetTask(activity, asset);
                QuotaCheckAction quotaCheck = new QuotaCheckAction(this, borrowTask, asset);
                borrowTask.listeners.add(quotaCheck);
                borrowTask.execute(new Void[0]);
                return;
            }
            // Reached by every code other than 0 to 12; it expects the owner's reserveDialog to be
            // non-null.
            default: {
                BaseZalneTorActivity activity = this.owner;
                ReserveMenuDialog reserveDialog = activity.reserveDialog;
                ReserveAsset reserveAsset = reserveDialog.reserveAsset;
                reserveDialog.dismiss();
                activity.reserveDialog = null;
                new AlertDialog.Builder(activity, 0).setTitle(R.string.common_alert)
                        .setMessage(R.string.whether_cancel_reserve_book)
                        .setPositiveButton(R.string.common_confirm, new AlertClickListener(this, reserveAsset, 4))
                        .setNegativeButton(R.string.common_cancel, null).show();
                return;
            }
        }
    }
}
