/*
 * Handles confirmation of the cloud reading-position prompt. It moves the reader to the remote
 * page, stores the remote progress locally and, if that write succeeds, records the cloud sync
 * time for the record's device.
 */
package app.reader2;

import android.content.DialogInterface;

import app.storage.SyncDatabase;
import app.sync.page.SyncRecord;
import com.ralrelix.domain.ReadingProgress;

public final class SyncConflictDialogListener implements android.content.DialogInterface.OnClickListener {

    public final ReadingProgress remoteProgress;
    public final int position;
    public final SyncToolbarAction owner;
    public final SyncRecord conflict;
    public SyncConflictDialogListener(SyncToolbarAction owner, int position, SyncRecord conflict, ReadingProgress remoteProgress) {
        this.owner = owner;
        this.position = position;
        this.conflict = conflict;
        this.remoteProgress = remoteProgress;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.reader.goToPage(position);
        SyncDatabase database = new SyncDatabase(16);
        boolean res;
        // A record without a local row is inserted, otherwise updated; res holds whether the write
        // succeeded.
        if(!conflict.exists) {
            res = database.insertReadingProgress(remoteProgress);
        }
        else {
            res = database.updateReadingProgress(remoteProgress);
        }
        ReaderActivity activity = this.owner.reader;
        // If progress had been uploaded, the flag is cleared and the activity's progress is
        // reloaded from the database written just above.
        if(activity.progressUploaded) {
            activity.progressUploaded = false;
            activity.readingProgress = database.findLatestReadingProgress(activity.asset.getSerialId(), this.owner.reader.bookType);
        }
        if(res) {
            SyncDatabase syncTimeDatabase = new SyncDatabase(1);
            SyncRecord conflict = this.conflict;
            // A cloudSyncTime of 0 means no sync time is stored yet, so a row is inserted; any
            // other value updates that device's row.
            if(conflict.cloudSyncTime == 0L) {
                String deviceId = conflict.deviceId;
                syncTimeDatabase.insertCloudSyncTime(conflict.syncTimestamp, deviceId);
                return;
            }

            String deviceId = conflict.deviceId;
            syncTimeDatabase.updateCloudSyncTime(conflict.syncTimestamp, deviceId);
        }
    }
}
