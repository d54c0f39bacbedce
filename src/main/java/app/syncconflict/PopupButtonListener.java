/*
 * Click handler for the sync-conflict popup's two buttons. Index 0 only dismisses the popup. Any
 * other index first checks that every row in the adapter's selected array has a nonzero choice; if
 * one is missing, it shows a centered toast and keeps the popup open. Once all rows are chosen, it
 * dismisses the popup and starts a network check task on the thread pool. That task carries a sync
 * worker listener that receives the reader activity, the task and the choice array.
 */
package app.syncconflict;

import com.ralrelix.assetreader.R;
import app.download.NetworkCheckTask;
import app.reader2.ReaderActivity;
import app.reader2.SyncWorker;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;


public final class PopupButtonListener implements View.OnClickListener {
    public final int index;
    public final SyncConflictPopup popup;

    public PopupButtonListener(SyncConflictPopup popup, int index) {
        this.index = index;
        this.popup = popup;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                this.popup.dismiss();
                return;
            default:
                int[] selected = this.popup.adapter.selected;
                int i=0;
                // every conflicting page needs a choice before syncing
                while(true) {
                    // An empty selected array skips the check entirely, so confirming goes
                    // straight to syncing.
                    if (i >= selected.length) {
                        break;
                    } else if (selected[i] == 0) {
                        Toast toast = Toast.makeText(this.popup.context, this.popup.context.getString(R.string.cloud_sync_conflict_no_select), Toast.LENGTH_SHORT);
                        // Gravity 17 is Gravity.CENTER, so the toast appears mid-screen.
                        toast.setGravity(17, 0, 0);
                        toast.show();
                        return;
                    } else {
                        i++;
                    }
                }
                this.popup.dismiss();
                // The popup's context must be a ReaderActivity; this cast sits outside the try, so
                // any other context throws here.
                ReaderActivity activity = (ReaderActivity) this.popup.context;
                try {
                    NetworkCheckTask task = new NetworkCheckTask();
                    task.listeners.add(new SyncWorker(activity, task, selected));
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                } catch (Exception ex) {
                    // A failure creating or starting the task is only logged, and the popup is
                    // already dismissed by then.
                    ex.printStackTrace();
                    return;
                }
        }
    }
}
