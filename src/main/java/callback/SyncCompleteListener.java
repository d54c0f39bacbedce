package callback;

import app.asset.task2.ChangeListener;
import app.zalnetor.ZalneTorActivity;

/**
 * Runs when a shelf task ends. Kind 0 ends a sync: the sync slot is freed and its progress
 * dialog closed. Every kind then reloads the shelf.
 */
public final class SyncCompleteListener implements ChangeListener {
    public final ZalneTorActivity activity;
    public final int kind;

    public SyncCompleteListener(ZalneTorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onChanged() {
        if (this.kind == 0) {
            this.activity.syncTask = null;
            this.activity.hideProgress();
        }
        this.activity.reloadAssets();
    }
}
