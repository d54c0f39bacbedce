/*
 * Reacts to a change reported by the borrow task that borrowCopy starts. It asks the activity to
 * sync only when AppConfig.debugFlag is set, then always dismisses the collection dialog.
 */
package app.zalnetor.menu;

import app.asset.task2.ChangeListener;
import app.zalnetor.ZalneTorActivity;
import com.ralrelix.domain.AppConfig;

public final class LendCallback implements ChangeListener {
    public final CollectionMenuDialog dialog;

    public LendCallback(CollectionMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onChanged() {
        if (AppConfig.debugFlag) {
            ((ZalneTorActivity) this.dialog.getActivity()).startSync(true);
        }
        this.dialog.dismiss();
    }
}
