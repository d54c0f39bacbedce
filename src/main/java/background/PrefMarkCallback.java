/*
 * Callback that PrefsChangeListener attaches to a DownloadTask; when run, and only if the task's
 * downloaded flag is set, it writes 2 under the watched key through the owner's preferences, and
 * since the listener reacts only to 1 this write starts no new download.
 */
package background;

import app.login.DownloadTask;
import drm.rights.Callback;

public final class PrefMarkCallback implements Callback {
   public final PrefsChangeListener owner;
   public final DownloadTask task;
   public final String key;

   public PrefMarkCallback(PrefsChangeListener owner, DownloadTask task, String key) {
      this.owner = owner;
      this.task = task;
      this.key = key;
   }

   @Override
   public final void run() {
      if (this.task.downloaded) {
         this.owner.prefs.edit().putInt(this.key, 2).apply();
      }

   }
}
