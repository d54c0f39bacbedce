/*
 * A background thread that runs an Android message loop served by a MessageHandler. Mode 0 gives
 * that handler work type 1, and any other mode gives work type 4. start() blocks until run() has
 * created the handler, using the started and waiting flags under the thread's own monitor, so
 * callers can post to handler as soon as start() returns. destroy() posts a message that makes the
 * handler quit the loop, then joins.
 */
package filebrowser;

import android.os.Handler;
import android.os.Looper;

public final class LooperThread extends Thread {
    /**
     * Null until run() creates it on this thread, and null again after destroy().
     */
    public Handler handler;
    /**
     * Both flags are only touched inside synchronized(this) and record which side of the start
     * handshake got there first.
     */
    public boolean started, waiting;
    public final int mode;

    public LooperThread(int mode) {
        super();
        this.mode = mode;
    }

    public void run() {
        switch (mode) {
            default: {
                Looper.prepare();
                setPriority(Thread.MAX_PRIORITY);
                handler = new MessageHandler(
                        Looper.myLooper(),
                        4
                );
                // If start() is already waiting, wake it; if run() got here first, set started so
                // start() skips the wait.
                synchronized (this) {
                    if (waiting)
                        notify();
                    else
                        started = true;
                }
                Looper.loop();
                break;
            }
            case 0: {
                Looper.prepare();
                setPriority(Thread.MAX_PRIORITY);
                handler = new MessageHandler(
                        Looper.myLooper(),
                        1
                );
                synchronized (this) {
                    if (waiting)
                        notify();
                    else
                        started = true;
                }
                Looper.loop();
                break;
            }
        }
    }

    public void start() {
        switch (mode) {
            default: {
                super.start();
                synchronized (this) {
                    try {
                        // Either run() already finished setup, so the flag is reset, or wait()
                        // releases the monitor until run() calls notify().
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
                break;
            }
            case 0: {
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
                break;
            }
        }
    }

    public void destroy() {
        switch (mode) {
            default: {
                synchronized (this) {
                    try {
                        ((MessageHandler) handler).sendEmptyMessage(100);
                        join();
                        handler = null;
                    } catch (InterruptedException ignored) {
                    }
                }
                break;
            }
            case 0: {
                synchronized (this) {
                    try {
                        ((MessageHandler) handler).sendEmptyMessage(100);
                        join();
                        handler = null;
                    } catch (InterruptedException ignored) {
                    }
                }
                break;
            }
        }
    }
}
