/*
 * Synchronizes assets with the content servers in one of two modes chosen by the constructor. Mode
 * 0 takes one Asset and a file path, held in the logger field, and asks the DRM agent whether that
 * file still allows display, storing the answer in drmOk. Mode 1 takes an Activity, held weakly,
 * and for every registered DRM entry fetches the using list, rewrites the local Asset,
 * ReserveAsset and Collect rows and removes or marks stale assets. In mode 1 the progress values 0
 * (offline) and -1 (an entry failed) become error dialogs. The ChangeListener callbacks run after
 * either mode, in mode 1 only while its Activity is still referenced.
 */
package app.asset.task2;

import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.BaseZalneTorActivity;
import ralrelix.asset.AssetClient;
import ralrelix.asset.LoginApi;
import database.DatabaseProvider;
import app.network.ConnectionMonitor;
import app.storage.SyncDatabase;
import util.IoUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.Collect;
import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DRMHelper;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.ReadableType;
import com.ralrelix.domain.ReserveAsset;
import com.ralrelix.domain.UserInfo;
import com.ralrelix.vo.AssetVO;
import com.jaltetix.drm.agent.domain.DRMActions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public final class AssetSyncTask extends AsyncTask {
    /**
     * 0 for the single-asset check and 1 for the full sync; doInBackground, onPostExecute and
     * onProgressUpdate all branch on it.
     */
    public final int mode;
    /**
     * An Asset in mode 0 and a WeakReference to the Activity in mode 1; each use casts it to match
     * the mode.
     */
    public final Object target;
    public final ArrayList callbacks = new ArrayList();
    /**
     * A String file path in mode 0 and the Crashlytics instance in mode 1.
     */
    public final Object logger;
    /**
     * The mode 1 constructor sets it true; in mode 0 it stays false unless checkNewDcf returns
     * true. In mode 1 it gates the offline dialog.
     */
    public boolean drmOk;
    public boolean done = false;

    /**
     * The unchecked generic cast lets saveAssets rethrow any Throwable without declaring it;
     * callers' catch blocks still see the original exception type.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        // Rethrows any throwable without declaring it
        throw (T) t;
    }


    // mode 0
    public AssetSyncTask(Asset asset, String logger) {
        super();
        this.mode = 0;
        this.target = asset;
        this.logger = logger;
        this.done = false;
    }

    /**
     * Uses the shared Crashlytics instance as the logger; the Activity is referenced weakly so a
     * long sync does not keep it alive.
     */
    public AssetSyncTask(BaseZalneTorActivity activity) {
        super();
        this.mode = 1;
        this.drmOk = true;
        this.done = false;
        this.target = new WeakReference(activity);
        this.logger = FirebaseCrashlytics.getInstance();
    }


    @Override
    public final Void doInBackground(Object[] objects) {
        if (mode != 0) {
            // The global sync flag is raised for the whole run and lowered on both normal exits.
            AppConfig.syncFlag = true;
            if (!ConnectionMonitor.getInstance().checkInternetAccess()) {
                // Progress 0 reaches onProgressUpdate, which shows the network error dialog
                // because drmOk is true in this mode.
                this.publishProgress(new Integer[]{Integer.valueOf(0)});
                AppConfig.syncFlag = false;
                return null;
            }
            boolean drmError = false;
            EntranceRegistry registry = EntranceRegistry.getInstance();
            List entries;
            // The registry lock and then the entries list lock are held for the whole loop, so
            // other code locking either waits until every entry is synced; the entrances are
            // reloaded first.
            synchronized (registry) {
                SyncDatabase db = new SyncDatabase(4);
                EntranceRegistry reg = EntranceRegistry.getInstance();
                reg.loadEntrances();
                entries = reg.entries;
                if (entries != null) {
                    synchronized (entries) {
                        Iterator iterator = entries.iterator();
                        while (iterator.hasNext()) {
                            DrmContent entry = (DrmContent) iterator.next();
                            UserInfo userInfo = entry.contentInfo;
                            String userId = userInfo.userId;
                            String vendor = entry.drmKey;
                            // Each entry has its own try block: an exception is logged, sets
                            // drmError and the loop moves on to the next entry.
                            try {
                                ((FirebaseCrashlytics) this.logger).log("[B] CV " + vendor);
                                new ArrayList();
                                // The "ralrelix" vendor has its using list flattened into one
                                // purchases list and saved with no reserves; the list starts
                                // empty, so the server is always asked.
                                if ("ralrelix".equals(vendor)) {
                                    List list = new ArrayList();
                                    if (list.size() == 0) {
                                        AssetClient client = new AssetClient(entry, 0);
                                        client.crashlytics = FirebaseCrashlytics.getInstance();
                                        list = purchases(client.getUsingList(), vendor);
                                    }
                                    int size = list.size();
                                    // Marking runs after purchases succeeds and before saveAssets,
                                    // so stale rows are flagged before the returned ones are
                                    // written back.
                                    db.markAssetsUnreadableExceptExpired(vendor, userId);
                                    saveAssets(userId, vendor, list, null, entry, null);
                                } else {
                                    AssetClient client = new AssetClient(entry, 0);
                                    client.crashlytics = FirebaseCrashlytics.getInstance();
                                    AssetVO[] usingData = client.getUsingList();
                                    // A null using list skips the whole update for this vendor,
                                    // leaving its stored assets and reserves as they were.
                                    if (usingData != null) {
                                        // Vendors other than the free edition and "ralrelix" expire
                                        // all assets first. After that, non-expired ones are
                                        // marked unreadable. Assets the server returns again are
                                        // set READABLE in saveAssets.
                                        if (!vendor.equals(AppConfig.freeEdition) && !vendor.equals("ralrelix")) {
                                            db.expireAssets(vendor, userId);
                                        }

                                        db.markAssetsUnreadableExceptExpired(vendor, userId);
                                        // The table is created here because the delete below runs
                                        // before saveAssets would create it; the reserves for this
                                        // user and vendor are then rebuilt from the groups.
                                        String createReserveTable = "create table if not exists ReserveAsset(serialId INTEGER, userId varchar(200) not null, vendor varchar(200) not null,uuid varchar(200) not null, brn varchar(200) not null, refId varchar(200) not null,type varchar(200),title varchar(200),coverUrl varchar(200),coverSizeW int,coverSizeH int,reserveDate long,email varchar(200),priority int,primary key(serialId));";
                                        org.sqlite.database.sqlite.SQLiteDatabase sqlDb = DatabaseProvider.getDatabase();
                                        sqlDb.execSQL(createReserveTable);
                                        sqlDb.delete("ReserveAsset", "userId=? and vendor=?", new String[]{entry.contentInfo.userId, entry.contentInfo.vendor});

                                        // Each group is saved with its own type, which saveAssets
                                        // writes onto every asset of that group.
                                        for (AssetVO group : usingData) {
                                            String groupType = group.getType();
                                            saveAssets(userId, vendor, group.getAssets(), group.getReserves(), entry, groupType);
                                        }
                                    }
                                }

                                // For the free edition and "ralrelix", assets that are not
                                // downloaded are removed from the database along with the files
                                // whose names match their id.
                                if (vendor.equals(AppConfig.freeEdition) || vendor.equals("ralrelix")) {
                                    List notDownloaded = db.findNotDownloadedAssets(entry.contentInfo);
                                    Iterator assetIterator = notDownloaded.iterator();
                                    while (assetIterator.hasNext()) {
                                        Asset asset = (Asset) assetIterator.next();
                                        db.deleteAsset(asset.getSerialId());
                                        // The folder is built from the app folder, vendor and
                                        // delegate user id, and the asset id is what
                                        // deleteMatching matches file names against.
                                        IoUtils.deleteMatching(AppConfig.appFolderPath + vendor + "/" + asset.getDelegateUserId() + "/", asset.getId());
                                    }
                                } else {
                                    // For the other vendors this marking call runs after their
                                    // groups have been saved.
                                    db.markAssetsUnreadable(vendor, userId);
                                }
                            } catch (Exception ex) {
                                ((FirebaseCrashlytics) this.logger).log("[B] v is " + vendor);
                                ((FirebaseCrashlytics) this.logger).recordException(ex);
                                ex.printStackTrace();
                                drmError = true;
                            }

                            // Collects are synced outside the per-entry try block, for every
                            // vendor except the free edition, even when the asset sync of that
                            // entry failed.
                            if (!entry.drmKey.equals(AppConfig.freeEdition)) {
                                LoginApi api = new LoginApi(entry);
                                Object[] collects = api.getCollects(entry.contentInfo.userId);
                                if (collects != null) {
                                    SyncDatabase cdb = new SyncDatabase(7);
                                    // Stored Collect rows for this vendor and user are deleted and
                                    // replaced by the server's list; a null list keeps the stored
                                    // rows.
                                    cdb.db.delete("Collect", "vendor=? and userId=?", new String[]{entry.drmKey, entry.contentInfo.userId});
                                    for (Collect collect : (Collect[]) collects) {
                                        cdb.insertCollect(collect);
                                    }
                                }
                            }
                        }
                        // Set only when the registry has an entry list; any number of failed
                        // entries is reported once, after the loop, as progress -1.
                        done = true;
                        if (drmError) {
                            this.publishProgress(new Integer[]{Integer.valueOf(-1)});
                        }
                    }
                }
            }
            // Also reached when the entries list is null, so the flag is lowered in that case too.
            AppConfig.syncFlag = false;
            return null;
        } else {
            Asset asset = (Asset) this.target;
            // Imported assets are not checked, and drmOk keeps its false default in this mode.
            if (asset.getStatus() == ReadableType.IMPORT) {
                this.done = true;
            } else {
                // When offline the check is skipped and drmOk stays false, but done is still set.
                if (ConnectionMonitor.getInstance().checkInternetAccess()) {
                    DrmContent authenticated = EntranceRegistry.getInstance().findById(asset.getVendor());
                    DRMHelper client = authenticated.drmHelper;
                    // Video assets always use the "hej" book type, whatever getBookType returns.
                    String bookType = Asset.getBookType(asset, false);
                    if ("video".equals(asset.getType())) {
                        bookType = "hej";
                    }
                    // Only the first format decides between the two format strings: a mimetype
                    // containing "epub+zip", such as application/epub+zip, picks
                    // getEpubFormatString, anything else the non-epub one.
                    Object fmt = asset.getFormats().get(0);
                    String format = ((Format) fmt).getMimetype();
                    String ext = format.contains("epub+zip") ? asset.getEpubFormatString() : asset.getNonepubFormatString();
                    // The path ends with a slash and joins the app folder, vendor, delegate user
                    // id and the id with the format's mime suffix.
                    String path = AppConfig.appFolderPath + asset.getVendor() + "/" + asset.getDelegateUserId() + "/" + IoUtils.appendMimeSuffix(asset.getId(), ext) + "/";
                    try {
                        client.installDcf(path);
                        String filePath = (String) this.logger;
                        int drmEnum = DRMActions.DISPLAY.getValue();
                        // The DISPLAY action is checked for the file path given to the
                        // constructor; an exception in either call leaves drmOk unchanged.
                        boolean result = client.agent.checkNewDcf(filePath, drmEnum, bookType);
                        this.drmOk = result;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                this.done = true;
            }
            return null;
        }
    }


    @Override
    public final void onPostExecute(Object o) {
        // Mode 0 notifies the callbacks without checking any Activity; mode 1 notifies them only
        // while the weak reference still holds the Activity.
        switch (mode) {
            case 0:
                Iterator iterator = this.callbacks.iterator();
                while (iterator.hasNext()) {
                    ((ChangeListener) iterator.next()).onChanged();
                }
                break;
            default:
                if (((WeakReference) this.target).get() != null) {
                    iterator = this.callbacks.iterator();
                    while (iterator.hasNext()) {
                        ((ChangeListener) iterator.next()).onChanged();
                    }
                }
        }
    }


    @Override
    public void onProgressUpdate(Object[] objects) {
        // Only mode 1 shows dialogs; mode 0 passes the values on to the base class.
        switch (mode) {
            case 1:
                Integer[] progress = (Integer[]) objects;
                Context context = (Context) ((WeakReference) target).get();
                if (context != null) {
                    Activity activity = (Activity) ((WeakReference) target).get();
                    // Dialogs are shown only while the Activity exists, is not finishing and is
                    // not closed.
                    if (!activity.isFinishing()) {
                        ActivityStateHolder stateHolder = ((ActivityStateHolder) ((WeakReference) target).get());
                        if (!stateHolder.isActivityClosed()) {
                            // Progress 0 means no internet access and -1 means at least one entry
                            // failed; any other value shows nothing.
                            if (progress[0].intValue() == 0 && this.drmOk) {
                                Context ctx = (Context) ((WeakReference) target).get();
                                ((BaseZalneTorActivity) ((WeakReference) target).get()).getClass();
                                new AlertDialog.Builder(ctx, 0).setTitle(((Context) ((WeakReference) target).get()).getResources().getText(R.string.common_error).toString()).setMessage(((Context) ((WeakReference) target).get()).getResources().getText(R.string.asset_box_syncing_error_network).toString()).setPositiveButton(R.string.common_confirm, null).show();
                            } else if (progress[0].intValue() == -1) {
                                Context ctx = (Context) ((WeakReference) target).get();
                                ((BaseZalneTorActivity) ((WeakReference) target).get()).getClass();
                                new AlertDialog.Builder(ctx, 0).setTitle(((Context) ((WeakReference) target).get()).getResources().getText(R.string.common_error).toString()).setMessage(((Context) ((WeakReference) target).get()).getResources().getText(R.string.asset_box_syncing_error_unknown).toString()).setPositiveButton(R.string.common_confirm, null).show();
                            }
                        }
                    }
                }
                break;
            default:
                super.onProgressUpdate(objects);
        }

    }

    /**
     * The purchases in a using list, which comes in groups by type as the borrowed books do: each asset takes its
     * group's type. A failed request (null) fails the entry before anything is marked or removed.
     */
    public static List purchases(AssetVO[] usingData, String vendor) {
        if (usingData == null) {
            throw new IllegalStateException("no using list for " + vendor);
        }
        List list = new ArrayList();
        for (AssetVO group : usingData) {
            // A group with null assets adds nothing, and a group with a null type leaves each
            // asset's own type in place.
            for (Asset purchase : group.getAssets() != null ? group.getAssets() : new ArrayList<Asset>()) {
                if (group.getType() != null) {
                    purchase.setType(group.getType());
                }
                list.add(purchase);
            }
        }
        return list;
    }

    /**
     * Builds the asset's folder path the same way as the mode 0 check and passes it to the
     * vendor's installDcf; any exception is printed and swallowed, so saveAssets carries on with
     * the next asset.
     */
    public static void deleteAssetFiles(Asset asset, DrmContent drm, String ext) {
        try {
            String dirPath = AppConfig.appFolderPath + drm.drmKey + "/" + asset.getDelegateUserId() + "/" + IoUtils.appendMimeSuffix(asset.getId(), ext) + "/";
            drm.drmHelper.installDcf(dirPath);
            asset.getTitle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Inserts unknown assets and updates known ones for one user and vendor, then inserts any
     * reserves. An asset counts as known when a joined Asset and AssetFormat row matches the user,
     * vendor and id; a failed query counts as unknown. A non-null groupType overrides each asset's
     * type, and null asset or reserve lists are skipped.
     */
    public static void saveAssets(String userId, String vendor, List assets, List reserves, DrmContent drm, String groupType) {
        try {
            SyncDatabase db = new SyncDatabase(4);
            org.sqlite.database.sqlite.SQLiteDatabase sqlDb = DatabaseProvider.getDatabase();
            String createReserve = "create table if not exists ReserveAsset(serialId INTEGER, userId varchar(200) not null, vendor varchar(200) not null,uuid varchar(200) not null, brn varchar(200) not null, refId varchar(200) not null,type varchar(200),title varchar(200),coverUrl varchar(200),coverSizeW int,coverSizeH int,reserveDate long,email varchar(200),priority int,primary key(serialId));";
            sqlDb.execSQL(createReserve);

            if (assets != null) {
                Iterator iter = assets.iterator();
                while (iter.hasNext()) {
                    Asset current = (Asset) iter.next();
                    String assetId = current.getId();
                    Cursor cursor = null;
                    Asset existing = null;
                    try {
                        cursor = db.db.query(
                                "Asset,AssetFormat",
                                null,
                                "Asset.userId=? and Asset.vendor=? and Asset.id=? and AssetFormat.assetSerialId = Asset.serialId",
                                new String[]{userId, vendor, assetId},
                                null,
                                null,
                                null
                        );
                        if (cursor.moveToFirst()) {
                            List parsed = db.assetsFromCursor(cursor);
                            existing = (Asset) parsed.get(0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        org.sqlite.database.sqlite.SQLiteDatabase.releaseMemory();
                    }

                    // User, vendor and group type are written onto the server object before it is
                    // stored, so the stored row carries the caller's values.
                    current.setUserId(userId);
                    current.setVendor(vendor);
                    if (groupType != null) {
                        current.setType(groupType);
                    }

                    // Expire at the end of that day
                    Date raw = new Date(current.getExpireDate() * 1000L);
                    Date adjusted = new Date(raw.getYear(), raw.getMonth(), raw.getDate(), 23, 59, 59);
                    current.setExpireDate(adjusted.getTime() / 1000L);

                    if (existing == null) {
                        db.insertAsset(current);
                    } else {
                        // update status
                        String uuid = current.getUuid();
                        String vendorKey = current.getVendor();
                        String status = String.valueOf(ReadableType.READABLE.value);
                        ContentValues values = new ContentValues();
                        values.put("status", status);
                        try {
                            // The row is matched by uuid, vendor and user rather than by id, so
                            // the status change reaches the existing row only if it has the
                            // server's uuid.
                            db.db.update("Asset", values, "uuid=? and vendor=? and userId=?", new String[]{uuid, vendorKey, userId});
                        } finally {
                            org.sqlite.database.sqlite.SQLiteDatabase.releaseMemory();
                        }

                        db.updateAsset(current.getUuid(), current.getVendor(), userId, current);

                        // When the expiry changed, deleteAssetFiles gets the format in use: for
                        // video the non-epub format unless its status is UN_DOWNLOAD; otherwise
                        // the epub format unless its status is NOUSE or UN_DOWNLOAD, else the
                        // non-epub format if that one is in use.
                        if (existing.getExpireDate() != current.getExpireDate()) {
                            if ("video".equals(existing.getType())) {
                                if (existing.getNonepubDownloadStatus() != DownloadStatus.UN_DOWNLOAD) {
                                    String ext = existing.getNonepubFormatString();
                                    deleteAssetFiles(existing, drm, ext);
                                }
                            } else if (existing.getEpubDownloadStatus() == DownloadStatus.NOUSE || existing.getEpubDownloadStatus() == DownloadStatus.UN_DOWNLOAD) {
                                if (existing.getNonepubDownloadStatus() != DownloadStatus.NOUSE && existing.getNonepubDownloadStatus() != DownloadStatus.UN_DOWNLOAD) {
                                    String ext = existing.getNonepubFormatString();
                                    deleteAssetFiles(existing, drm, ext);
                                }
                            } else {
                                String ext = existing.getEpubFormatString();
                                deleteAssetFiles(existing, drm, ext);
                            }
                        }

                        // Formats are keyed by mimetype, so of two formats with the same mimetype
                        // only the later size is kept.
                        HashMap mimeToSize = new HashMap();
                        Iterator formatsIter = current.getFormats().iterator();
                        while (formatsIter.hasNext()) {
                            Format f = (Format) formatsIter.next();
                            mimeToSize.put(f.getMimetype(), f.getSize());
                        }
                        HashMap selected = SyncDatabase.selectFormatsForDownload(mimeToSize);
                        // Formats are marked only when more than one is selected; each selected
                        // format first gets the existing serial id, and a failure on one does not
                        // stop the others.
                        if (selected.size() > 1) {
                            for (Object fmtObj : current.getFormats()) {
                                Format f = (Format) fmtObj;
                                if (selected.get(f.getMimetype()) == null) continue;
                                try {
                                    f.setAssetSerialId(existing.getSerialId());
                                    db.markFormatDownloaded(f);
                                } catch (Exception ex) {
                                    ex.toString();
                                }
                            }
                        }
                    }
                }
            }

            // Each reserve is inserted as a new row with the caller's user and vendor, and
            // failures are printed per reserve; serialId is left out, so SQLite assigns it as the
            // integer primary key.
            if (reserves != null) {
                Iterator iter = reserves.iterator();
                while (iter.hasNext()) {
                    ReserveAsset ra = (ReserveAsset) iter.next();
                    ra.setUserId(userId);
                    ra.setVendor(vendor);
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("userId", ra.getUserId());
                        cv.put("vendor", ra.getVendor());
                        cv.put("uuid", ra.getUuid());
                        cv.put("brn", ra.getId());
                        cv.put("refId", ra.getRefId());
                        cv.put("type", ra.getType());
                        cv.put("title", ra.getTitle());
                        cv.put("coverUrl", ra.getCoverUrl());
                        cv.put("coverSizeW", Integer.valueOf(ra.getCoverSizeW()));
                        cv.put("coverSizeH", Integer.valueOf(ra.getCoverSizeH()));
                        cv.put("reserveDate", Long.valueOf(ra.getReserveDate()));
                        cv.put("email", ra.getEmail());
                        cv.put("priority", Integer.valueOf(ra.getPriority()));
                        sqlDb.insert("ReserveAsset", null, cv);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Throwable t) {
            // Any Throwable, checked or not, leaves unchanged; in mode 1 the per-entry catch then
            // counts it as a failed entry when it is an Exception.
            throw rethrowUnchecked(t);
        }
    }
}
