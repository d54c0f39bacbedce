/*
 * Coordinates the page download workers. It owns two SyncDatabase handles, creates the AssetFormat
 * table if needed, and keeps a shared listener list and a pool of four PageQueueWorker threads.
 * startDownloads sets running and fills the pool. Each worker locks this scheduler to claim its
 * next page from pageStore, first from the asset named by currentSerialId when that is set.
 * stopWorkers asks each worker to halt its current downloader, and allFinished reports whether
 * every worker's loop has exited.
 */
package app.download2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.storage.SyncDatabase;

import database.DatabaseProvider;

import java.util.ArrayList;
import java.util.Vector;

public final class DownloadScheduler {
    public static DownloadScheduler instance;
    public final FirebaseCrashlytics crashlytics;
    /**
     * When set, workers first take pages only from the asset with this serial id; a worker clears
     * it once that asset has no page it can claim.
     */
    public String currentSerialId;
    public final Vector listeners;
    public boolean running = false;
    public ArrayList workers;
    public final SyncDatabase pageStore;
    public final SyncDatabase itemStore;
    
    public DownloadScheduler() {
        this.pageStore = new SyncDatabase(8);
        this.itemStore = new SyncDatabase(4);
        // AssetFormat rows are keyed by asset, mime type and the isNewFile flag, and the cascading
        // foreign key deletes them along with their Asset row.
        DatabaseProvider.getInstance()
            .execSQL(
                "create table if not exists AssetFormat" +
                "(assetSerialId Integer not null, " +
                "mimetype varchar(200) not null," +
                "size Integer default 0," +
                "downloadedItem Integer default 0, " +
                "totalItemOrSize Integer default 0, " +
                "isNewFile Integer default 0," +
                "lastReadTime long default 0," +
                "primary key(assetSerialId, mimetype, isNewFile)," +
                "FOREIGN KEY(assetSerialId) REFERENCES " +
                "Asset(serialId) ON DELETE CASCADE);");
        this.listeners = new Vector();
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }
    
    public static synchronized DownloadScheduler getInstance() {
        if (instance == null) {
            instance = new DownloadScheduler();
        }
        return instance;
    }
    
    /**
     * Vector is already synchronized, but the explicit lock makes contains and add one step, so a
     * listener is never registered twice.
     */
    public final void addListener(DownloadListener listener) {
        if (listener == null) return;
        if (listeners != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }
    
    /**
     * This calls the worker's overridden interrupt, which only flags its current downloader to
     * stop; running stays true, so the workers go on claiming pages.
     */
    public final void stopWorkers() {
        if (workers != null) {
            for (PageQueueWorker w : (ArrayList<PageQueueWorker>) workers) {
                w.interrupt();
            }
        }
    }
    
    /**
     * Returns true when no pool has been created yet.
     */
    public final boolean allFinished() {
        if (workers != null) {
            for (PageQueueWorker w : (ArrayList<PageQueueWorker>) workers) {
                if (!w.finished) return false;
            }
        }
        return true;
    }
    
    public final void removeListener(DownloadListener listener) {
        if (listener == null) return;
        if (listeners != null) {
            synchronized (listeners) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }
    
    public final synchronized void startDownloads() {
        running = true;
        if (workers == null) {
            workers = new ArrayList();
            for (int i = 0; i < 4; i++) {
                workers.add(new PageQueueWorker(this));
            }
            for (int i = 0; i < workers.size(); i++) {
                ((PageQueueWorker) workers.get(i)).start();
            }
        } else {
            // Keep the workers that are still running, then refill to four
            for (int i = 0; i < 4; i++) {
                // Example: a pool of [A finished, B, C, D finished] becomes [B, C] after this
                // loop, and the next loop appends and starts two new workers.
                PageQueueWorker w = (PageQueueWorker) workers.remove(0);
                if (!w.finished) {
                    workers.add(w);
                }
            }
            for (int i = workers.size(); i < 4; i++) {
                PageQueueWorker w = new PageQueueWorker(this);
                w.start();
                workers.add(w);
            }
        }
    }
}
