package app.sync;

import android.os.AsyncTask;

import app.asset.task2.ReserveTask;
import app.reader2.SyncToolbarAction;
import app.sync.page.SyncAction;
import app.sync.page.SyncRecord;

import background.SyncTask;

import com.ralrelix.domain.Asset;

import com.ralrelix.cloud.FreehandSData;

import java.util.ArrayList;

import request.EncryptedRequest;

import tw.edu.fenveza.reader.NlpiApplication;

/**
 * The state of the reader's cloud sync, shared by the sync tasks, the reader and the conflict
 * popup. A pen-mark pull puts the cloud pages that clash with local edits in records (the
 * conflict popup shows them and the user picks per page) and every other cloud page in
 * conflicts (taken as they are). dataChanged tells that a pull wrote local rows.
 */
public final class SyncManager {
    public static SyncManager instance;

    public final ArrayList<FreehandSData> records = new ArrayList<>();
    public final ArrayList<FreehandSData> conflicts = new ArrayList<>();
    public boolean dataChanged;
    public SyncRecord syncRecord;
    public boolean syncing;
    public boolean cancelled;
    public EncryptedRequest request;
    public ReserveTask task;
    public SyncToolbarAction primaryAction;
    public SyncToolbarAction secondaryAction;
    public SyncAction lastAction;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Ends a run still going and forgets what the last run changed, before a new run; the run and
     * the uploads after it reach the cloud service of the settings (NlpiApplication.cloudConfig).
     */
    public void reset() {
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }
        this.dataChanged = false;
        NlpiApplication.CloudConfig cloud = NlpiApplication.cloudConfig;
        this.request = new EncryptedRequest(cloud.cloudService, cloud.cloudAppId, cloud.cloudApiKey, 14);
    }

    /**
     * Uploads the book's local sync data, as much as lastAction calls for (after a conflict only
     * the pen marks or the bookmarks), then tells secondaryAction.
     */
    public void persist(Asset asset) {
        SyncTask upload = new SyncTask();
        upload.action = lastAction;
        upload.target = request;
        upload.userInfo = request;
        upload.extra = asset;
        upload.callback = secondaryAction;
        upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Stops the running sync when the reader closes during it. */
    public void stop() {
        this.cancelled = true;
        if (this.task != null) {
            this.task.cancel(true);
        }
        this.syncing = false;
    }
}
