/*
 * Carries what a chunk upload needs once its task runs: the tracker, the count passed as
 * syncRecordCount, this chunk's end index, the callback, the task, and the full record and key
 * lists. startIndex is accepted but not stored.
 */
package app.reading;

import app.download.ReadingRecordSyncTask;

import com.ralrelix.domain.ReadingRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 청크(최대 1000건) 단위 업로드 콜백 payload.
 */
public final class SyncChunk {
    public final ReadingTracker owner;
    public final int syncRecordCount;
    /**
     * The exclusive end index of this chunk, which is also where a following chunk would start.
     */
    public final int lastIndex;
    public final SyncCallback syncCallback;
    public final ReadingRecordSyncTask task;
    public final List<ReadingRecord> allRecords;
    public final List<String> allUUIDs;

    public SyncChunk(ReadingTracker owner, int syncRecordCount, int startIndex, int lastIndex,
                     SyncCallback syncCallback, ReadingRecordSyncTask task,
                     ArrayList<ReadingRecord> allRecords, ArrayList<String> allUUIDs) {
        this.owner = owner;
        this.syncRecordCount = syncRecordCount;
        this.lastIndex = lastIndex;
        this.syncCallback = syncCallback;
        this.task = task;
        this.allRecords = allRecords;
        this.allUUIDs = allUUIDs;
    }
}
