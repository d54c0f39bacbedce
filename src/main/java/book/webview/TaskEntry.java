/*
 * Pairs an activity with the SignedUrlTask whose result it should show. The activity is held
 * weakly, so a pending task does not keep it alive.
 */
package book.webview;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class TaskEntry {
    public final WeakReference activityRef;
    public final SignedUrlTask task;

    public TaskEntry(Activity activity, SignedUrlTask task) {
        this.activityRef = new WeakReference(activity);
        this.task = task;
    }
}
