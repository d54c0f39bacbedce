/*
 * Drives what happens when a shelf item is chosen. promptDownload checks for newer files and may
 * ask the user, then calls downloadAsset or openAsset. openAsset runs a status task first when a
 * download is paused, and openLocalAsset then picks an opener by type and mimetype. Each dialog
 * method replaces any earlier fragment with the same tag and commits only while the activity is
 * not finishing. The destroyed flag is set in onDestroy, cleared in onResume and reported by
 * isActivityClosed, and onResume reopens an item whose position was left in CommonUtils.NOT_SET.
 */
package app.zalnetor.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.os.AsyncTask;

import app.task.ActionTask;

import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.ReadableType;
import com.ralrelix.domain.ReserveAsset;
import com.ralrelix.vo.CommonUtils;

import database.DatabaseProvider;

import app.zalnetor.menu.ExpiredMenuDialog;
import app.zalnetor.menu.ItemMenuDialog;
import app.zalnetor.menu.ReserveMenuDialog;

import app.zalnetor.ZalneTorCallback;
import app.zalnetor.ZalneTorActivity;

import callback.SyncCompleteListener;

import app.asset.task2.AssetSyncTask;
import app.asset.task2.DownloadStatusTask;
import app.asset.task2.RequestAssetTask;

import util.IoUtils;

import java.io.File;
import java.util.Objects;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Base for the shelf screens. It holds the click listeners that adapters and menu dialogs pick up,
 * and sends an asset to open, download or sync. Several methods cast this to ZalneTorActivity,
 * so every subclass must be one or those calls throw ClassCastException.
 */
public abstract class BaseZalneTorActivity extends Activity implements ActivityStateHolder, ZalneTorView {
    public static final int DEFAULT_VALUE = 0;
    /**
     * startSync starts a new sync only while this is null, so a task held here blocks any further
     * sync from this activity.
     */
    public AssetSyncTask syncTask;
    public ItemMenuDialog menuDialog;
    public ExpiredMenuDialog expiredDialog;
    public ReserveMenuDialog reserveDialog;
    /**
     * Set in onDestroy and cleared in onResume, so it is true only between destruction and a later
     * resume.
     */
    public boolean destroyed;
    /**
     * Holds the task that onResume starts to reload a remembered item.
     */
    public AssetSyncTask openTask;
    /**
     * Nothing in this class assigns these listeners. Adapters copy them in their constructor and
     * dialogs copy them when shown, so each takes whatever value the field holds at that moment.
     */
    public AssetActionClickListener onMenuSelected;
    public AssetActionClickListener onShareClick;
    public AssetActionClickListener onDeleteClick;
    public AssetActionClickListener onRenewClick;
    public AssetActionClickListener onExpiredClick;
    public AssetActionClickListener onExpiredCancelClick;
    public AssetActionClickListener onReserveClick;
    public AssetActionClickListener onReadClick;
    public AssetActionClickListener onOpenClick;
    public AssetActionClickListener onRemoveClick;
    public AssetActionClickListener onDetailClick;
    public AssetActionClickListener onSortClick;
    public AssetActionClickListener onFilterClick;
    public AssetActionClickListener onDownloadClick;

    public abstract AssetListAdapter getAssetAdapter();

    public abstract int getScreenHeight();

    public abstract int getScreenWidth();

    public abstract void openEpubAsset(Asset asset, String path);

    public abstract void openNonEpubAsset(Asset asset, String path);

    public abstract void openVideoAsset(Asset asset, String path);

    public abstract void createDefaultTags();

    @Override
    public final boolean isActivityClosed() {
        return this.destroyed;
    }

    public final void showExpiredDialog(Asset asset) {
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        // Removing an earlier dialog with the same tag in the same transaction keeps only one
        // expired dialog on screen.
        Fragment findFragmentByTag = getFragmentManager().findFragmentByTag("EXPIRED_DIALOG_FRAGMENT");
        if (findFragmentByTag != null) {
            beginTransaction.remove(findFragmentByTag);
        }
        // Putting the transaction on the back stack lets Back undo it and remove the dialog.
        beginTransaction.addToBackStack(null);
        ExpiredMenuDialog expiredMenuDialog = new ExpiredMenuDialog(0);
        // These screen-size values are overwritten below by the dimension resources, so the
        // dialog's final size comes from the resources. getDimension returns pixels as a float,
        // and the cast drops the fraction.
        expiredMenuDialog.width = getScreenWidth();
        expiredMenuDialog.height = getScreenHeight();
        this.expiredDialog = expiredMenuDialog;
        expiredMenuDialog.asset = asset;
        int dimension = (int) getResources().getDimension(com.ralrelix.zalnetor.R.dimen.asset_box_expired_menu_width);
        int dimension2 = (int) getResources().getDimension(com.ralrelix.zalnetor.R.dimen.asset_box_expired_menu_height);
        expiredMenuDialog.width = dimension;
        expiredMenuDialog.height = dimension2;
        this.expiredDialog.positiveListener = this.onExpiredClick;
        this.expiredDialog.negativeListener = this.onExpiredCancelClick;
        beginTransaction.add(this.expiredDialog, "EXPIRED_DIALOG_FRAGMENT");
        // When the activity is finishing, the built transaction is dropped without a commit, so no
        // dialog appears.
        if (isFinishing()) {
            return;
        }
        beginTransaction.commit();
    }

