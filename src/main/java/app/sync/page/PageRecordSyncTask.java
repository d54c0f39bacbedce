/*
 * Syncs the per-page reading records of one asset between the cloud and the local HejPageRecord
 * table. pullRemote resolves the asset's local serial id once, pages through the cloud records 500
 * at a time, and then inserts or updates one row per spineId. pushLocal gathers this asset's rows
 * changed since their last sync and sends them in one batch with device and asset details. It then
 * saves the returned object ids and sync times back. Failed writes clear allSucceeded.
 */
package app.sync.page;

import request.EncryptedRequest;

import util.StringUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;

import app.storage.SyncDatabase;
import com.ralrelix.cloud.SyncResponse;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.MergeMode;
import com.ralrelix.domain.PageRecord;
import dao.PageRecordDao;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.sqlite.database.sqlite.SQLiteDatabase;

public final class PageRecordSyncTask extends BaseSyncTask {

    @Override
    public final void pullRemote() {
        //step1.批量拉取远端的数据
        long dt = new Date().getTime();
        ArrayList arrayList = new ArrayList();
        SyncDatabase syncDb = new SyncDatabase(4);
        // One lookup for the whole task, keyed by this task's asset id. A result of -1 means the
        // asset is not stored locally, and nothing is fetched or written.
        int num = syncDb.findSerialId(userId, vendor, asset.getId());
        if (num == -1) {
            return;
        }
        int i = 0;
        // Offsets go 0, 500, 1000 and onward, and only a page of exactly 500 leads to another
        // request. So 730 cloud records take two requests, returning 500 and then 230.
        while (true) {
            List pageList = null;
            try {
                InputStream inputStream = fetchPage(i);
                if (inputStream != null) {
                    JsonFactory jsonFactory = new JsonFactory();
                    ObjectMapper objectMapper = new ObjectMapper(jsonFactory);
                    objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    jsonFactory.setCodec(objectMapper);
                    JsonParser jsonParser = jsonFactory.createJsonParser(inputStream);
                    while (true) {
                        // The scan stops at the first END_OBJECT token or at end of input. Only
                        // the "results" field is bound.
                        if (jsonParser.nextToken() == JsonToken.END_OBJECT || jsonParser.getCurrentToken() == null) {
                            break;
                        } else if ("results".equals(jsonParser.getCurrentName())) {
                            jsonParser.nextToken();
                            pageList = (List) objectMapper.readValue(jsonParser, objectMapper.getTypeFactory().constructCollectionType(List.class, PageRecordSyncData.class));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                allSucceeded = false;
            }

            if (pageList != null) {
                arrayList.addAll(pageList);
            }

            if (pageList == null || pageList.size() != 500) {
                break;
            }
            i += 500;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        PageRecordDao pageRecordDao = new PageRecordDao();
        // Each pulled record is matched to the local row of its page. A new page is inserted; an
        // existing one changes only when the cloud copy is newer, its reading times merged with
        // the local ones. syncTime is the pull's time, so a pulled row stays out of the push.
        Iterator iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            PageRecordSyncData data = (PageRecordSyncData) iterator.next();
            PageRecord record = null;
            Cursor cursor = null;
            try {
                // Finds the local row for this asset and spine, and only the first matching row is
                // used.
                cursor = pageRecordDao.db.query("HejPageRecord,Asset", null, "Asset.serialId=? and Asset.serialId=HejPageRecord.assetSerialId and HejPageRecord.spineId=?", new String[]{String.valueOf(num), data.getSpineId()}, null, null, null);
                if (cursor.moveToFirst()) {
                    record = pageRecordDao.fromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                SQLiteDatabase.releaseMemory();
            }
            boolean exists = record != null;
            if (!exists) {
                record = new PageRecord(String.valueOf(num), vendor, asset.getUuid(), asset.getId(), userId);
                record.setSpineId(data.getSpineId());
                record.setSyncCreateTime(data.getCreateTime());
            } else if (data.getUpdateTime() <= record.getSyncUpdateTime()) {
                continue;
            }
            try {
                // times arrives as JSON text of a two-level long array. A missing value passes
                // null to arrayToList.
                record.arrayToList(data.getTimes() == null ? null : objectMapper.readValue(data.getTimes(), long[][].class));
                record.setProgress(data.getProgress());
                record.setSyncUpdateTime(data.getUpdateTime());
                // Status is set to ACTIVE whatever the cloud record holds.
                record.setSyncStatus(AccountStatus.ACTIVE);
                // Integer division drops the milliseconds, so 5,250 ms would be stored as 5.
                record.setSyncTime(dt / 1000L);
                record.setSyncObjectId(data.getObjectId());
                // Every column is written explicitly, including times re-serialized from the
                // record's list, so the row matches the record object.
                ContentValues contentValues = new ContentValues();
                contentValues.put("assetSerialId", record.getAssetSerialId());
                contentValues.put("spineId", record.getSpineId());
                contentValues.put("progress", Double.valueOf(record.getProgress()));
                contentValues.put("times", objectMapper.writeValueAsString(record.getPageRecordTimeList()));
                contentValues.put("syncObjectId", record.getSyncObjectId());
                contentValues.put("syncCreateTime", Long.valueOf(record.getSyncCreateTime()));
                contentValues.put("syncUpdateTime", Long.valueOf(record.getSyncUpdateTime()));
                contentValues.put("syncTime", Long.valueOf(record.getSyncTime()));
                contentValues.put("syncStatus", record.getSyncStatus().getValue());
                // An existing row is updated by its pageRecordSerialId and a new one is inserted.
                // Zero rows updated, or an insert returning -1, clears allSucceeded.
                if (exists ? pageRecordDao.db.update("HejPageRecord", contentValues, "pageRecordSerialId=?", new String[]{record.getPageRecordSerialId()}) <= 0
                        : pageRecordDao.db.insert("HejPageRecord", null, contentValues) == -1) {
                    allSucceeded = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                allSucceeded = false;
            } finally {
                SQLiteDatabase.releaseMemory();
            }
        }
    }

    @Override
    public final void pushLocal() {
        //step2.批量上报本地发生改变的数据
        long now = StringUtils.currentTime(1000L);
        PageRecordDao pageRecordDao = new PageRecordDao();

        Cursor cursor = null;

        ArrayList arrayList = new ArrayList();
        try {
            // Asset.id restricts the push to this task's asset. syncUpdateTime >= syncTime keeps
            // only rows edited since their last sync.
            cursor = pageRecordDao.db.query("HejPageRecord,Asset", null, "Asset.vendor=? and Asset.userId=? and Asset.id=? and Asset.serialId=HejPageRecord.assetSerialId and HejPageRecord.syncUpdateTime >= HejPageRecord.syncTime", new String[]{vendor, userId, asset.getId()}, null, null, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    arrayList.add(pageRecordDao.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        ObjectMapper objectMapper = new ObjectMapper();
        ArrayNode createArrayNode = objectMapper.createArrayNode();
        ObjectNode createObjectNode = objectMapper.createObjectNode();
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            PageRecord record = (PageRecord) it.next();
            long syncTime = record.getSyncTime();
            long syncUpdateTime = record.getSyncUpdateTime();
            String syncObjectId = record.getSyncObjectId();
            // Repeats the query's test and also lets through rows with no cloud object id.
            if (syncObjectId == null || syncUpdateTime >= syncTime) {
                try {
                    // Set before the map is built, so the request's syncTime and the row saved
                    // afterwards agree.
                    record.setSyncTime(now);
                    HashMap hashMap = new HashMap();
                    // domainId joins vendor and user with a dash, so vendor "v1" and user "42"
                    // give "v1-42".
                    hashMap.put("domainId", vendor + "-" + userId);
                    hashMap.put("assetUUID", asset.getUuid());
                    hashMap.put("platform", Build.MODEL);
                    hashMap.put("brn", record.getBrn());
                    hashMap.put("spineId", record.getSpineId());
                    hashMap.put("os", "android");
                    hashMap.put("userId", userId);
                    hashMap.put("vendor", vendor);
                    hashMap.put("ownerCode", asset.getOwner());
                    hashMap.put("progress", record.getProgress());
                    // times goes out as JSON text inside the map, built from listToArray, not as a
                    // nested array.
                    hashMap.put("times", objectMapper.writeValueAsString(record.listToArray()));
                    hashMap.put("commitStatus", MergeMode.MERGED.value);
                    hashMap.put("updateTime", record.getSyncUpdateTime());
                    hashMap.put("syncTime", record.getSyncTime());

                    // The object id read at the top of the loop is passed; it is null for a record
                    // never uploaded.
                    createArrayNode.add(buildRequest(hashMap, syncObjectId));

                    // Added after its request, so the request order and the arrayList2 order
                    // match. A record whose map fails to build is left out of both.
                    arrayList2.add(record);

                } catch (Exception e) {
                    e.toString();
                }
            }
        }
        if (createArrayNode.size() > 0) {
            try {
                createObjectNode.put("requests", createArrayNode);
                List sendBatch = sendBatch(objectMapper.writeValueAsString(createObjectNode));
                // Responses pair with records by index, and only when the counts are equal. A
                // count mismatch or a null list saves nothing locally and leaves allSucceeded as
                // it is.
                if (sendBatch != null && sendBatch.size() == arrayList2.size()) {
                    for (int i2 = 0; i2 < arrayList2.size(); i2++) {
                        PageRecord record2 = (PageRecord) arrayList2.get(i2);
                        SyncResponse response = (SyncResponse) sendBatch.get(i2);
                        if (response.getSuccess() != null) {
                            // A first upload takes the returned object id. A record already known
                            // is saved only when the response carries updatedAt. If neither holds,
                            // the row is skipped, as it is for a null success.
                            if (record2.getSyncObjectId() == null && response.getSuccess().getObjectId() != null) {
                                record2.setSyncObjectId(response.getSuccess().getObjectId());
                            } else if (record2.getSyncObjectId() == null || response.getSuccess().getUpdatedAt() == null) {
                                continue;
                            }

                            boolean saved = false;
                            try {
                                // Only progress, lastReadTime, the sync fields, the object id and
                                // times are updated; assetSerialId and spineId stay as stored.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("progress", Double.valueOf(record2.getProgress()));
                                contentValues.put("lastReadTime", Long.valueOf(record2.getLastReadTime()));
                                contentValues.put("syncUpdateTime", Long.valueOf(record2.getSyncUpdateTime()));
                                contentValues.put("syncStatus", record2.getSyncStatus().getValue());
                                contentValues.put("syncTime", Long.valueOf(record2.getSyncTime()));
                                if (record2.getSyncObjectId() != null) {
                                    contentValues.put("syncObjectId", record2.getSyncObjectId());
                                }
                                ObjectMapper objectMapper2 = new ObjectMapper();

                                // A times value that fails to serialize is logged and left out,
                                // and the other columns are still saved.
                                try {
                                    contentValues.put("times", objectMapper2.writeValueAsString(record2.getPageRecordTimeList()));
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                                // Success means at least one row matched pageRecordSerialId. An
                                // exception or no matching row clears allSucceeded below.
                                if (pageRecordDao.db.update("HejPageRecord", contentValues, "pageRecordSerialId=?", new String[]{record2.getPageRecordSerialId()}) > 0) {
                                    saved = true;
                                    record2.getPageRecordSerialId();
                                }
                            } catch (Exception e3) {
                                e3.toString();
                            } finally {
                                SQLiteDatabase.releaseMemory();
                            }

                            if (!saved) {
                                allSucceeded = false;
                            }
                        }
                    }
                }
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
    }//pushLocal

    /**
     * The task name str is passed straight to the base constructor.
     */
    public PageRecordSyncTask(EncryptedRequest request, Asset asset, String userId, String domain, String str) {
        super(request, asset, userId, domain, str);
    }
}
