/*
 * Changes the download state of one asset on a background thread, with mode fixed by the
 * constructor used. Mode 0 writes a paused status to the asset and the status store, interrupts
 * every scheduler worker and restarts the scheduler. Mode 1 writes a waiting or downloading
 * status, creates the page table if needed, and resets the request count on the asset's page rows
 * to zero before restarting the scheduler. onPostExecute notifies the listeners in the same way
 * for both modes.
 */
package app.asset.task2;

import database.DatabaseProvider;
import app.download2.DownloadScheduler;
import app.download2.PageQueueWorker;
import app.storage.SyncDatabase;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;

import java.util.ArrayList;

import org.sqlite.database.sqlite.SQLiteDatabase;

// Mode 0 pauses the asset's download, mode 1 queues it again.
public final class DownloadStatusTask extends AsyncTask<Void, Float, Void> {

    public Asset asset;
    public SyncDatabase statusStore;

    public ArrayList<ChangeListener> listeners;
    /**
     * 0 from the no-argument constructor and 1 from the Asset constructor; no other value runs any
     * work.
     */
    public final int mode;

    public DownloadStatusTask() {
        mode = 0;
    }

    public DownloadStatusTask(Asset asset) {

        this.asset = asset;
        this.statusStore = new SyncDatabase(4);
        this.mode = 1;
        this.listeners = new ArrayList<>();
    }

    private void reservedStepOne() {

    }

    private void reservedStepTwo() {

    }

    @Override
    public final void onPreExecute() {
        // Nothing to prepare in either mode.
    }

    @Override
    public final Void doInBackground(Void... params) {

        switch (mode) {
            case 0:
                // The first format's mimetype chooses the column: downloadEpubStatus for
                // "epub+zip" types and downloadHejStatus for others.
                String s = asset.getFormats().get(0).getMimetype();
                if (s.contains("epub+zip")) {
                    asset.setEpubDownloadStatus(DownloadStatus.PAUSE_DOWNLOAD);
                    statusStore.updateAssetColumn(asset.getSerialId(), "downloadEpubStatus", String.valueOf(DownloadStatus.PAUSE_DOWNLOAD.value));
                } else {
                    asset.setNonepubDownloadStatus(DownloadStatus.PAUSE_DOWNLOAD);
                    statusStore.updateAssetColumn(asset.getSerialId(), "downloadHejStatus", String.valueOf(DownloadStatus.PAUSE_DOWNLOAD.value));
                }

                // The worker list can be null when the scheduler has no workers. Each worker
                // present is interrupted so that it stops on the paused state before the scheduler
                // starts again.
                ArrayList<PageQueueWorker> workers = DownloadScheduler.getInstance().workers;
                if (workers != null) {
                    for (PageQueueWorker pageQueueWorker : workers) {
                        pageQueueWorker.interrupt();
                    }

                }

                // Restarting lets the other queued assets continue after the pause.
                DownloadScheduler.getInstance().startDownloads();
                break;
            case 1:
                DownloadStatus status;
                // Any non-null result, even an empty one, gives WAIT_DOWNLOAD; only null gives
                // DOWNLOADING.
                if (statusStore.findDownloadedSerialIds() != null) {
                    status = DownloadStatus.WAIT_DOWNLOAD;
                } else {
                    status = DownloadStatus.DOWNLOADING;
                }
                String mimetype = asset.getFormats().get(0).getMimetype();
                if (mimetype.contains("epub+zip")) {
                    asset.setEpubDownloadStatus(status);
                    statusStore.updateAssetColumn(asset.getSerialId(), "downloadEpubStatus", String.valueOf(status.value));
                } else {
                    asset.setNonepubDownloadStatus(status);
                    statusStore.updateAssetColumn(asset.getSerialId(), "downloadHejStatus", String.valueOf(status.value));
                }

                // Created if missing so the update below has a table to work on. Its rows are
                // removed along with their Asset row through the cascade.
                String sqlCreateDpageOnDeleteCascade =
                        "create table if not exists DPage(userId varchar(200),vendor varchar(200),assetId varchar(100), assetSeq int(100), pageId varchar(100), pageSeq int(100)," +
                                "dPageType varchar(200),mediaType varchar(200),assetSerialId varchar(200), isEpub int(100) default 0, requestCount int(100) default 0, FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);";
                SQLiteDatabase database = DatabaseProvider.getDatabase();
                database.execSQL(sqlCreateDpageOnDeleteCascade);

                ContentValues cv;
                String userId = asset.getUserId();
                String assetId = asset.getId();
                String vendor = asset.getVendor();

                // Page requests of this asset start counting from zero again.
                try {
                    cv = new ContentValues();
                    cv.put("requestCount", "0");
                    // Rows match on user, asset id, vendor and a mediaType equal to the whole
                    // mimetype, such as "application/epub+zip".
                    database.update("DPage", cv, "userId=? and assetId=? and vendor=? and mediaType=?", new String[]{userId, assetId, vendor, mimetype});
                } catch (Exception sql) {
                    sql.getMessage();
                } finally {
                    SQLiteDatabase.releaseMemory();
                }

                DownloadScheduler.getInstance().startDownloads();
                break;
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void voidParam) {

        // Both modes notify listeners identically, so listeners re-read the asset state
        // themselves.
        switch (mode) {
            case 0:
                for (ChangeListener l : listeners) {
                    l.onChanged();
                }
                break;

            case 1:
                for (ChangeListener l : listeners) {
                    l.onChanged();
                }
                break;
        }
    }
}