    public final void showMenuDialog(Asset asset) {
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        Fragment findFragmentByTag = getFragmentManager().findFragmentByTag("MENU_DIALOG_FRAGMENT");
        if (findFragmentByTag != null) {
            beginTransaction.remove(findFragmentByTag);
        }
        beginTransaction.addToBackStack(null);
        // This cast requires the concrete activity to be a ZalneTorActivity, which supplies the
        // tag and course listeners.
        ZalneTorActivity shelfActivity = (ZalneTorActivity) this;
        ItemMenuDialog itemMenuDialog = new ItemMenuDialog();
        itemMenuDialog.tagClickListener = shelfActivity.tagClickListener;
        itemMenuDialog.ecourseClickListener = shelfActivity.ecourseClickListener;
        this.menuDialog = itemMenuDialog;
        // The dialog's slot names differ from the field names assigned to them, so each pairing
        // must be changed as a unit.
        this.menuDialog.deleteClickListener = this.onShareClick;
        this.menuDialog.returnClickListener = this.onDeleteClick;
        this.menuDialog.renewClickListener = this.onRenewClick;
        this.menuDialog.readClickListener = this.onMenuSelected;
        this.menuDialog.asset = asset;
        this.menuDialog.entrance = EntranceRegistry.getInstance().findById(asset.getVendor());
        // The tag option is shown only when the vendor equals "ralrelix" exactly.
        this.menuDialog.tagVisible = "ralrelix".equals(asset.getVendor());
        ItemMenuDialog itemMenuDialog2 = this.menuDialog;
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        // Unlike the expired and reserve dialogs, the item menu keeps the full screen size.
        itemMenuDialog2.menuWidth = screenWidth;
        itemMenuDialog2.menuHeight = screenHeight;
        beginTransaction.add(this.menuDialog, "MENU_DIALOG_FRAGMENT");
        if (isFinishing()) {
            return;
        }
        beginTransaction.commit();
    }

    public final void promptDownload(Asset asset, boolean download) {
        // Whether the first format is epub decides which format string to look for. The loop then
        // takes hasNewFile from the last format whose mimetype contains that string. For example,
        // with formats [epub, hasNewFile true] and [pdf, false] and an epub string, the result is
        // true.
        boolean contains = asset.getFormats().get(0).getMimetype().contains("epub+zip");
        String formatString = contains ? asset.getEpubFormatString() : asset.getNonepubFormatString();
        boolean hasNewFile = false;
        for (int i = 0; i < asset.getFormats().size(); i++) {
            Format format = asset.getFormats().get(i);
            if (format.getMimetype().contains(formatString)) {
                hasNewFile = format.isHasNewFile();
            }
        }
        // When a newer file exists, the user chooses: the positive button redownloads and the
        // negative button reads the current copy. The download flag is passed on so the listeners
        // can act on it. Otherwise the action runs at once.
        if (hasNewFile) {
            new AlertDialog.Builder(this, 0).setMessage(getString(R.string.asset_box_newfiles_msg))
                    .setPositiveButton(R.string.asset_box_newfiles_redownload, new LendClickListener(this, asset, formatString, download, contains))
                    .setNegativeButton(R.string.asset_box_newfiles_read, new ConfirmClickListener(this, download, asset)).show();
        } else if (download) {
            downloadAsset(asset);
        } else {
            openAsset(asset);
        }
    }

    public final void fetchCopies(Asset asset, AssetMeta.Copies copies) {
        // The task asks for copies using the vendor and type taken from the copies entry, and
        // DismissAction is told when the task finishes.
        RequestAssetTask requestAssetTask = new RequestAssetTask(this, asset, copies.getVendor(), copies.getRalrelixType());
        requestAssetTask.listeners.add(new DismissAction(this, requestAssetTask));
        // Running on the thread pool lets this request overlap with other tasks instead of waiting
        // in AsyncTask's serial queue.
        requestAssetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
    }

