/*
 * Applies the user's choices for freehand pen-mark sync conflicts after a successful network
 * check. Every SyncManager conflict is replaced locally with the data it carries. Each entry of
 * records is either replaced the same way or kept local and re-stamped, depending on the matching
 * value in flags. It then writes the cloud sync time under a JSON key, persists SyncManager if any
 * record was kept, and sets the success icon. Without a network it only shows a short error toast.
 */
package app.reader2;

import com.ralrelix.assetreader.R;
import android.content.ContentValues;
import android.widget.Toast;

import util.StringUtils;
import database.DatabaseProvider;
import app.download.NetworkCheckTask;
import app.download.TaskCallback;
import app.storage.SyncDatabase;
import app.store.ui.SyncPopup;
import app.sync.SyncManager;
import app.sync.page.PenMarkSyncTask;
import app.sync.page.SyncAction;

import com.bumptech.glide.TextCodec;
import com.ralrelix.cloud.FreehandSData;
import com.ralrelix.domain.HejDataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.sqlite.database.sqlite.SQLiteConstraintException;
import org.sqlite.database.sqlite.SQLiteDatabase;

public final class SyncWorker implements TaskCallback
{
    public final ReaderActivity activity;
    public final NetworkCheckTask outcome;
    /**
     * Holds one value per entry of SyncManager.records, by index: 1 replaces the local copy with
     * the record's data, and any other value keeps the local copy.
     */
    public final int[] flags;

    public SyncWorker(final ReaderActivity activity, final NetworkCheckTask outcome, final int[] flags) {
        this.activity = activity;
        this.outcome = outcome;
        this.flags = flags;
    }

    @Override
    public final void onResult() {
        final boolean connected = this.outcome.connected;
        final ReaderActivity activity = this.activity;
        if (connected) {
            activity.exitReason = SyncAction.RESOLVECONFLICT;
            final SyncDatabase syncDatabase = new SyncDatabase(1);
            final SyncDatabase syncDatabase2 = new SyncDatabase(25);
            final SQLiteDatabase database = DatabaseProvider.getDatabase();
            // The SyncData table is created if it is missing so the deletes below have a table to
            // work on.
            database.execSQL("create table if not exists SyncData (serialId INTEGER,userId varchar(200) not null,vendor varchar(200) not null,brn varchar(200) not null,itemId varchar(200),type varchar(200),status varchar(200),updateTime long default 0,primary key(serialId));");
            final ArrayList<FreehandSData> records = SyncManager.getInstance().records;
            final ArrayList<FreehandSData> conflicts = SyncManager.getInstance().conflicts;
            final int[] flags = this.flags;
            // On a length mismatch the choices can't be matched to records by index, so nothing is
            // applied and the sync state and icon stay unchanged.
            if (flags.length != records.size()) {
                return;
            }
            final String serialId = activity.asset.getSerialId();
            final Iterator<FreehandSData> iterator = conflicts.iterator();
            while (iterator.hasNext()) {
                final FreehandSData freehandSData = iterator.next();
                // Replacing an item deletes its freehand SyncData rows for this vendor, user and
                // book, deletes its pen marks, then saves the curves from the sync data.
                database.delete("SyncData", "vendor=? and userId=? and brn=? and itemId=? and type=?", new String[] { activity.asset.getVendor(), activity.asset.getUserId(), activity.asset.getId(), freehandSData.getSpineId(), HejDataType.HEJFREEHAND.value });
                syncDatabase2.deletePenMark(serialId, freehandSData.getSpineId());
                PenMarkSyncTask.saveCurves(freehandSData, activity.asset);
            }
            new Date().getTime();
            boolean updated = false;
            for (int i = 0; i < flags.length; ++i) {
                final FreehandSData itemAt = records.get(i);
                if (flags[i] == 1) {
                    database.delete("SyncData", "vendor=? and userId=? and brn=? and itemId=? and type=?", new String[] { activity.asset.getVendor(), activity.asset.getUserId(), activity.asset.getId(), itemAt.getSpineId(), HejDataType.HEJFREEHAND.value });
                    syncDatabase2.deletePenMark(serialId, itemAt.getSpineId());
                    PenMarkSyncTask.saveCurves(itemAt, activity.asset);
                    // The light pens are refreshed after each replaced record.
                    ReaderActivity.refreshLightPensIfNeeded(activity);
                }
                else {
                    // Example with flags {1, 0}: record 0 is replaced and the light pens are
                    // refreshed. Record 1's row gets a new syncUpdateTime, syncTime 0 and its
                    // object id if present, and updated becomes true.
                    final String spineId = itemAt.getSpineId();
                    final String objectId = itemAt.getObjectId();
                    updated = true;
                    final long syncUpdateTime = StringUtils.timeStamp(1000L);
                    final ContentValues values = new ContentValues();
                    values.put("syncUpdateTime", (Long)syncUpdateTime);
                    values.put("syncTime", (Integer)0);
                    if (objectId != null) {
                        values.put("syncObjectId", objectId);
                    }
                    // Update failures, constraint violations included, are swallowed so the loop
                    // continues with the next record, and SQLite memory is released after every
                    // attempt.
                    try {
                        syncDatabase2.db.update("", values, "assetSerialId=? and itemId=? ", new String[] { serialId, spineId });
                    }
                    catch (Exception ex) {
                        final boolean constraintViolated = ex instanceof SQLiteConstraintException;
                    }
                    finally {
                        SQLiteDatabase.releaseMemory();
                    }
                    values.clear();
                }
            }
            final String vendor = activity.asset.getVendor();
            final String userId = activity.asset.getUserId();
            final String id = activity.asset.getId();
            final ObjectMapper objectMapper = new ObjectMapper();
            final ObjectNode objectNode = objectMapper.createObjectNode();
            // The key JSON holds vendor and user joined by '-' plus the book id. If serializing
            // fails, the key is empty before '_' and the data type are appended.
            objectNode.put(TextCodec.decode(4, "`jkfagCo"), vendor + '-' + userId);
            objectNode.put(TextCodec.decode(16, ""), id);
            String valueAsString;
            try {
                valueAsString = objectMapper.writeValueAsString((Object)objectNode);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
                valueAsString = "";
            }
            // The cloud sync time is stored in seconds, unlike the milliseconds SyncResultCallback
            // writes to preferences.
            syncDatabase.updateCloudSyncTime(new Date().getTime() / 1000L, valueAsString + '_' + HejDataType.HEJFREEHAND);
            // SyncManager is persisted with RESOLVECONFLICT as its last action only when at least
            // one record was kept local.
            if (updated) {
                SyncManager.getInstance().lastAction = activity.exitReason;
                SyncManager.getInstance().persist(activity.asset);
            }
            final int mode = SyncPopup.DEFAULT_VALUE;
            // State 1 with the success icon is set whether or not any record was kept.
            activity.syncState = 1;
            activity.syncButton.setBackground(activity.getResources().getDrawable(R.drawable.reader_toolbar_sync_success));
        }
        else {
            Toast.makeText(activity, R.string.reader_loader_network_error, 0).show();
        }
    }
}
