package app.zalnetor.ui2;

import com.ralrelix.domain.Asset;

/**
 * Puts a reloaded asset into the shelf adapter at its position, on the UI thread.
 */
public final class ItemRefreshRunnable implements Runnable {
    public final BaseZalneTorActivity activity;
    public final int position;
    public final Asset asset;

    public ItemRefreshRunnable(BaseZalneTorActivity activity, int position, Asset asset) {
        this.activity = activity;
        this.position = position;
        this.asset = asset;
    }

    @Override
    public final void run() {
        this.activity.getAssetAdapter().onItemUpdated(this.position, this.asset);
    }
}
