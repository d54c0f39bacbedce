/*
 * Click listener for CollectionMenuDialog. Mode 0 closes the dialog. Any other mode starts a
 * background CollectTask for the dialog's asset, and ActionCallback then deletes the local Collect
 * row and closes the dialog if the task succeeds.
 */
package app.zalnetor.menu;

import android.os.AsyncTask;
import android.view.View;

import app.asset.task.CollectTask;

/**
 * このクラスのインスタンスはダイアログを閉じるリスナと
 * お気に入り解除リスナとして使用されている
 */
public final class DismissOrCollectListener implements View.OnClickListener {
    public final int mode;
    public final CollectionMenuDialog owner;

    public DismissOrCollectListener(CollectionMenuDialog dialog, int mode) {
        this.mode = mode;
        this.owner = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                owner.dismiss();
                break;

            default: {
                // Does nothing until the dialog has both an asset and an entrance.
                if (owner.asset != null && owner.entrance != null) {
                    CollectTask task = new CollectTask(owner.getActivity(), this.owner.entrance, this.owner.asset.getUuid(), 1);

                    ActionCallback callback = new ActionCallback(this, task, 0x0);
                    // The callback is registered before the task starts, so it is already in place
                    // when the task completes.
                    task.listeners.add(callback);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

            }
            break;
        }
    }
}
