/*
 * Moves pen memos between a cloud store and the local PenMemo table in both directions. pullRemote
 * fetches the whole cloud list in pages of 500, matches each memo to a local asset and memo row,
 * and inserts new memos or overwrites stored ones when the cloud copy is newer. pushLocal gathers
 * rows edited since their last sync, sends them as one batch, and saves the returned object ids
 * and the new sync time back. A failed insert or update clears allSucceeded.
 */
package app.sync.page;

import request.EncryptedRequest;

import util.StringUtils;

import android.database.Cursor;

import com.ralrelix.cloud.MemoSData;
import com.ralrelix.cloud.SyncResponse;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;

import app.storage.SyncDatabase;
import model.Annotation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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

public final class MemoSyncTask extends BaseSyncTask {

    @Override
    public final void pullRemote() {
        //step1.批量拉取远端的数据
        long now = StringUtils.currentTime(1000L);
        ArrayList arrayList = new ArrayList();
        int i = 0;
        // i is the offset given to fetchPage and grows by 500, and only a page of exactly 500 asks
        // for more. With 1200 cloud memos the offsets are 0, 500 and 1000, and the 200-row page
        // ends the loop. With exactly 1000, a third request at offset 1000 would return none and
        // end it.
        while (true) {
            perUser = true;
            List pageList = null;
            try {
                InputStream inputStream = fetchPage(i);
                if (inputStream != null) {
                    JsonFactory jsonFactory = new JsonFactory();
                    ObjectMapper objectMapper = new ObjectMapper(jsonFactory);
                    objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    jsonFactory.setCodec(objectMapper);
                    JsonParser jsonParser = jsonFactory.createJsonParser(inputStream);
                    // Reads top-level tokens until the first END_OBJECT or end of input, binding
                    // only the "results" field as a list of MemoSData. The mapper setting above
                    // makes it ignore unknown item properties.
                    while (true) {
                        if (jsonParser.nextToken() == JsonToken.END_OBJECT || jsonParser.getCurrentToken() == null) {
                            break;
                        }
                        if ("results".equals(jsonParser.getCurrentName())) {
                            jsonParser.nextToken();
                            pageList = (List) objectMapper.readValue(jsonParser, objectMapper.getTypeFactory().constructCollectionType(List.class, MemoSData.class));
                            continue;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (pageList != null) {
                arrayList.addAll(pageList);
            }

            if (pageList == null || pageList.size() != 500) {
                break;
            }
            i += 500;
        }

        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            MemoSData data = (MemoSData) it.next();
            // Finds the memo's local asset by user, vendor and brn. A result of -1 means there is
            // none, and the memo is skipped without marking a failure.
            int num = new SyncDatabase(4).findSerialId(data.getUserId(), data.getVendor(), data.getBrn());
            if (num != -1) {
                SyncDatabase syncDatabase = new SyncDatabase(26);
                String serialId = String.valueOf(num);
                String objectId = data.getObjectId();
                Annotation annotation = null;
                Cursor cursor = null;
                try {
                    cursor = syncDatabase.db.query("PenMemo", null, "assetSerialId=? and syncObjectId=?", new String[]{serialId, objectId}, null, null, null);
                    if (cursor.moveToFirst()) {
                        // The cursor is never advanced, so every pass reads the first matching
                        // row.
                        for (int row = 0; row < cursor.getCount(); row++) {
                            annotation = SyncDatabase.penMemoFromCursor(cursor);
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }

                boolean exists = true;
                if (annotation == null) {
                    annotation = new Annotation((int) data.getCanvasWidth(), (int) data.getCanvasHeight(), data.getUuid(), data.getItemId(), String.valueOf(num));
                    exists = false;
                }

                // Read before the cloud values overwrite the object, so the check below compares
                // against the stored time.
                long localUpdateTime = annotation.getSyncUpdateTime();
                annotation.memoUuid = data.getUuid();
                annotation.pageWidth = (int) data.getCanvasWidth();
                annotation.pageHeight = (int) data.getCanvasHeight();
                annotation.itemId = data.getItemId();
                annotation.points.clear();
                // The point arrives as text such as "{12.5, 40}". The braces are removed and the
                // rest is split on commas into "12.5" and " 40", which are trimmed to 12.5 and
                // 40.0. Any other count of parts leaves points empty, since they were cleared
                // above.
                String[] split = data.getPoint().replace("{", "").replace("}", "").split(",");
                if (split.length == 2) {
                    annotation.addPoint(Float.parseFloat(split[0].trim()), Float.parseFloat(split[1].trim()));
                }
                annotation.memoStyle = data.getMemoId();
                annotation.memoText = data.getText();
                annotation.setSyncCreateTime(data.getCreateTime());
                annotation.setSyncUpdateTime(data.getUpdateTime());
                annotation.setSyncStatus(AccountStatus.getStatus(data.getStatus()));
                // pushLocal picks rows whose syncUpdateTime is at least syncTime. Stamping the
                // pull time here keeps a memo out of the push as long as its updateTime is below
                // this stamp.
                annotation.setSyncTime(now);
                annotation.setSyncObjectId(data.getObjectId());
                // A new memo is always inserted. A stored one is written only when the cloud
                // updateTime is strictly later; otherwise the field changes above stay in memory
                // only.
                if (!exists) {
                    if (!syncDatabase.insertPenMemo(annotation)) {
                        allSucceeded = false;
                    }
                } else if (data.getUpdateTime() > localUpdateTime && !syncDatabase.updatePenMemo(annotation)) {
                    allSucceeded = false;
                }
            }
        }
    }

    @Override
    public final void pushLocal() {
        //step2.批量上报本地发生改变的数据
        long now = StringUtils.currentTime(1000L);
        SyncDatabase syncDatabase = new SyncDatabase(26);
        String vendor = this.vendor;
        String userId = this.userId;
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            // Joins each memo to its asset for this task's vendor and user, keeping rows whose
            // syncUpdateTime is not below syncTime, i.e. rows edited since their last sync.
            cursor = syncDatabase.db.query("PenMemo,Asset", null, "Asset.vendor=? and Asset.userId=? and Asset.serialId=PenMemo.assetSerialId and PenMemo.syncUpdateTime >= PenMemo.syncTime", new String[]{vendor, userId}, null, null, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    Annotation penMemoFromCursor = SyncDatabase.penMemoFromCursor(cursor);
                    // brn is taken from the joined row's id column.
                    penMemoFromCursor.brn = cursor.getString(cursor.getColumnIndex("id"));
                    arrayList.add(penMemoFromCursor);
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
            Annotation annotation = (Annotation) it.next();
            long syncTime = annotation.getSyncTime();
            long syncUpdateTime = annotation.getSyncUpdateTime();
            String syncObjectId = annotation.getSyncObjectId();
            if (syncObjectId == null || syncUpdateTime >= syncTime) {
                try {
                    // Stamped before the map is built, so the request and the row saved later
                    // carry the same syncTime.
                    annotation.setSyncTime(now);
                    HashMap hashMap = new HashMap();
                    hashMap.put("brn", annotation.brn);
                    hashMap.put("itemId", annotation.itemId);
                    hashMap.put("userId", userId);
                    hashMap.put("vendor", vendor);
                    hashMap.put("canvasWidth", annotation.pageWidth);
                    hashMap.put("canvasHeight", annotation.pageHeight);
                    hashMap.put("text", annotation.memoText);
                    hashMap.put("point", annotation.pointsString());
                    hashMap.put("memoId", annotation.memoStyle);
                    hashMap.put("uuid", annotation.memoUuid);
                    hashMap.put("createTime", annotation.getSyncCreateTime());
                    hashMap.put("updateTime", annotation.getSyncUpdateTime());
                    hashMap.put("status", annotation.getSyncStatus().getValue());
                    hashMap.put("syncTime", annotation.getSyncTime());

                    createArrayNode.add(buildRequest(hashMap, annotation.getSyncObjectId()));

                    // Added only after its request, which keeps requests and arrayList2 in the
                    // same order. A memo whose request fails to build is in neither.
                    arrayList2.add(annotation);
                } catch (Exception e2) {
                    e2.toString();
                }
            }
        }
        if (createArrayNode.size() > 0) {
            try {
                createObjectNode.put("requests", createArrayNode);
                List sendBatch = sendBatch(objectMapper.writeValueAsString(createObjectNode));
                // Responses pair with memos by position, and only when the counts match; otherwise
                // no row is saved. With three requests, the second response belongs to
                // arrayList2.get(1).
                if (sendBatch != null && sendBatch.size() == arrayList2.size()) {
                    for (int i2 = 0; i2 < arrayList2.size(); i2++) {
                        Annotation annotation2 = (Annotation) arrayList2.get(i2);
                        SyncResponse response = (SyncResponse) sendBatch.get(i2);
                        if (response.getSuccess() != null) {
                            // A first upload stores the returned object id and is saved. A memo
                            // that already had an id is saved only when updatedAt is present. Any
                            // other response, or a null success, skips the row.
                            if (annotation2.getSyncObjectId() == null && response.getSuccess().getObjectId() != null) {
                                annotation2.setSyncObjectId(response.getSuccess().getObjectId());
                            } else if (annotation2.getSyncObjectId() == null || response.getSuccess().getUpdatedAt() == null) {
                                continue;
                            }

                            // The saved syncTime is this run's stamp, so the row leaves the push
                            // set until an edit moves syncUpdateTime up to it.
                            if (!syncDatabase.updatePenMemo(annotation2)) {
                                allSucceeded = false;
                            }
                        }
                    }
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    public MemoSyncTask(EncryptedRequest request, String userId, String domain, Asset asset) {
        // The task name is fixed as "SyncMemo".
        super(request, asset, userId, domain, "SyncMemo");
    }
}
