/*
 * Worker thread for DownloadScheduler that repeatedly claims one DPage row from the scheduler's
 * pageStore and hands it to an AssetDownloader. Claiming happens under the scheduler's lock. Pages
 * held by other workers are excluded, and pages of the asset named by currentSerialId come first,
 * then pages with DOWNLOADING status, then WAIT_DOWNLOAD pages, whose asset is then marked in
 * itemStore. On a timeout, TLS, unknown-host or number-format failure, the page is moved to the
 * end of its asset's page order, the thread sleeps ten seconds and the loop continues; any other
 * exception ends the thread.
 */
package app.download2;

import android.content.ContentValues;
import android.database.Cursor;

import app.storage.SyncDatabase;

import com.ralrelix.domain.DPage;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.ResourceType;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import org.sqlite.database.sqlite.SQLiteDatabase;

public final class PageQueueWorker extends Thread {
    public final DownloadScheduler manager;
    /**
     * Kept so interrupt can reach the downloader for the page in progress; a new one is made for
     * every page.
     */
    public AssetDownloader currentDownloader;
    /**
     * Other workers read this while picking pages, so that none of them takes the same pageId.
     */
    public DPage currentItem;
    /**
     * Set only when run returns; DownloadScheduler.allFinished and startDownloads read it.
     */
    public boolean finished = false;
    
    public PageQueueWorker(DownloadScheduler mgr) {
        this.manager = mgr;
    }
    
    /**
     * Sends a Crashlytics report with the page's user, asset and vendor and the exception message;
     * nothing is sent when no page is held.
     */
    public final void reportError(Exception e) {
        if (currentItem != null) {
            manager.crashlytics.recordException(
                new Exception("[B] downloader error: userId="
                    + currentItem.userId + "&assetId="
                    + currentItem.assetId + "&vendor="
                    + currentItem.vendor + "&message="
                    + e.getMessage())
            );
        }
    }
    
    /**
     * Thread.interrupt is not called, so a sleeping or blocked thread is not woken; this only sets
     * the current downloader's running flag to false.
     */
    @Override
    public final void interrupt() {
        if (currentDownloader != null) {
            currentDownloader.running = false;
        }
    }
    
