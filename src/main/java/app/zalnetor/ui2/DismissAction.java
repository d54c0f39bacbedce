/*
 * Listener that restarts sync on the owner, passing true, when the asset request task reports a
 * change with downloadSucceeded set; otherwise it does nothing.
 */
package app.zalnetor.ui2;

import app.asset.task2.ChangeListener;
import app.asset.task2.RequestAssetTask;

public final class DismissAction implements ChangeListener {
    public final BaseZalneTorActivity owner;
    public final RequestAssetTask state;

    public DismissAction(BaseZalneTorActivity owner, RequestAssetTask state) {
        super();
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void onChanged() {
        if (this.state.downloadSucceeded) {
            this.owner.startSync(true);
        }
    }
}
