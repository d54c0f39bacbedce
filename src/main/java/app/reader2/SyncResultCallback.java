/*
 * Acts on a finished network check for reader cloud sync, with the branch chosen by kind. Kind 0
 * treats the target as a ReaderActivity. With a connection it saves progress where needed, starts
 * the syncing animation, records the start time, resets SyncManager and starts a ReserveTask on
 * the thread pool. Without one it either finishes the reader on exit or shows the no-network icon.
 * Any other kind treats the target as a SyncSwitchListener and only updates its popup title and
 * the reader's sync icon.
 */
package app.reader2;

import com.ralrelix.assetreader.R;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.widget.TextView;

import app.asset.task2.ReserveTask;
import app.download.NetworkCheckTask;
import app.download.TaskCallback;
import app.store.ui.SyncPopup;
import app.sync.SyncManager;
import app.sync.page.SyncAction;
import app.sync.page.SyncRecord;
import app.syncconflict.SyncSwitchListener;

import com.bumptech.glide.StringCodec;
import com.ralrelix.domain.Asset;

import java.util.Date;

public final class SyncResultCallback implements TaskCallback
{
    /**
     * Picks the onResult branch and therefore the type target must have: 0 for ReaderActivity,
     * anything else for SyncSwitchListener.
     */
    public final int kind;
    public final Object target;
    /**
     * Its connected flag is read directly, so the check must have completed before onResult runs.
     */
    public final NetworkCheckTask outcome;

    public SyncResultCallback(final Object o, final NetworkCheckTask networkCheckTask, final int kind) {
        this.kind = kind;
        this.target = o;
        this.outcome = networkCheckTask;
    }

    @Override
    public final void onResult() {
        final Object target = this.target;
        final NetworkCheckTask outcome = this.outcome;
        switch (this.kind) {
            default: {
                final boolean connected = outcome.connected;
                final SyncSwitchListener listener = (SyncSwitchListener)target;
                if (connected) {
                    // Icon code 1 goes with the completed message, and code 4 in the lines below
                    // goes with the no-Wi-Fi message.
                    final ReaderActivity reader = (ReaderActivity)listener.popup.context;
                    final int mode = SyncPopup.DEFAULT_VALUE;
                    reader.updateSyncIcon(1);
                    final SyncPopup popup = listener.popup;
                    ((TextView)popup.titleView).setText((CharSequence)popup.context.getString(R.string.cloud_sync_completed));
                    return;
                }
                final ReaderActivity reader = (ReaderActivity)listener.popup.context;
                final int mode = SyncPopup.DEFAULT_VALUE;
                reader.updateSyncIcon(4);
                final SyncPopup popup = listener.popup;
                ((TextView)popup.titleView).setText((CharSequence)popup.context.getString(R.string.cloud_sync_no_wifi));
                return;
            }
            case 0: {
                final boolean connected2 = outcome.connected;
                final ReaderActivity reader = (ReaderActivity)target;
                final ReaderActivity activity = reader;
                if (connected2) {
                    // Progress is saved first unless the sync was started by opening the book.
                    if (activity.exitReason != SyncAction.OPEN) {
                        reader.saveReadingProgress();
                    }
                    activity.syncButton.setBackground(reader.getResources().getDrawable(R.drawable.reader_syncing_loading));
                    // Calling stop() before start() makes the loading animation restart from its
                    // first frame even if it was already running.
                    activity.syncAnimation = (AnimationDrawable)activity.syncButton.getBackground();
                    activity.syncAnimation.stop();
                    activity.syncAnimation.start();
                    final int mode = SyncPopup.DEFAULT_VALUE;
                    // State 2 marks syncing; the no-network path below uses 4, and SyncWorker sets
                    // 1 after success.
                    activity.syncState = 2;
                    // The sync start time is stored in milliseconds under a decoded preference
                    // key.
                    reader.globalPrefs.edit().putLong(StringCodec.decode(-39, ""), new Date().getTime()).apply();
                    if (activity.exitReason == SyncAction.EXIT) {
                        reader.showSyncProgress();
                    }
                    final SyncManager manager = SyncManager.getInstance();
                    final Asset asset = activity.asset;
                    // Manager state is wiped before the new task is built, so records, conflicts
                    // and flags from an earlier sync don't carry into this one.
                    manager.reset();
                    manager.syncRecord = new SyncRecord();
                    final SyncRecord syncRecord = manager.syncRecord;
                    syncRecord.key = null;
                    syncRecord.startTime = 0L;
                    syncRecord.endTime = 0L;
                    manager.syncing = false;
                    manager.cancelled = false;
                    manager.records.clear();
                    manager.conflicts.clear();
                    // The task gets the manager's request, the book asset and primaryAction as its
                    // listeners. It runs on AsyncTask's shared thread pool rather than the serial
                    // executor.
                    final ReserveTask reserveTask = new ReserveTask(2);
                    reserveTask.mSendRequest = manager.request;
                    reserveTask.mContextRef = null;
                    manager.task = reserveTask;
                    final ReserveTask task = manager.task;
                    task.mRestResult = asset;
                    task.mListenerList = manager.primaryAction;
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                }
                // Without a network, an exit sync doesn't hold the reader open: the manager's
                // callbacks are cleared, then the reader finishes and reports itself destroyed.
                activity.isSyncing = false;
                if (activity.exitReason == SyncAction.EXIT) {
                    SyncManager.getInstance().primaryAction = null;
                    SyncManager.getInstance().secondaryAction = null;
                    reader.finish();
                    reader.onReaderDestroyed();
                    return;
                }
                final int mode = SyncPopup.DEFAULT_VALUE;
                activity.syncState = 4;
                activity.syncButton.setBackground(reader.getResources().getDrawable(R.drawable.reader_toolbar_sync_no_internet));
            }
        }
    }
}
