/*
 * Change listener that, when notified, asks the activity it was built with to open the stored
 * asset, with its DRM content and name.
 */
package app.task;

import app.asset.task2.ChangeListener;
import app.zalnetor.ui2.BaseZalneTorActivity;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;

import java.lang.ref.WeakReference;

public final class ActionTask implements ChangeListener {

    public final String name;

    public final Asset asset;

    public final DrmContent info;

    /**
     * Held weakly, so this listener does not keep the activity alive.
     */
    public final WeakReference<BaseZalneTorActivity> target;

    public ActionTask(final BaseZalneTorActivity target, final String name, final Asset asset, final DrmContent info) {
        this.target = new WeakReference<>(target);
        this.name = name;
        this.asset = asset;
        this.info = info;
    }

    @Override
    public void onChanged() {
        // If the activity has already been collected, the change is dropped without doing
        // anything.
        if (null != target.get()) {
            target.get().openLocalAsset(asset, info, name);
        }
    }
}
