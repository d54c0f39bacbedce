package app.sync.page;

import com.ralrelix.domain.ReadingProgress;

/**
 * One reading-progress sync of a book: the span it ran (startTime, endTime), the cloud's progress
 * for the book (progress), whether a local progress row already exists, and the CloudSyncTime row
 * (deviceId key, cloudSyncTime stored so far, syncTimestamp to store) to write once the cloud
 * progress is taken.
 */
public final class SyncRecord {
    public String key;
    public long startTime;
    public long endTime;
    public ReadingProgress progress;
    public boolean exists;
    public String deviceId;
    public long cloudSyncTime;
    public long syncTimestamp;
}
