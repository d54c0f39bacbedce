package callbacks;

import com.ralrelix.domain.PageRecordResult;

import app.reading.SyncCallback;

/**
 * Sync callback of the JS EPUB reader's reading-record upload (kind 19): the reader shows nothing
 * when the upload ends.
 */
public final class CallbackTask implements SyncCallback {
    public final int kind;

    public CallbackTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSynced(PageRecordResult pageRecordResult) {
    }
}
