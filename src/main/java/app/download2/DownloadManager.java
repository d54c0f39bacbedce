/*
 * Keeps one shared list of pending content descriptors and a pool of PageFetchThread workers that
 * drain it. startWorkers, holding the lock on pending, marks the manager running, drops workers
 * that have exited and starts new ones until the pool holds threadCount threads. Workers read
 * running and pending directly and post their results through mainHandler onto the main thread.
 */
package app.download2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class DownloadManager {
    public static DownloadManager instance;
    public boolean running = false;
    public final Handler mainHandler;
    public final ArrayList pending;
    public final ArrayList completed;
    public final ArrayList workers;
    
    /**
     * Pool size is the processor count clamped to 2..4, so a 1-core device gets 2 threads and an
     * 8-core device gets 4.
     */
    public static final int threadCount = Math.max(2,
            Math.min(4, Runtime.getRuntime().availableProcessors()));
    
    public DownloadManager() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pending = new ArrayList();
        this.completed = new ArrayList();
        this.workers = new ArrayList();

        Runtime.getRuntime().availableProcessors();
    }
    
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }
    
    public final void startWorkers() {
        synchronized (this.pending) {
            if (!this.pending.isEmpty()) {
                this.running = true;
                
                // Clean up dead threads
                for (int i = this.workers.size() - 1; i >= 0; i--) {
                    if (!((PageFetchThread) this.workers.get(i)).isAlive()) {
                        this.workers.remove(i);
                    }
                }
                
                // Create missing threads for current batch
                int neededThreads = threadCount - this.workers.size();
                // The loop stops early once pending is empty, so no thread is started without work
                // to take.
                for (int i = 0; i < neededThreads && !this.pending.isEmpty(); i++) {
                    PageFetchThread worker = new PageFetchThread(this);
                    this.workers.add(worker);
                    worker.start();
                    this.workers.size();
                }
            }
        }
    }
}
