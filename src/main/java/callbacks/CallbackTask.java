package callbacks;

import com.ralrelix.domain.PageRecordResult;

import app.reading.SyncCallback;

/**
 * Sync callback of the readers' reading-record upload (kind 19: the JS EPUB reader, kind 8: the
 * page reader's tracker): the reader shows nothing when the upload ends.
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
