/*
 * Reacts to a finished task by writing the isNewFile flag of an asset's first format, in memory
 * and in the AssetFormat table, then refreshing that asset's list item. Kind 0 follows the delete
 * started by LendClickListener: it clears the flag, reloads the asset, then downloads it again
 * when the epub flag is set and the vendor is registered, or opens it otherwise. Other kinds
 * follow the owner's open task and set the flag only when that task is done with drmOk true. Both
 * paths create the AssetFormat table if absent before updating it.
 */
package app.zalnetor.ui2;

import android.content.ContentValues;

import app.zalnetor.ZalneTorCallback;
import database.DatabaseProvider;
import app.storage.SyncDatabase;
import app.asset.task2.AssetDownloadTask;
import app.asset.task2.ChangeListener;
import app.asset.task2.AssetSyncTask;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Runs after a task reports a change. Kind 0 expects target to be a LendClickListener, and any
 * other kind expects an BaseZalneTorActivity; a wrong pairing fails with ClassCastException.
 */
public final class DeferredAction implements ChangeListener {
    /**
     * 0 selects the lend-dialog path; any other value selects the open-task path.
     */
    public final int kind;
    public final Object target;

    public DeferredAction(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged() {
        switch (this.kind) {
            case 0: {
                // target is the lend dialog listener: clear the new-file flag, then open or download the asset
                SyncDatabase syncDatabase = new SyncDatabase(4);
                // Filled below with the asset serial id and mimetype to pick the AssetFormat rows
                // of the first format.
                String[] whereArgs = new String[2];
                LendClickListener listener = (LendClickListener) this.target;
                ((Format) listener.asset.getFormats().get(0)).setHasNewFile(false);
                SQLiteDatabase db = DatabaseProvider.getDatabase();
                // Creating the table first keeps the update from failing on a database where
                // AssetFormat does not exist yet.
                db.execSQL("create table if not exists AssetFormat(assetSerialId Integer not null, mimetype varchar(200) not null,size Integer default 0,downloadedItem Integer default 0, totalItemOrSize Integer default 0, isNewFile Integer default 0,lastReadTime long default 0,primary key(assetSerialId, mimetype, isNewFile),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                AssetBase base = listener.asset;
                Format format = (Format) base.getFormats().get(0);
                ContentValues values = new ContentValues();
                // Stored as 1 or 0 from the in-memory flag set just above.
                values.put("isNewFile", Integer.valueOf(format.isHasNewFile() ? 1 : 0));
                whereArgs[0] = format.getAssetSerialId();
                whereArgs[1] = format.getMimetype();
                // Rows are matched on asset id and mimetype only, not on isNewFile.
                db.update("AssetFormat", values, "assetSerialId=? and mimetype=?", whereArgs);
                // The lend listener's serialId is the second lookup key, so the refreshed item
                // reflects the row just written.
                Asset asset = syncDatabase.findAsset(base.getSerialId(), listener.serialId);
                BaseZalneTorActivity owner = listener.owner;
                owner.refreshAssetItem(asset);
                // The epub flag from the dialog decides between downloading again and opening the
                // reloaded asset.
                if (listener.epub) {
                    DrmContent content = EntranceRegistry.getInstance().findById(base.getVendor());
                    // With no registered vendor entry the epub path ends after the refresh.
                    if (content != null) {
                        Asset lendAsset = listener.asset;
                        String bookType = Asset.getBookType(lendAsset, true);
                        BaseZalneTorActivity activity = listener.owner;
                        boolean reserved = listener.reserved;
                        // Downloads the listener's own asset object, not the one reloaded above,
                        // with the reserved flag passed for both boolean arguments.
                        AssetDownloadTask task = new AssetDownloadTask(lendAsset, activity, reserved, reserved, content, bookType);
                        ZalneTorCallback callback = new ZalneTorCallback(task, owner);
                        task.callbacks.add(callback);
                        task.execute(new Void[0]);
                    }
                } else {
                    owner.openAsset(asset);
                }
                return;
            }
            default: {
                // target is the activity: mark the opened asset as having a new file
                BaseZalneTorActivity activity = (BaseZalneTorActivity) this.target;
                AssetSyncTask openTask = activity.openTask;
                // Nothing is written unless the owner's openTask is set and both its done and
                // drmOk flags are true.
                if (openTask.done && openTask.drmOk) {
                    SyncDatabase syncDatabase = new SyncDatabase(4);
                    String[] whereArgs = new String[2];
                    // The open task's target is cast to Asset; any other object fails here.
                    Asset asset = (Asset) activity.openTask.target;
                    ((Format) asset.getFormats().get(0)).setHasNewFile(true);
                    SQLiteDatabase db = DatabaseProvider.getDatabase();
                    db.execSQL("create table if not exists AssetFormat(assetSerialId Integer not null, mimetype varchar(200) not null,size Integer default 0,downloadedItem Integer default 0, totalItemOrSize Integer default 0, isNewFile Integer default 0,lastReadTime long default 0,primary key(assetSerialId, mimetype, isNewFile),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                    Format format = (Format) asset.getFormats().get(0);
                    ContentValues values = new ContentValues();
                    values.put("isNewFile", Integer.valueOf(format.isHasNewFile() ? 1 : 0));
                    whereArgs[0] = format.getAssetSerialId();
                    whereArgs[1] = format.getMimetype();
                    db.update("AssetFormat", values, "assetSerialId=? and mimetype=?", whereArgs);
                    // The lookup key is the asset's epub or non-epub format string, chosen by
                    // whether the first format's mimetype contains epub+zip.
                    String formatString = ((Format) asset.getFormats().get(0)).getMimetype().contains("epub+zip")
                            ? asset.getEpubFormatString() : asset.getNonepubFormatString();
                    activity.refreshAssetItem(syncDatabase.findAsset(asset.getSerialId(), formatString));
                }
                return;
            }
        }
    }
}