    @Override
    public final void run() {
        getId();
        android.os.Process.setThreadPriority(19);
        
        // The loop checks manager.running on each pass, but the worker also leaves when no page
        // can be claimed or on an unexpected exception.
        while (manager.running) {
            // Cleared before taking the lock, so the other workers' exclusion lists stop counting
            // this worker's previous page.
            currentItem = null;
            // Holding the scheduler's lock from reading activeIds to setting currentItem keeps two
            // workers from picking the same page.
            synchronized (manager) {
                SyncDatabase db = manager.pageStore;
                // Pages already taken by other workers are skipped
                ArrayList activeIds = new ArrayList();
                for (PageQueueWorker w : (ArrayList<PageQueueWorker>) manager.workers) {
                    if (w != null && w.currentItem != null) {
                        activeIds.add(w.currentItem.pageId);
                    }
                }
                
                DPage item = null;
                String serial = manager.currentSerialId;
                
                if (serial != null) {
                    String[] cols = new String[]{
                        "DPage.userId",
                        "DPage.vendor",
                        "DPage.assetId",
                        "DPage.pageId",
                        "DPage.dPageType",
                        "DPage.mediaType",
                        "DPage.assetSerialId",
                        "DPage.assetSeq",
                        "DPage.isEpub",
                        "DPage.requestCount"
                    };
                    String[] args = new String[]{serial};
                    // Selects pages of the chosen asset with at most three requests, in asset
                    // order and then page order; the first one not held by another worker is
                    // taken.
                    Cursor c = db.db.query(
                        "DPage,Asset",
                        cols,
                        "Asset.serialId=? and Asset.serialId = DPage.assetSerialId and requestCount <= 3",
                        args, null, null,
                        "assetSeq asc,pageSeq asc");
                    
                    if (c.moveToFirst()) {
                        for (int i = 0; i < c.getCount(); i++) {
                            // Column 4 is dPageType; its text is matched against ResourceType
                            // values, and rt stays null when nothing matches.
                            String typeVal = c.getString(4);
                            ResourceType rt = null;
                            for (ResourceType t : ResourceType.values()) {
                                if (t.value.equals(typeVal)) {
                                    rt = t;
                                    break;
                                }
                            }
                            DPage page = SyncDatabase.pageFromCursor(c, rt);
                            if (!activeIds.contains(page.pageId)) {
                                item = page;
                                break;
                            }
                            c.moveToNext();
                        }
                    } else {
                        Thread.currentThread().getName();
                    }
                    c.close();
                    // When this asset has no free page left, the preference is dropped so later
                    // passes fall through to the general queues.
                    if (item == null) {
                        manager.currentSerialId = null;
                    }
                }
                
                // The DOWNLOADING queue is checked only when no asset preference remains, so pages
                // already in progress come before WAIT_DOWNLOAD pages.
                if (manager.currentSerialId == null && item == null) {
                    item = db.nextPendingDPage(String.valueOf(DownloadStatus.DOWNLOADING.value), activeIds);
                }
                
                // Taking a WAIT_DOWNLOAD page also sets the asset's downloadEpubStatus or
                // downloadHejStatus column to 1 in itemStore, depending on isEpub.
                if (item == null) {
                    item = db.nextPendingDPage(String.valueOf(DownloadStatus.WAIT_DOWNLOAD.value), activeIds);
                    if (item != null) {
                        String col = item.isEpub
                            ? "downloadEpubStatus"
                            : "downloadHejStatus";
                        manager.itemStore.updateAssetColumn(
                            item.assetSerialId, col,
                            "1");
                    }
                }
                currentItem = item;
            }

            // An empty queue ends this thread; a later startDownloads call replaces finished
            // workers.
            if (currentItem == null) {
                break;
            }

            try {
                currentDownloader = new AssetDownloader();
                // The downloader gets the scheduler's listener Vector itself, not a copy, so
                // listeners added later are seen too.
                if (manager.listeners != null) {
                    currentDownloader.listeners = manager.listeners;
                }

                currentDownloader.download(currentItem);
                // Cleared only on success, because the handlers below still need the page for the
                // database update and the report.
                currentItem = null;
            } catch (SocketTimeoutException e) {
                DPage cur = currentItem;
                if (cur != null) {
                    SyncDatabase db = manager.pageStore;
                    try {
                        int count = 0;
                        Cursor c = db.db.query(
                            "DPage",
                            new String[]{"pageSeq"},
                            "userId=? and vendor=? and assetId=? and dPageType=?",
                            new String[]{
                                cur.userId,
                                cur.vendor,
                                cur.assetId,
                                ResourceType.PAGE.value
                            },
                            null, null,
                            "pageSeq desc"
                        );
                        if (c.moveToFirst()) {
                            count = c.getInt(0) + 1;
                        }
                        c.close();
                        ContentValues cv = new ContentValues();
                        cv.put("pageSeq", String.valueOf(count));
                        // The update matches this page by user, asset, page id, vendor, mediaType
                        // and dPageType.
                        db.db.update("DPage", cv,
                            "userId=? and assetId=? and pageId=? and vendor=? and mediaType=? and dPageType=?",
                            new String[]{
                                cur.userId, cur.assetId,
                                cur.pageId, cur.vendor,
                                cur.mediaType, cur.dPageType.value
                            });
                    } catch (Exception ex) {
                        // A failed reorder is ignored, and the page keeps its old position.
                        ex.getMessage();
                    } finally {
                        SQLiteDatabase.releaseMemory();
                    }
                    try {
                        // The ten-second pause delays this worker's next claim; the worker's
                        // interrupt override does not cut it short.
                        Thread.sleep(10000L);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                // Reported after the pause, while currentItem still names the failed page.
                reportError(e);
            } catch (SSLException e) {
                DPage cur = currentItem;
                if (cur != null) {
                    SyncDatabase db = manager.pageStore;
                    try {
                        int count = 0;
                        Cursor c = db.db.query(
                            "DPage",
                            new String[]{"pageSeq"},
                            "userId=? and vendor=? and assetId=? and dPageType=?",
                            new String[]{
                                cur.userId,
                                cur.vendor,
                                cur.assetId,
                                ResourceType.PAGE.value
                            },
                            null, null,
                            "pageSeq desc"
                        );
                        if (c.moveToFirst()) {
                            count = c.getInt(0) + 1;
                        }
                        c.close();
                        ContentValues cv = new ContentValues();
                        cv.put("pageSeq", String.valueOf(count));
                        db.db.update("DPage", cv,
                            "userId=? and assetId=? and pageId=? and vendor=? and mediaType=? and dPageType=?",
                            new String[]{
                                cur.userId, cur.assetId,
                                cur.pageId, cur.vendor,
                                cur.mediaType, cur.dPageType.value
                            });
                    } catch (Exception ex) {
                        ex.getMessage();
                    } finally {
                        SQLiteDatabase.releaseMemory();
                    }
                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                reportError(e);
            } catch (UnknownHostException e) {
                DPage cur = currentItem;
                if (cur != null) {
                    SyncDatabase db = manager.pageStore;
                    try {
                        int count = 0;
                        Cursor c = db.db.query(
                            "DPage",
                            new String[]{"pageSeq"},
                            "userId=? and vendor=? and assetId=? and dPageType=?",
                            new String[]{
                                cur.userId,
                                cur.vendor,
                                cur.assetId,
                                ResourceType.PAGE.value
                            },
                            null, null,
                            "pageSeq desc"
                        );
                        if (c.moveToFirst()) {
                            count = c.getInt(0) + 1;
                        }
                        c.close();
                        ContentValues cv = new ContentValues();
                        cv.put("pageSeq", String.valueOf(count));
                        db.db.update("DPage", cv,
                            "userId=? and assetId=? and pageId=? and vendor=? and mediaType=? and dPageType=?",
                            new String[]{
                                cur.userId, cur.assetId,
                                cur.pageId, cur.vendor,
                                cur.mediaType, cur.dPageType.value
                            });
                    } catch (Exception ex) {
                        ex.getMessage();
                    } finally {
                        SQLiteDatabase.releaseMemory();
                    }
                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                reportError(e);
            } catch (NumberFormatException ex) {
                DPage cur = currentItem;
                if (cur != null) {
                    SyncDatabase db = manager.pageStore;
                    try {
                        int count = 0;
                        Cursor c = db.db.query(
                            "DPage",
                            new String[]{"pageSeq"},
                            "userId=? and vendor=? and assetId=? and dPageType=?",
                            new String[]{
                                cur.userId,
                                cur.vendor,
                                cur.assetId,
                                ResourceType.PAGE.value
                            },
                            null, null,
                            "pageSeq desc"
                        );
                        if (c.moveToFirst()) {
                            count = c.getInt(0) + 1;
                        }
                        c.close();
                        ContentValues cv = new ContentValues();
                        cv.put("pageSeq", String.valueOf(count));
                        db.db.update("DPage", cv,
                            "userId=? and assetId=? and pageId=? and vendor=? and mediaType=? and dPageType=?",
                            new String[]{
                                cur.userId, cur.assetId,
                                cur.pageId, cur.vendor,
                                cur.mediaType, cur.dPageType.value
                            });
                    } catch (Exception ex2) {
                        ex2.getMessage();
                    } finally {
                        SQLiteDatabase.releaseMemory();
                    }
                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                reportError(ex);
            } catch (IOException e) {
                e.printStackTrace();
                reportError(e);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                reportError(e);
                break;
            }
        }
        // Reached on every exit from the loop, whether by break or because running was cleared.
        finished = true;
    }
}
