/*
 * Receives a broadcast, copies five string extras read under keys from d_2.k into a mode-0
 * SyncTask, and runs it on the thread pool so the log post happens off the main thread.
 */
package background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public final class TaskLaunchReceiver extends BroadcastReceiver {
   public final void onReceive(Context context, Intent intent) {
      String assetIdKey = com.bumptech.glide.d_2.k(5, "");
      // The intent must carry an extras bundle, since getExtras() returns null otherwise; a
      // missing individual key yields null, which SyncTask writes as a JSON null.
      String assetId = intent.getExtras().getString(assetIdKey);
      String userIdKey = com.bumptech.glide.d_2.k(192, "");
      String userId = intent.getExtras().getString(userIdKey);
      String unitKey = com.bumptech.glide.d_2.k(-39, "");
      String unit = intent.getExtras().getString(unitKey);
      String bookTypeKey = com.bumptech.glide.d_2.k(-14, "");
      String bookType = intent.getExtras().getString(bookTypeKey);
      String logTypeKey = com.bumptech.glide.d_2.k(3, "");
      String logType = intent.getExtras().getString(logTypeKey);
      SyncTask task = new SyncTask(assetId, userId, unit, bookType, logType);
      Void[] params = new Void[0];
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
   }
}
