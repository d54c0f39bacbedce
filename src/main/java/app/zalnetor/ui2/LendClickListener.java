/*
 * Dialog listener that, on click, removes the bound asset through a DeleteAssetTask and hands
 * follow-up work to a DeferredAction of kind 0. That action reads this listener's fields to
 * refresh, download again or open the asset.
 */
package app.zalnetor.ui2;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.asset.task2.DeleteAssetTask;

import com.ralrelix.domain.Asset;

import java.util.ArrayList;

public final class LendClickListener implements DialogInterface.OnClickListener {
    /**
     * Second lookup key DeferredAction uses when reloading the asset after the delete.
     */
    public final String serialId;
    public final boolean epub;
    public final BaseZalneTorActivity owner;
    public final Asset asset;
    public final boolean reserved;

    public LendClickListener(BaseZalneTorActivity owner, Asset asset, String serialId, boolean epub, boolean reserved) {
        super();
        this.owner = owner;
        this.asset = asset;
        this.serialId = serialId;
        this.epub = epub;
        this.reserved = reserved;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList items = new ArrayList();
        items.add(this.asset);
        DeleteAssetTask task = new DeleteAssetTask(items, this.owner, 0);
        DeferredAction action = new DeferredAction((Object)this, 0);
        task.listeners.add(action);
        // The shared thread pool lets this task run alongside other AsyncTasks instead of waiting
        // on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
