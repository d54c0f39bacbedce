/*
 * Handles the close and collect taps of ItemMenuDialog. Action 0 dismisses the dialog, and any
 * other action starts a CollectTask for the asset's uuid on the thread pool, with an
 * ActionCallback attached. When the dialog has no entrance, the collect tap does nothing.
 */
package app.zalnetor.menu;

import android.os.AsyncTask;
import android.view.View;

import app.asset.task.CollectTask;

public final class ItemMenuClickListener implements View.OnClickListener {
    public final int action;
    public final ItemMenuDialog owner;

    @Override
    public final void onClick(View v) {
        if (this.action == 0) {
            this.owner.dismiss();
            return;
        }
        ItemMenuDialog dialog = this.owner;
        if (dialog.entrance != null) {
            CollectTask task = new CollectTask(dialog.getActivity(), dialog.entrance, dialog.asset.getUuid(), 0);
            ActionCallback callback = new ActionCallback(dialog, task, 1);
            task.listeners.add(callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public ItemMenuClickListener(ItemMenuDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }
}
