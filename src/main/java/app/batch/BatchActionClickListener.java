/*
 * Starts an asynchronous batch task on the item list it was built with when a dialog button is
 * clicked, ignoring which button it was. The mode picks the task class: mode 0 runs
 * AssetDeleteTask with a BatchProgressListener flagged true, and every other mode runs
 * DeleteAssetTask with one flagged false. Both tasks run on the AsyncTask thread pool.
 */
package app.batch;

import android.content.DialogInterface;
import android.os.AsyncTask;

import progress.BatchProgressListener;
import app.asset.task2.DeleteAssetTask;
import app.asset.task.AssetDeleteTask;

import com.ralrelix.zalnetor.batch.BatchActivity;

import java.util.ArrayList;
import java.util.List;

public final class BatchActionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final List items;
    public final BatchActivity activity;


    public BatchActionClickListener(BatchActivity activity, ArrayList items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                ArrayList assets = (ArrayList) items;
                AssetDeleteTask deleteTask = new AssetDeleteTask(assets, activity, 0);
                // The listener is added before executeOnExecutor, so it is already in the task's
                // list when the task starts.
                deleteTask.listeners.add(new BatchProgressListener(activity, true));
                //noinspection unchecked
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            }

            // default shares this branch with case 1, so any mode other than 0 ends up here.
            default:
            case 1: {
                ArrayList assets = (ArrayList) items;
                DeleteAssetTask deleteTask = new DeleteAssetTask(activity, assets);
                deleteTask.listeners.add(new BatchProgressListener(activity, false));
                //noinspection unchecked
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }
}
