/*
 * A thread whose mode fixes its run behaviour. Most modes run the thread's own work and then tell
 * the OpfParser singleton the thread has finished. Mode 10, set by the Runnable constructor, runs
 * the work at lowered priority. Mode 1, set by the name constructor, is a watchdog that fires
 * expired timeouts. The int constructor passes no Runnable, so super.run has nothing to run there.
 */
package app.reader;

import android.os.Process;

import app.reader.ui.OpfParser;
import app.timeout.PendingTimeout;
import app.timeout.TimeoutQueue;

import java.util.concurrent.locks.Lock;

public final class TimeoutThread extends Thread {
   public final int mode;

   public TimeoutThread(int mode) {
      this.mode = mode;
   }

   public TimeoutThread(Runnable runnable) {
      super(runnable);
      this.mode = 10;
   }

   public TimeoutThread(String name) {
      super(name);
      this.mode = 1;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         super.run();
         OpfParser.getInstance().onThreadFinished();
         return;
      case 1:
         // Watchdog loop: fires expired timeouts until the queue is empty.
         while(true) {
            try {
               Lock lock = PendingTimeout.lock;
               // The shared lock is held only while the next timeout is taken, and is released
               // before timedOut runs, so the callback does not hold it.
               lock.lock();

               PendingTimeout timeout;
               try {
                  timeout = TimeoutQueue.awaitTimeout();
                  // Getting back the head entry clears head and ends the thread.
                  if(timeout == PendingTimeout.head) {
                     PendingTimeout.head = null;
                     return;
                  }
               } finally {
                  lock.unlock();
               }

               // A null result just starts another loop pass.
               if(timeout != null) {
                  timeout.timedOut();
               }
            } catch (InterruptedException e) {
               ;
            }
         }
      case 2:
         super.run();
         OpfParser.getInstance().onThreadFinished();
         return;
      case 3:
         super.run();
         OpfParser.getInstance().onThreadFinished();
         return;
      case 4:
         super.run();
         OpfParser.getInstance().onThreadFinished();
         return;
      case 5:
         super.run();
         OpfParser.getInstance().onThreadFinished();
         return;
      case 6:
         super.run();
         OpfParser.getInstance().onThreadFinished();
         return;
      case 7:
         super.run();
         OpfParser.getInstance().onThreadFinished();
         return;
      case 8:
         super.run();
         OpfParser.getInstance().onThreadFinished();
         return;
      case 9:
         super.run();
         OpfParser.getInstance().onThreadFinished();
         return;
      case 10:
         // In Android, higher values mean lower priority; 9 is just above the background level of
         // 10.
         Process.setThreadPriority(9);
         super.run();
         return;
      default:
         super.run();
         OpfParser.getInstance().onThreadFinished();
      }
   }
}
