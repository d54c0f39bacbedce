package progress;

import app.asset.task2.ChangeListener;

import com.ralrelix.zalnetor.batch.BatchActivity;

/**
 * Runs when a batch removal ends: the batch screen lists again what it showed, the expired
 * books after a removal of expired books, else the downloaded ones.
 */
public final class BatchProgressListener implements ChangeListener {
    public final BatchActivity activity;
    public final boolean expired;

    public BatchProgressListener(BatchActivity activity, boolean expired) {
        this.activity = activity;
        this.expired = expired;
    }

    @Override
    public final void onChanged() {
        if (this.expired) {
            this.activity.showExpiredList();
        } else {
            this.activity.showDownloadedList();
        }
    }
}
