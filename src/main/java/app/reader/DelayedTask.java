/*
 * A timer task whose mode picks the work. Mode 0 triggers the video reader's progress handler,
 * mode 1 starts a reader sync unless one is already running, and any other mode fetches
 * registration data through the DRM agent.
 */
package app.reader;

import com.jaltetix.drm.agent.DrmAgent;

import network.NetUtils;
import app.reader.ui.OpfParser;
import app.reader2.ReaderActivity;

import java.util.HashMap;
import java.util.Objects;
import java.util.TimerTask;

public final class DelayedTask extends TimerTask {
   public final int mode;
   public final Object target;

   public DelayedTask(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         ((VideoReaderActivity)this.target).progressHandler.sendEmptyMessage(0);
         break;
      case 1:
         ReaderActivity reader = (ReaderActivity)this.target;
         // Skipping while isSyncing is true keeps two syncs from starting on top of each other.
         if(!reader.isSyncing) {
            reader.startSync();
            return;
         }
         break;
      default:
         HashMap result = (new OpfParser(((DrmAgent)this.target).getDomain(), ((DrmAgent)this.target).getDeviceId(), 10)).fetchRegistration((DrmAgent)this.target);
         // A null registration result makes the agent send broadcast code 1001.
         if(result == null) {
            ((DrmAgent)this.target).sendBroadcastToNabi(1001);
         }

         Objects.toString(result);
         synchronized(NetUtils.class) {
         }
      }

   }
}
