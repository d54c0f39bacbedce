/*
 * Deletes a batch of assets. For each one it removes the database record by serial id and passes
 * the asset's folder and id to IoUtils.deleteMatching. It then shows a success dialog and notifies
 * the ChangeListeners. The constructor first creates the DPage and AssetFormat tables if absent,
 * with foreign keys to Asset.serialId declared ON DELETE CASCADE. Where SQLite foreign key
 * enforcement is on, removing an Asset row therefore also removes its dependent rows. Mode 0 and
 * other modes differ only in which R class supplies the dialog strings and in the dialog theme
 * argument.
 */
package app.asset.task;

import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.ZalneTorView;
import app.asset.task2.ChangeListener;
import app.storage.SyncDatabase;
import util.IoUtils;
import database.DatabaseProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AssetDeleteTask extends AsyncTask<Void, Void, Void> {

    /**
     * The caller's list itself, not a copy. Changes made to it before doInBackground runs change
     * what gets deleted.
     */
    public final List<Asset> assets;
    public final SyncDatabase assetDao;
    /**
     * Must refer to an Activity that also implements ZalneTorView and ActivityStateHolder, because
     * the callbacks cast it to all three.
     */
    public final WeakReference<Context> contextRef;
    public final ArrayList<ChangeListener> listeners = new ArrayList<>();

    /**
     * 1 and every other value build the object the same way. For the later callbacks, 0 uses the
     * app R strings and any other value uses the assetboxbasic R strings.
     */
    public final int mode;

    /**
     * The schema SQL runs on the calling thread. CREATE TABLE IF NOT EXISTS makes repeated
     * construction harmless.
     */
    public AssetDeleteTask(final ArrayList<Asset> assets, final Context ctx, final int mode) {
        super();
        this.mode = mode;
        switch (mode) {
            case 1:
                contextRef = new WeakReference<>(ctx);
                this.assets = assets;
                assetDao = new SyncDatabase(4);
                // DPage rows point to their asset through assetSerialId (varchar).
                DatabaseProvider.getDatabase().execSQL("create table if not exists DPage(userId varchar(200)," +
                        "vendor varchar(200)," +
                        "assetId varchar(100), " +
                        "assetSeq int(100), " +
                        "pageId varchar(100), " +
                        "pageSeq int(100)," +
                        "dPageType varchar(200)," +
                        "mediaType varchar(200)," +
                        "assetSerialId varchar(200), " +
                        "isEpub int(100) default 0, " +
                        "requestCount int(100) default 0, FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                // The primary key includes isNewFile, so one asset and mimetype can have two rows,
                // one for each isNewFile value.
                DatabaseProvider.getDatabase().execSQL("create table if not exists AssetFormat(assetSerialId Integer not null, " +
                        "mimetype varchar(200) not null," +
                        "size Integer default 0," +
                        "downloadedItem Integer default 0, " +
                        "totalItemOrSize Integer default 0, " +
                        "isNewFile Integer default 0," +
                        "lastReadTime long default 0," +
                        "primary key(assetSerialId, mimetype, isNewFile),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
            // Mode 0 also lands here; this branch is identical to case 1.
            default:
                contextRef = new WeakReference<>(ctx);
                this.assets = assets;
                assetDao = new SyncDatabase(4);
                DatabaseProvider.getDatabase().execSQL("create table if not exists DPage(userId varchar(200)," +
                        "vendor varchar(200)," +
                        "assetId varchar(100), " +
                        "assetSeq int(100), " +
                        "pageId varchar(100), " +
                        "pageSeq int(100)," +
                        "dPageType varchar(200)," +
                        "mediaType varchar(200)," +
                        "assetSerialId varchar(200), " +
                        "isEpub int(100) default 0, " +
                        "requestCount int(100) default 0, FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                DatabaseProvider.getDatabase().execSQL("create table if not exists AssetFormat(assetSerialId Integer not null, " +
                        "mimetype varchar(200) not null," +
                        "size Integer default 0," +
                        "downloadedItem Integer default 0, " +
                        "totalItemOrSize Integer default 0, " +
                        "isNewFile Integer default 0," +
                        "lastReadTime long default 0," +
                        "primary key(assetSerialId, mimetype, isNewFile),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                break;
        }
    }

    @Override
    public final Void doInBackground(final Void[] params) {
        switch (mode) {
            case 0:
                // The size is read once. Each asset gets its database row removed first and then
                // its files.
                int size = assets.size();
                for (int i = 0; i < size; i++) {
                    AssetBase a = assets.get(i);
                    String serialId = a.getSerialId();
                    assetDao.deleteAsset(serialId);
                    // Folder example: appFolderPath "/data/x/", vendor "v1" and delegate user "u9"
                    // give "/data/x/v1/u9/", searched for the asset's id.
                    IoUtils.deleteMatching(AppConfig.appFolderPath + a.getVendor() + "/"
                            + a.getDelegateUserId() + "/", a.getId());
                }
                break;
            default:
                int size1 = assets.size();
                for (int i = 0; i < size1; i++) {
                    AssetBase a = assets.get(i);
                    String serialId = a.getSerialId();
                    assetDao.deleteAsset(serialId);
                    IoUtils.deleteMatching(AppConfig.appFolderPath + a.getVendor() + "/"
                            + a.getDelegateUserId() + "/", a.getId());
                }
                break;
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Void result) {
        switch (mode) {
            case 0:
                if (contextRef.get() == null || ((Activity) contextRef.get()).isFinishing()
                        || ((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
                    // if activity be destroyed.
                    return;
                }

                ((ZalneTorView) contextRef.get()).hideProgress();
                Context ctx = contextRef.get();
                // doInBackground reports no per-asset outcome, so this success dialog is shown
                // whenever the activity is still alive.
                new AlertDialog.Builder(ctx).setTitle(R.string.common_alert)
                        .setMessage(R.string.delete_successfully)
                        .setPositiveButton(R.string.common_confirm, null).show();
                for (final ChangeListener l : listeners) {
                    l.onChanged();
                }
                break;
            default:
                if (contextRef.get() == null || ((Activity) contextRef.get()).isFinishing()
                        || ((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
                    return;
                }

                ((ZalneTorView) contextRef.get()).hideProgress();
                Context ctx1 = contextRef.get();
                // Theme argument 0 makes the builder use the activity's default alert dialog
                // theme.
                new AlertDialog.Builder(ctx1, 0)
                        .setTitle(com.ralrelix.assetboxbasic.R.string.common_alert)
                        .setMessage(com.ralrelix.assetboxbasic.R.string.delete_successfully)
                        .setPositiveButton(com.ralrelix.assetboxbasic.R.string.common_confirm, null).show();
                // Same listener notification as mode 0, written with an explicit iterator.
                Iterator<ChangeListener> it = listeners.iterator();
                while (it.hasNext()) {
                    ChangeListener l = (ChangeListener) it.next();
                    l.onChanged();
                }
                break;
        }
    }

    /**
     * Runs on the UI thread before the deletions, and needs the context to be alive and a
     * ZalneTorView.
     */
    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 0:
                ((ZalneTorView) contextRef.get()).showMessage(
                        contextRef.get().getString(R.string.common_wait),
                        contextRef.get().getString(R.string.deleting)
                                + "...");
                break;
            default:
                ((ZalneTorView) contextRef.get()).showMessage(
                        contextRef.get().getString(com.ralrelix.assetboxbasic.R.string.common_wait),
                        contextRef.get().getString(com.ralrelix.assetboxbasic.R.string.deleting)
                                + "...");
                break;
        }
    }
}
