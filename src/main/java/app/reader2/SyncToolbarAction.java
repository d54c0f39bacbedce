/*
 * Runs on the reader when a cloud sync step finishes, choosing a flow by the action code. Action 0
 * may offer a jump to the remote reading page, marks conflicts on the toolbar, refreshes bookmarks
 * and persists state through the SyncManager singleton. Any other code closes the reader when an
 * exit is pending. Otherwise it shows sync success and returns to the reading state.
 */
package app.reader2;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;

import app.zalnetor.AlertClickListener;
import app.store.ui.SyncPopup;
import app.storage.SyncDatabase;
import app.sync.page.SyncAction;
import app.sync.page.SyncRecord;
import app.syncconflict.SyncProgressPopup;
import app.sync.SyncManager;
import com.ralrelix.assetreader.R;
import com.ralrelix.domain.ReadingProgress;

import java.util.ArrayList;

public final class SyncToolbarAction {

    public final int action;
    public final ReaderActivity reader;

    public SyncToolbarAction(ReaderActivity readerActivity, int i) {
        this.action = i;
        this.reader = readerActivity;
    }

    public final void run() {
        switch(this.action) {
            case 0: {
                SyncRecord record = SyncManager.getInstance().syncRecord;
                ReadingProgress lastProgress = record.progress;
                // There is no prompt while exiting or when the record carries no progress.
                if(lastProgress != null && SyncAction.EXIT != reader.exitReason) {
                    int index = reader.asset.getOpf().spineItems.indexOf(lastProgress.itemId);
                    // The remote position is the spine index of the saved item, and the prompt
                    // appears only when it differs from the current page. The dialog does not
                    // block, so the steps below run before the user answers.
                    if(index != reader.currentPageIndex()) {
                        (new AlertDialog.Builder(reader, 0)).setMessage((reader.getString(R.string.cloud_sync_read_progress, new Object[]{String.valueOf(index)}))).setPositiveButton(R.string.common_confirm, new SyncConflictDialogListener(this, index, record, lastProgress)).setNegativeButton(R.string.common_cancel, new AlertClickListener(this, record, 9)).show();
                    }
                }

                AnimationDrawable animationdrawable = reader.syncAnimation;
                if(animationdrawable != null) {
                    animationdrawable.stop();
                }

                ArrayList conflicts = SyncManager.getInstance().conflicts;
                // Any pending conflict sets state 3 and OPENCONFLICT before updateSyncIcon runs
                // below, so the icon update sees the conflict state.
                if(conflicts != null && conflicts.size() > 0) {
                    int mode = SyncPopup.DEFAULT_VALUE;
                    reader.syncState = 3;
                    reader.exitReason = SyncAction.OPENCONFLICT;
                    reader.syncButton.setBackground(reader.getResources().getDrawable(R.drawable.reader_toolbar_sync_conflict));
                }

                reader.updateSyncIcon(reader.syncState);
                // Bookmarks are reloaded from the database only when the sync changed data.
                if(SyncManager.getInstance().dataChanged) {
                    reader.bookmarks = new SyncDatabase( 3).findBookmarkedItemIds(reader.asset.getSerialId());
                    reader.updateBookmarkIcon();
                }

                // lastAction is set before persist, so the stored state carries the current exit
                // reason, which may be OPENCONFLICT from above.
                SyncManager.getInstance().lastAction = reader.exitReason;
                SyncManager.getInstance().persist(reader.asset);
                return;
            }
            default: {
                SyncAction state = reader.exitReason;
                // Exit path: pending actions are cleared and the progress popup dismissed before
                // the activity finishes and onReaderDestroyed runs.
                if(state == SyncAction.EXIT || reader.unusedFlag) {
                    SyncManager.getInstance().primaryAction = null;
                    SyncManager.getInstance().secondaryAction = null;
                    SyncProgressPopup syncProgressPopup = this.reader.syncProgressPopup;
                    if(syncProgressPopup != null) {
                        syncProgressPopup.dismiss();
                    }

                    reader.isSyncing = false;
                    reader.finish();
                    reader.onReaderDestroyed();
                    return;
                }

                // Only these three states become READING with state 1; any other state returns
                // unchanged.
                if(state == SyncAction.OPEN || state == SyncAction.RESOLVECONFLICT || state == SyncAction.READING) {
                    reader.syncButton.setBackground(reader.getResources().getDrawable(R.drawable.reader_toolbar_sync_success));
                    reader.exitReason = SyncAction.READING;
                    int mode = SyncPopup.DEFAULT_VALUE;
                    reader.syncState = 1;
                    reader.isSyncing = false;
                }
                return;
            }
        }
    }
}
