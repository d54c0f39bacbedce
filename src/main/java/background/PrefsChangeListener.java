/*
 * Starts a download whenever a preference outside the excluded prefix changes to the int 1, then
 * lets PrefMarkCallback mark that key 2 once the task reports it downloaded.
 */
package background;

import util.StringUtils;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.login.DownloadTask;

import java.util.ArrayList;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
   public final SharedPreferences prefs;

   public PrefsChangeListener(SharedPreferences prefs) {
      this.prefs = prefs;
   }

   public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      com.bumptech.glide.e_2.c(181, "");
      com.bumptech.glide.e_2.c(-45, "");
      if(!key.startsWith(com.bumptech.glide.e_2.c(91, ""))) {
          // A missing key reads as 0 and is ignored; a key holding a non-int value makes getInt
          // throw ClassCastException.
          if(prefs.getInt(key,0) == 1) {
              String refKey = StringUtils.join("", 4, new StringBuilder(), key);
              // Read from the field prefs rather than the argument, under a key derived from key;
              // null when absent.
              String ref = this.prefs.getString(refKey, null);

              DownloadTask task = new DownloadTask();
              task.downloaded = false;
              task.ref = ref;
              task.listeners = new ArrayList<>();
              task.listeners.add(new PrefMarkCallback(this, task, key));

              task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
          }
      }
   }
}