    public final void startSync(boolean drmOk) {
        // A sync starts only when the global syncFlag is clear and this activity has no sync task.
        if (!AppConfig.syncFlag && this.syncTask == null) {
            EntranceRegistry entranceRegistry = EntranceRegistry.getInstance();
            entranceRegistry.loadEntrances();
            // With no registered entrances there is nothing to sync, so no progress is shown and
            // no task is created.
            if (entranceRegistry.entries.size() == 0) {
                return;
            }
            // Default tags are created before the sync task starts.
            createDefaultTags();
            ZalneTorActivity shelfActivity = (ZalneTorActivity) this;
            shelfActivity.showProgress(getString(R.string.asset_box_syncing));
            this.syncTask = new AssetSyncTask(this);
            this.syncTask.drmOk = drmOk;
            // The completion listener gets the concrete activity, so it can act on the shown
            // progress when the sync ends.
            this.syncTask.callbacks.add(new SyncCompleteListener(shelfActivity, 0));
            this.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.destroyed = false;
        Objects.toString(this.openTask);
        // Reload the item at the remembered position, if one was set
        if (CommonUtils.NOT_SET != -1 && getAssetAdapter() != null && getAssetAdapter().getAsset(CommonUtils.NOT_SET) != null) {
            AssetBase item = getAssetAdapter().getAsset(CommonUtils.NOT_SET);
            // Clearing the position before starting the task makes each remembered item reload
            // only once, even if the activity resumes again.
            CommonUtils.NOT_SET = -1;
            if (item instanceof Asset) {
                Asset asset = (Asset) item;
                // Imported items are skipped, and only Asset instances with another status are
                // reloaded.
                if (asset.getStatus() != ReadableType.IMPORT) {
                    DrmContent drmContent = EntranceRegistry.getInstance().findById(asset.getVendor());
                    // The path has the form appFolderPath + drmKey / delegateUserId / S /, where S
                    // is what appendMimeSuffix returns for the id and first mimetype. For example,
                    // with "/books/", "lib" and "42" the result is "/books/lib/42/S/". The vendor
                    // must be registered, or drmContent is null.
                    String path = AppConfig.appFolderPath + drmContent.drmKey + File.separator + asset.getDelegateUserId() + File.separator + IoUtils.appendMimeSuffix(asset.getId(), asset.getFormats().get(0).getMimetype()) + File.separator;
                    this.openTask = new AssetSyncTask(asset, path);
                    this.openTask.callbacks.add(new DeferredAction(this, 1));
                    this.openTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }
    }

    /**
     * Any exception thrown while choosing, recording or opening is caught and printed, so a failed
     * open leaves the screen unchanged.
     */
    public final void openLocalAsset(Asset asset, DrmContent drmContent, String path) {
        String readableFormat;
        try {
            // Pick the format to open: "phej", then "hej", then "epub"
            if (asset.getNonepubDownloadStatus() == DownloadStatus.NOUSE || asset.getNonepubFormatString() == null || !asset.getNonepubFormatString().contains("phej")) {
                // A non-epub download whose format string lacks "phej" is chosen next. When
                // neither case applies, epub is chosen only if its status is not NOUSE. For
                // example, with non-epub NOUSE and epub downloaded, the result is "epub".
                if (asset.getNonepubDownloadStatus() != DownloadStatus.NOUSE && asset.getNonepubFormatString() != null && !asset.getNonepubFormatString().contains("phej")) {
                    readableFormat = "hej";
                } else {
                    readableFormat = asset.getEpubDownloadStatus() != DownloadStatus.NOUSE ? "epub" : null;
                }
            } else {
                readableFormat = "phej";
            }
            // Only whether a format was chosen matters from here on. The opener below is picked by
            // type and mimetype, not by readableFormat.
            if (readableFormat == null) {
                return;
            }
            String mimetype = asset.getFormats().get(0).getMimetype();
            // Free edition content skips the read-time update.
            if (!AppConfig.freeEdition.equals(drmContent.drmKey)) {
                // Record when this format was last opened
                SQLiteDatabase database = DatabaseProvider.getDatabase();
                // Creating the table when it is missing keeps the update from failing on a fresh
                // database.
                database.execSQL("create table if not exists AssetFormat(assetSerialId Integer not null, mimetype varchar(200) not null,size Integer default 0,downloadedItem Integer default 0, totalItemOrSize Integer default 0, isNewFile Integer default 0,lastReadTime long default 0,primary key(assetSerialId, mimetype, isNewFile),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                String[] whereArgs = {asset.getSerialId(), mimetype};
                ContentValues contentValues = new ContentValues();
                contentValues.put("lastReadTime", Long.valueOf(System.currentTimeMillis()));
                // The update matches on serial id and mimetype only, so every isNewFile row for
                // that pair gets the new time.
                database.update("AssetFormat", contentValues, "assetSerialId=? and mimetype=?", whereArgs);
            }
            // Video is checked before the mimetype, so a video never reaches the epub or non-epub
            // opener.
            if ("video".equals(asset.getType())) {
                openVideoAsset(asset, path);
                return;
            }
            if (mimetype.contains("epub+zip")) {
                openEpubAsset(asset, path);
            } else {
                openNonEpubAsset(asset, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showReserveDialog(ReserveAsset reserveAsset) {
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        Fragment findFragmentByTag = getFragmentManager().findFragmentByTag("RESERVE_DIALOG_FRAGMENT");
        if (findFragmentByTag != null) {
            beginTransaction.remove(findFragmentByTag);
        }
        beginTransaction.addToBackStack(null);
        // The reserve dialog uses the same sizing as the expired dialog and reads the expired
        // menu's width and height resources.
        ReserveMenuDialog reserveMenuDialog = new ReserveMenuDialog(0);
        reserveMenuDialog.width = getScreenWidth();
        reserveMenuDialog.height = getScreenHeight();
        this.reserveDialog = reserveMenuDialog;
        reserveMenuDialog.reserveAsset = reserveAsset;
        int dimension = (int) getResources().getDimension(com.ralrelix.zalnetor.R.dimen.asset_box_expired_menu_width);
        int dimension2 = (int) getResources().getDimension(com.ralrelix.zalnetor.R.dimen.asset_box_expired_menu_height);
        reserveMenuDialog.width = dimension;
        reserveMenuDialog.height = dimension2;
        this.reserveDialog.confirmListener = this.onReserveClick;
        beginTransaction.add(this.reserveDialog, "RESERVE_DIALOG_FRAGMENT");
        if (isFinishing()) {
            return;
        }
        beginTransaction.commit();
    }

    public void openAsset(Asset asset) {
        // The vendor must be registered with EntranceRegistry, or reading drmKey throws.
        DrmContent findById = EntranceRegistry.getInstance().findById(asset.getVendor());
        String path = AppConfig.appFolderPath + findById.drmKey + File.separator + asset.getDelegateUserId() + File.separator + IoUtils.appendMimeSuffix(asset.getId(), asset.getFormats().get(0).getMimetype()) + File.separator;
        // Video opens directly, whatever its download status.
        if ("video".equals(asset.getType())) {
            openLocalAsset(asset, findById, path);
            return;
        }
        boolean contains = asset.getFormats().get(0).getMimetype().contains("epub+zip");
        // Only the status of the format being opened counts: the epub status for epub content, the
        // non-epub status otherwise. A paused download is handled by ActionTask, which gets the
        // same path and DRM content, after DownloadStatusTask runs.
        if (contains && asset.getEpubDownloadStatus() == DownloadStatus.PAUSE_DOWNLOAD) {
            DownloadStatusTask downloadStatusTask = new DownloadStatusTask(asset);
            ActionTask actionTask = new ActionTask(this, path, asset, findById);
            downloadStatusTask.listeners.add(actionTask);
            // execute queues the task on AsyncTask's serial executor, unlike the thread-pool tasks
            // elsewhere in this class.
            downloadStatusTask.execute(new Void[0]);
            return;
        }
        if (!contains && asset.getNonepubDownloadStatus() == DownloadStatus.PAUSE_DOWNLOAD) {
            DownloadStatusTask downloadStatusTask2 = new DownloadStatusTask(asset);
            ActionTask actionTask2 = new ActionTask(this, path, asset, findById);
            downloadStatusTask2.listeners.add(actionTask2);
            downloadStatusTask2.execute(new Void[0]);
            return;
        }
        openLocalAsset(asset, findById, path);
    }

    public final void downloadAsset(Asset asset) {
        // An asset from an unregistered vendor is silently ignored.
        if (EntranceRegistry.getInstance().findById(asset.getVendor()) == null) {
            return;
        }
        DownloadStatusTask downloadStatusTask = new DownloadStatusTask(asset);
        // The callback receives both this activity and the task, so it can read the task's result
        // when notified.
        ZalneTorCallback zalneTorCallback = new ZalneTorCallback(this, downloadStatusTask);
        downloadStatusTask.listeners.add(zalneTorCallback);
        downloadStatusTask.execute(new Void[0]);
    }

    public final void refreshAssetItem(Asset asset) {
        for (int i = 0; i < getAssetAdapter().getItemCount(); i++) {
            // An item matches only when both the serial id and the first format's mimetype agree.
            // The loop stops at the first match.
            if (getAssetAdapter().getAsset(i).getSerialId().equals(asset.getSerialId())
                    && getAssetAdapter().getAsset(i).getFormats().get(0).getMimetype().equals(asset.getFormats().get(0).getMimetype())) {
                // Posting to the UI thread lets this be called from a worker thread, since the
                // item is refreshed there.
                runOnUiThread(new ItemRefreshRunnable(this, i, asset));
                break;
            }
        }
    }
}
