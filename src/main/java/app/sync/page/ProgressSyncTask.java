/*
 * Pulls the cloud's reading progress for one asset and pushes changed local ReadingProgress rows
 * back. The pull pages through the results 500 at a time and keeps only the entry with the
 * greatest updateTime. That entry is written to the local row, or handed to SyncManager's
 * syncRecord when a reader's sync is running, so the reader decides. The push sends every local
 * row edited since its last sync in one batch request, then writes back the object ids and sync
 * times the responses confirm. Failures clear the inherited allSucceeded flag.
 */
package app.sync.page;

import request.EncryptedRequest;

import util.StringUtils;

import android.database.Cursor;
import android.os.Build;

import app.storage.SyncDatabase;
import app.sync.SyncManager;
import com.ralrelix.cloud.ReadingProgressSData;
import com.ralrelix.cloud.SyncResponse;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetType;
import com.ralrelix.domain.ReadingProgress;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Reading progress of one asset (the ReadingProgress rows): the cloud's newest progress replaces
 * the local one when it is newer (in a reader's sync the reader asks first, SyncToolbarAction),
 * and changed local rows are sent in one batch.
 */
public final class ProgressSyncTask extends BaseSyncTask {

    public ProgressSyncTask(EncryptedRequest encrypt, Asset asset, String userId, String vendor, String className) {
        super(encrypt, asset, userId, vendor, className);
    }

    @Override
    public final void pullRemote() {
        long syncTime = StringUtils.currentTime(1000);
        SyncDatabase assets = new SyncDatabase(4);
        int assetSerialId = assets.findSerialId(userId, vendor, asset.getId());
        // No Asset row for this user, vendor and asset id means there is nothing to attach
        // progress to, so it returns without marking a failure.
        if (assetSerialId == -1) {
            return;
        }
        ReadingProgressSData newest = null;
        int skip = 0;
        // A page of exactly 500 results may have more behind it, so skip grows by 500; a shorter
        // page or a failed read ends the loop. For example, 1200 cloud rows are read at skips 0,
        // 500 and 1000, and the last page of 200 stops it.
        do {
            List<ReadingProgressSData> results = null;
            try {
                InputStream in = fetchPage(skip);
                if (in != null) {
                    JsonFactory f = new JsonFactory();
                    ObjectMapper mapper = new ObjectMapper(f);
                    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JsonParser jsonParser = f.createJsonParser(in);
                    JsonToken token;
                    // Only the field named "results" is bound, as a list of ReadingProgressSData;
                    // the setting above lets unknown properties in each entry pass without error.
                    while ((token = jsonParser.nextToken()) != JsonToken.END_OBJECT && token != null) {
                        if ("results".equals(jsonParser.getCurrentName())) {
                            jsonParser.nextToken();
                            results = mapper.readValue(jsonParser, mapper.getTypeFactory().constructCollectionType(List.class, ReadingProgressSData.class));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed page marks the run failed, but the newest entry found on earlier pages
                // is still applied below.
                allSucceeded = false;
            }
            if (results != null) {
                for (ReadingProgressSData data : results) {
                    // Strictly greater, so among entries with equal updateTime the first one read
                    // is kept.
                    if (newest == null || data.getUpdateTime() > newest.getUpdateTime()) {
                        newest = data;
                    }
                }
            }
            if (results == null || results.size() != 500) {
                break;
            }
            skip += 500;
        } while (true);
        if (newest == null) {
            return;
        }
        SyncDatabase progressDb = new SyncDatabase(16);
        String type = Asset.getBookType(asset, false);
        ReadingProgress progress = progressDb.findLatestReadingProgress(String.valueOf(assetSerialId), type);
        boolean exists = progress != null;
        if (!exists) {
            progress = new ReadingProgress(String.valueOf(assetSerialId), AssetType.getAssetType(type), Build.MODEL);
        } else if (newest.getUpdateTime() <= progress.getSyncUpdateTime()) {
            return;
        }
        progress.itemId = newest.getSpineId();
        progress.position = newest.getPosition();
        progress.progress = (float) newest.getProgress();
        progress.setSyncCreateTime(newest.getCreateTime());
        progress.setSyncUpdateTime(newest.getUpdateTime());
        progress.setSyncStatus(AccountStatus.ACTIVE);
        progress.setSyncTime(syncTime);
        progress.setSyncObjectId(newest.getObjectId());
        SyncRecord record = SyncManager.getInstance().syncRecord;
        if (record != null) {
            // A reader's sync runs: the reader offers the cloud's page and stores it if taken.
            record.progress = progress;
            record.exists = exists;
            record.deviceId = syncKey;
            record.cloudSyncTime = lastSyncTime;
            record.syncTimestamp = currentSyncTime;
            return;
        }
        // The row found earlier is updated and a new one inserted; a false result from either
        // marks the run failed.
        if (!(exists ? progressDb.updateReadingProgress(progress) : progressDb.insertReadingProgress(progress))) {
            allSucceeded = false;
        }
    }

    @Override
    public final void pushLocal() {
        long now = StringUtils.currentTime(1000L);
        SyncDatabase progressDb = new SyncDatabase(16);
        ArrayList<ReadingProgress> changed = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A row counts as changed when its syncUpdateTime is at or after its syncTime, that
            // is, edited since it was last synced. The join on Asset limits it to this user's and
            // vendor's copy of this asset.
            cursor = progressDb.db.query("ReadingProgress,Asset", null, "Asset.vendor=? and Asset.userId=? and Asset.id=? and Asset.serialId=ReadingProgress.assetSerialId and ReadingProgress.syncUpdateTime >= ReadingProgress.syncTime",
                    new String[]{vendor, userId, asset.getId()}, null, null, null);
            while (cursor.moveToNext()) {
                changed.add(SyncDatabase.progressFromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        ObjectMapper mapper = new ObjectMapper();
        ArrayNode requests = mapper.createArrayNode();
        ArrayList<ReadingProgress> sent = new ArrayList<>();
        for (ReadingProgress progress : changed) {
            // The new syncTime goes out in the request; once saved, the row is no longer selected
            // as changed until its syncUpdateTime reaches that time again.
            progress.setSyncTime(now);
            HashMap values = new HashMap();
            values.put("domainId", vendor + "-" + userId);
            values.put("assetUUID", asset.getUuid());
            values.put("brn", asset.getId());
            values.put("spineId", progress.itemId);
            values.put("position", (int) progress.position);
            values.put("progress", (double) progress.progress);
            values.put("os", "android");
            values.put("platform", Build.MODEL);
            values.put("updateTime", progress.getSyncUpdateTime());
            values.put("syncTime", progress.getSyncTime());
            requests.add(buildRequest(values, progress.getSyncObjectId()));
            sent.add(progress);
        }
        if (requests.size() == 0) {
            return;
        }
        try {
            ObjectNode sendNode = mapper.createObjectNode();
            sendNode.put("requests", requests);
            List<SyncResponse> responses = sendBatch(mapper.writeValueAsString(sendNode));
            // Responses are matched to sent rows by position, so a missing or differently sized
            // list leaves every row unsaved without marking a failure.
            if (responses == null || responses.size() != sent.size()) {
                return;
            }
            for (int i = 0; i < sent.size(); i++) {
                ReadingProgress progress = sent.get(i);
                SyncResponse response = responses.get(i);
                if (response.getSuccess() == null) {
                    continue;
                }
                // On a row's first push the cloud's new objectId is stored. A row that already has
                // one is saved only when the response carries updatedAt.
                if (progress.getSyncObjectId() == null && response.getSuccess().getObjectId() != null) {
                    progress.setSyncObjectId(response.getSuccess().getObjectId());
                } else if (progress.getSyncObjectId() == null || response.getSuccess().getUpdatedAt() == null) {
                    continue;
                }
                if (!progressDb.updateReadingProgress(progress)) {
                    allSucceeded = false;
                }
            }
        } catch (IOException e) {
            // A failed batch is only logged; allSucceeded is left as it was.
            e.printStackTrace();
        }
    }
}
