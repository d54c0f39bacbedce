/*
 * Removes the downloaded data of a list of assets on a background thread. It first stops the
 * download scheduler and waits until all its workers finish. Then, for each asset, it clears the
 * format's downloaded flag and deletes the asset's page rows. It also marks the matching download
 * status as not downloaded, clears the EPUB pagination tables for EPUB assets, and deletes files
 * under the asset's folder. Downloads are restarted at the end. onPreExecute shows a deleting
 * message; onPostExecute hides it, optionally shows a success alert and notifies the listeners.
 */
package app.asset.task2;

import database.DatabaseProvider;
import app.download2.DownloadScheduler;
import app.storage.SyncDatabase;
import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.ZalneTorView;
import util.IoUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public final class DeleteAssetTask extends AsyncTask<Void, Float, Void> {

    public final List<Asset> assets;
    public final SyncDatabase statusStore;
    public final SyncDatabase pageStore;
    public final SyncDatabase formatStore;
    public final WeakReference<Context> contextRef;

    /**
     * The three-argument constructor sets this to false, so that caller's deletion finishes
     * without the success dialog.
     */
    public boolean showSuccessAlert = true;

    public final ArrayList<ChangeListener> listeners = new ArrayList<>();

    public DeleteAssetTask(ArrayList<Asset> Assets, Context context, int num) {
        this.contextRef = new WeakReference<>(context);
        this.assets = Assets;
        // The three stores are created here and used only from doInBackground.
        this.statusStore = new SyncDatabase(4);
        this.pageStore = new SyncDatabase(8);
        this.formatStore = new SyncDatabase(5);
        this.showSuccessAlert = false;
    }

    public DeleteAssetTask(Context context, ArrayList<Asset> Assets) {
        this.contextRef = new WeakReference<>(context);
        this.assets = Assets;
        this.statusStore = new SyncDatabase(4);
        this.pageStore = new SyncDatabase(8);
        this.formatStore = new SyncDatabase(5);
    }

    /**
     * The context must be an ZalneTorView, and it must still be alive when the task starts.
     */
    @Override
    public final void onPreExecute() {
        ((ZalneTorView) contextRef.get()).showMessage(contextRef.get().getString(R.string.common_wait), contextRef.get().getString(R.string.deleting) + "...");
    }

    @Override
    public final Void doInBackground(Void... params) {

        // Stop the running downloads and wait for them to finish before files are removed.
        DownloadScheduler.getInstance().running = false;
        DownloadScheduler.getInstance().stopWorkers();
        // Polls every 500 ms with no time limit. An interrupt is printed and the polling
        // continues, so the loop ends only when the scheduler reports every worker finished.
        while (!DownloadScheduler.getInstance().allFinished()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

        for (int i = 0, size = assets.size(); i < size; i++) {
            Asset asset = assets.get(i);
            // Only the first format's mimetype decides which branch runs and which folder is
            // targeted, so every asset needs at least one format.
            String formatStr = asset.getFormats().get(0).getMimetype();
            ContentValues values = new ContentValues();
            values.put("downloadedItem", 0);
            // Resets downloadedItem to 0 for the row matching this asset's serial id and that
            // mimetype.
            formatStore.db.update("AssetFormat", values, "assetSerialId=? and mimetype=?", new String[]{asset.getSerialId(), formatStr});
            // A mimetype such as "application/epub+zip" takes the EPUB branch; any other takes the
            // non-EPUB branch.
            if (formatStr.contains("epub+zip")) {
                try {
                    // The isEpub argument "1" limits the delete to EPUB page rows; the other
                    // branch passes "0".
                    pageStore.db.delete("DPage", "userId=? and assetId=? and vendor=? and isEpub=?",
                            new String[]{asset.getUserId(), asset.getId(), asset.getVendor(), "1"});
                } finally {
                    // Runs in finally so memory is released even when the delete throws. The
                    // exception still propagates and ends the loop before downloads restart.
                    SQLiteDatabase.releaseMemory();
                }
                asset.setEpubDownloadStatus(DownloadStatus.UN_DOWNLOAD);
                statusStore.updateAssetColumn(asset.getSerialId(), "downloadEpubStatus", String.valueOf(DownloadStatus.UN_DOWNLOAD.value));
                SQLiteDatabase database = DatabaseProvider.getDatabase();
                // Creating the table when it is absent lets the following delete run on a database
                // that has never held pagination data.
                database.execSQL("create table if not exists EpubExPagenation(assetSerialId Integer not null, itemId varchar(100) not null,screenWidth int default 0,screenHeight int default 0,pageCount int default 0,fontSize int default 0,fontName varchar(100) default 'default',syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '"
                        + AccountStatus.ACTIVE
                        + "',primary key(assetSerialId,itemId,screenWidth,screenHeight,fontSize,fontName),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                database.delete("EpubExPagenation", "assetSerialId=?", new String[]{asset.getSerialId()});
                SQLiteDatabase ncxDatabase = DatabaseProvider.getDatabase();
                // Same approach for the small NCX table, which is keyed by asset serial id as
                // well.
                ncxDatabase.execSQL("create table if not exists EpubExSmallNcx(assetSerialId Integer not null, itemId varchar(100) not null,smallNcx varchar(100) not null,screenWidth int default 0,screenHeight int default 0,fontSize int default 0,pageNumber int default 0,fontName varchar(100) default 'default',primary key(assetSerialId,itemId,smallNcx,screenWidth,screenHeight,fontSize,fontName),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                ncxDatabase.delete("EpubExSmallNcx", "assetSerialId=?", new String[]{asset.getSerialId()});
            } else {
                try {
                    pageStore.db.delete("DPage", "userId=? and assetId=? and vendor=? and isEpub=?",
                            new String[]{asset.getUserId(), asset.getId(), asset.getVendor(), "0"});
                } finally {
                    SQLiteDatabase.releaseMemory();
                }
                asset.setNonepubDownloadStatus(DownloadStatus.UN_DOWNLOAD);
                statusStore.updateAssetColumn(asset.getSerialId(), "downloadHejStatus", String.valueOf(DownloadStatus.UN_DOWNLOAD.value));
            }


            // With vendor "v1" and delegate user "u7", the folder becomes appFolderPath + "v1/u7/"
            // followed by the asset id with its mime suffix.
            String subFolder = asset.getVendor() + "/" + asset.getDelegateUserId() + "/";
            String assetFolder = IoUtils.appendMimeSuffix(asset.getId(), formatStr);

            File deleteFolder = new File(AppConfig.appFolderPath + subFolder + assetFolder);
            if (deleteFolder.exists()) {
                // Cleans two levels only. Top-level files are deleted except .nomedia. Inside each
                // subfolder, entries whose path contains Cover or .nomedia are kept, directories
                // are removed recursively and files are deleted. The subfolders themselves stay.
                File[] files = deleteFolder.listFiles();

                if (files != null) {
                    for (int j = 0; j < files.length; j++) {
                        if (files[j].getPath().contains(".nomedia")) {
                            continue;
                        }
                        if (files[j].isDirectory()) {
                            File[] allFiles = files[j].listFiles();
                            if (allFiles != null) {
                                // Covers and .nomedia markers inside sub-folders are kept.
                                for(int k = 0; k < allFiles.length; k++){
                                    if(allFiles[k].getPath().contains("Cover") || allFiles[k].getPath().contains(".nomedia")){
                                        continue;
                                    }
                                    if (allFiles[k].isDirectory()) {
                                        IoUtils.deleteRecursively(allFiles[k]);
                                    }else{
                                        allFiles[k].delete();
                                    }
                                }
                            }
                        } else {
                            files[j].delete();
                        }
                    }
                }
            }
            // A directory that still holds a kept file or subfolder is not removed, and the result
            // is ignored, so the folder can remain.
            deleteFolder.delete();
        }

        // Reached only after every asset is processed; an exception earlier in the loop leaves the
        // scheduler stopped.
        DownloadScheduler.getInstance().startDownloads();
        return null;
    }

    @Override
    public final void onPostExecute(Void voidParam) {
        // A missing or closing activity returns early, skipping the progress hide, the alert and
        // the listeners.
        if (contextRef.get() == null || ((Activity) contextRef.get()).isFinishing() || ((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
            return;
        }
        ((ZalneTorView) contextRef.get()).hideProgress();
        if (showSuccessAlert) {
            new AlertDialog.Builder(contextRef.get(), 0)
                    .setTitle(R.string.common_alert)
                    .setMessage(R.string.delete_successfully)
                    .setPositiveButton(R.string.common_confirm, null)
                    .show();
        }
        for (ChangeListener l : listeners) {
            l.onChanged();
        }
    }
}
