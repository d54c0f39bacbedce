/*
 * Thread that hosts a message loop for a MediaHandler bound to itself. start() waits until run()
 * has created the handler, using the same started/waiting handshake as LooperThread, and destroy()
 * posts message 100 and then joins.
 */
package filebrowser;

import android.os.Looper;

import app.reader.MediaHandler;

public final class ThumbnailLooperThread extends Thread {
    public MediaHandler handler;
    public boolean started, waiting;
    public ThumbViewHolder pendingItem;

    public void run() {
        Looper.prepare();
        setPriority(Thread.MAX_PRIORITY);
        handler = new MediaHandler(this, Looper.myLooper(), 1);
        synchronized (this) {
            if (waiting)
                notify();
            else
                started = true;
        }
        Looper.loop();
    }

    public void start() {
        super.start();
        synchronized (this) {
            try {
                if (started)
                    started = false;
                else {
                    waiting = true;
                    wait();
                    waiting = false;
                }
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * The method is synchronized on this thread, the lock ThumbLoadTask holds while posting; join
     * blocks until run() returns, which happens only when Looper.loop() ends.
     */
    public synchronized void destroy() {
        try {
            handler.sendEmptyMessage(100);
            join();
            handler = null;
        }
        catch (InterruptedException ignored) { }
    }
}
