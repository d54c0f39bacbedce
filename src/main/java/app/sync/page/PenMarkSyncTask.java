/*
 * Syncs one asset's freehand pen marks with a remote store in both directions. pullRemote reads
 * remote records in pages and keeps the newest record for each spine id. If no page has a local
 * edit, it replaces that page's local PenMark rows through saveCurves; if any page has a local
 * edit, it queues every record on SyncManager's records or conflicts lists and writes nothing.
 * pushLocal finds pages with changed marks and merges each page's strokes into one curves record.
 * It sends these as one batch and writes the returned object ids back to the local rows. The
 * inherited allSucceeded flag is cleared when part of either direction fails.
 */
package app.sync.page;

import request.EncryptedRequest;

import util.StringUtils;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;

import app.sort.ItemComparator;
import app.storage.SyncDatabase;

import com.ralrelix.cloud.FreehandCurves;
import com.ralrelix.cloud.FreehandSData;
import com.ralrelix.cloud.SyncResponse;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.EditRecord;
import com.ralrelix.domain.HejDataType;
import com.ralrelix.domain.MergeMode;

import app.sync.SyncManager;
import database.DatabaseProvider;
import util.IoUtils;
import pen.PenMark;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.sqlite.database.sqlite.SQLiteDatabase;

public final class PenMarkSyncTask extends BaseSyncTask {
    /**
     * Maps item id to the remote object id of a local mark on that page. It is rebuilt in each
     * pushLocal so that a merged record without an id can take one from another mark on the same
     * page.
     */
    public final HashMap syncObjectIds = new HashMap();
    /**
     * Spine ids among the newest remote records whose local SyncData row has EDIT status; cleared
     * and refilled on each pull.
     */
    public final ArrayList editedSpineIds = new ArrayList();

    public PenMarkSyncTask(EncryptedRequest request, Asset asset, String vendor, String userId, String topicOrTag) {
        super(request, asset, vendor, userId, topicOrTag);
    }

    /**
     * Decodes the curves blob (Base64, then gunzip, then a JSON array of FreehandCurves) and
     * inserts one PenMark row per curve, all with the same sync metadata. It returns false on a
     * decode failure or on the first failed insert; rows inserted before that stay. An empty or
     * null array still inserts one DELETED row with no points.
     */
    public static boolean saveCurves(FreehandSData freehandSData, Asset asset) {
        SyncDatabase penSyncDatabase = new SyncDatabase(25);
        ObjectMapper objectMapper = new ObjectMapper();
        // This one PenMark object is reused for every inserted curve, so only the fields reset
        // inside the loop differ between rows.
        PenMark penMark = new PenMark((int) freehandSData.getCanvasWidth(), (int) freehandSData.getCanvasHeight(), freehandSData.getSpineId(), asset.getSerialId(), 0);
        penMark.setSyncCreateTime(freehandSData.getCreateTime());
        penMark.setSyncUpdateTime(freehandSData.getUpdateTime());
        penMark.setSyncStatus(AccountStatus.ACTIVE);
        // syncTime is stored in whole seconds since the epoch.
        penMark.setSyncTime(new Date().getTime() / 1000);
        penMark.setSyncObjectId(freehandSData.getObjectId());
        FreehandCurves[] freehandCurvesArr;
        try {
            // The decompressed bytes become a String with the platform default charset before
            // Jackson parses them as a FreehandCurves array.
            freehandCurvesArr = (FreehandCurves[]) objectMapper.readValue(new String(IoUtils.decompressGzip(Base64.decode(freehandSData.getCurves().getBytes(), 10))), FreehandCurves[].class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (freehandCurvesArr == null || freehandCurvesArr.length == 0) {
            penMark.points.clear();
            penMark.penUuid = UUID.randomUUID().toString();
            penMark.setSyncStatus(AccountStatus.DELETED);
            if (!penSyncDatabase.insertPenMark(penMark)) {
                return false;
            }
        } else {
            for (FreehandCurves freehandCurves : freehandCurvesArr) {
                // Points and pressures are cleared because penMark is reused; without this each
                // row would also carry the previous curves' points.
                penMark.points.clear();
                penMark.pressures.clear();
                // An absent or empty stroke color falls back to black so Color.parseColor always
                // gets a color string.
                if (freehandCurves.getStrokeColor() == null || freehandCurves.getStrokeColor().length() == 0) {
                    freehandCurves.setStrokeColor("#000000");
                }
                penMark.setPenColor(Color.parseColor(freehandCurves.getStrokeColor()));
                penMark.pageWidth = freehandCurves.getCanvasWidth();
                penMark.pageHeight = freehandCurves.getCanvasHeight();
                penMark.setPenSize((float) freehandCurves.getStrokeWidth());
                penMark.setAlpha((float) freehandCurves.getStrokeAlpha());
                penMark.deviceType = "";
                // Points read as "{x,y};{x,y,p}". For example "{1.5,2};{3,4,0.7}" gives
                // addPoint(1.5,2), then addPressurePoint(3,4,0.7) and deviceType "eink". Entries
                // with another comma count are skipped. A bad number throws NumberFormatException
                // out of the method, since only the decode step is inside the try.
                String[] split = freehandCurves.getPoints().split(";");
                for (int i = 0; i < split.length; i++) {
                    String[] coordinates = split[i].replace("{", "").replace("}", "").split(",");
                    if (coordinates.length == 2) {
                        penMark.addPoint(Float.parseFloat(coordinates[0]), Float.parseFloat(coordinates[1]));
                    } else if (coordinates.length == 3) {
                        penMark.addPressurePoint(Float.parseFloat(coordinates[0]), Float.parseFloat(coordinates[1]), Float.parseFloat(coordinates[2]));
                        penMark.deviceType = "eink";
                    }
                }
                // Each inserted row gets a fresh uuid, so the rows of one page never share a
                // penUuid.
                penMark.penUuid = UUID.randomUUID().toString();
                if (!penSyncDatabase.insertPenMark(penMark)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fetches all remote records, keeps the newest per spine id, then either rewrites local marks
     * or defers everything to SyncManager when local edits exist.
     */
    @Override
    public final void pullRemote() {
        ArrayList<FreehandSData> arrayList = new ArrayList<>();
        // Both tables are created if missing before any delete or insert. The syncStatus column
        // default is the AccountStatus.ACTIVE value spliced into the DDL.
        StringBuilder builder = new StringBuilder("create table if not exists PenMark(penMarkSerialId INTEGER,assetSerialId Integer not null,itemId varchar(100) not null,penUuid varchar(200) not null,pageWidth int(100) not null,pageHeight int(100) not null,penSize float(100) default 3,penColor int(100) default 0,penAlpha float(1) default 1,point text not null,penStyle int not null,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '");
        String createPenMarkTable = StringUtils.appendAndBuild(AccountStatus.ACTIVE, builder,
                "',primary key(penMarkSerialId)FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
        SQLiteDatabase penMarkDatabase = DatabaseProvider.getDatabase();
        penMarkDatabase.execSQL(createPenMarkTable);
        SQLiteDatabase syncDataDatabase = DatabaseProvider.getDatabase();
        syncDataDatabase.execSQL("create table if not exists SyncData (serialId INTEGER,userId varchar(200) not null,vendor varchar(200) not null,brn varchar(200) not null,itemId varchar(200),type varchar(200),status varchar(200),updateTime long default 0,primary key(serialId));");
        // i is the offset passed to fetchPage. A page of exactly 500 means more may follow, so i
        // grows by 500; any other size, a null list or a failed fetch sets the -1 sentinel. For
        // example, pages of 500, 500 and 120 use offsets 0, 500 and 1000 and collect 1120 records.
        int i = 0;
        do {
            List<FreehandSData> list = null;
            try {
                InputStream fetchPage = fetchPage(i);
                if (fetchPage != null) {
                    JsonFactory jsonFactory = new JsonFactory();
                    ObjectMapper objectMapper = new ObjectMapper(jsonFactory);
                    objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    jsonFactory.setCodec(objectMapper);
                    JsonParser createJsonParser = jsonFactory.createJsonParser(fetchPage);
                    // Reads the response as a stream: only the top-level "results" field becomes
                    // the FreehandSData list, other fields are skipped, and unknown properties
                    // inside records are ignored.
                    if (createJsonParser.nextToken() == JsonToken.START_OBJECT) {
                        while (createJsonParser.nextToken() == JsonToken.FIELD_NAME) {
                            String fieldName = createJsonParser.getCurrentName();
                            createJsonParser.nextToken();
                            if ("results".equals(fieldName)) {
                                list = (List) objectMapper.readValue(createJsonParser, objectMapper.getTypeFactory().constructCollectionType(List.class, FreehandSData.class));
                            } else {
                                createJsonParser.skipChildren();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException ends paging at this offset and keeps whatever list was already
                // parsed.
                e.printStackTrace();
            }
            if (list != null) {
                arrayList.addAll(list);
            }
            if (list == null || list.size() != 500) {
                i = -1;
            } else {
                i += 500;
            }
        } while (i != -1);
        if (arrayList.size() != 0) {
            ArrayList<FreehandSData> latestData = new ArrayList<>();
            HashMap hashMap = new HashMap();
            // Keep only the newest update time for each spine id
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                FreehandSData freehandSData = (FreehandSData) it.next();
                String spineId = freehandSData.getSpineId();
                if (hashMap.containsKey(spineId)) {
                    if (((Long) hashMap.get(spineId)).longValue() > freehandSData.getUpdateTime()) {
                        continue;
                    }
                }
                hashMap.put(spineId, Long.valueOf(freehandSData.getUpdateTime()));
            }
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                FreehandSData freehandSData = (FreehandSData) it2.next();
                if (((Long) hashMap.get(freehandSData.getSpineId())).longValue() == freehandSData.getUpdateTime()) {
                    latestData.add(freehandSData);
                }
            }
            Collections.sort(latestData, new ItemComparator(13));
            SyncDatabase syncDatabase = new SyncDatabase(19);
            this.editedSpineIds.clear();
            Iterator it3 = latestData.iterator();
            boolean hasEdits = false;
            while (it3.hasNext()) {
                FreehandSData freehandSData = (FreehandSData) it3.next();
                // Local edit state is looked up by asset vendor and user, the record's brn and its
                // spine id; EDIT status means a local change not yet merged.
                EditRecord findSyncData = syncDatabase.findSyncData(this.asset.getVendor(), this.asset.getUserId(), freehandSData.getBrn(), freehandSData.getSpineId());
                if (findSyncData != null && MergeMode.EDIT.value.equals(findSyncData.status)) {
                    this.editedSpineIds.add(freehandSData.getSpineId());
                    hasEdits = true;
                }
            }
            // One edited page marks the whole pull as incomplete.
            if (hasEdits) {
                this.allSucceeded = false;
            }
            Iterator it4 = latestData.iterator();
            while (it4.hasNext()) {
                FreehandSData freehandSData = (FreehandSData) it4.next();
                // With edits present nothing is written here. Edited pages go to records and
                // all others to conflicts, for SyncManager to handle.
                if (hasEdits) {
                    if (this.editedSpineIds.contains(freehandSData.getSpineId())) {
                        SyncManager.getInstance().records.add(freehandSData);
                    } else {
                        SyncManager.getInstance().conflicts.add(freehandSData);
                    }
                } else {
                    // Replace path: this drops the page's HEJFREEHAND SyncData row (with the asset
                    // id as brn) and all its local PenMark rows, then re-inserts from the remote
                    // curves. Deleting first keeps old strokes from remaining beside the new ones.
                    syncDataDatabase.delete("SyncData", "vendor=? and userId=? and brn=? and itemId=? and type=?", new String[]{this.vendor, this.userId, this.asset.getId(), freehandSData.getSpineId(), HejDataType.HEJFREEHAND.value});
                    try {
                        penMarkDatabase.delete("PenMark", "assetSerialId=? and itemId=? ", new String[]{this.asset.getSerialId(), freehandSData.getSpineId()});
                    } catch (Exception unused) {
                    } finally {
                        SQLiteDatabase.releaseMemory();
                    }
                    // dataChanged is set before saveCurves runs, so it stays set even when saving
                    // fails.
                    SyncManager.getInstance().dataChanged = true;
                    if (!saveCurves(freehandSData, this.asset)) {
                        this.allSucceeded = false;
                    }
                }
            }
        }
    }

    @Override
    public final void pushLocal() {
        SyncDatabase syncDatabase = new SyncDatabase(19);
        // Stamped as syncTime on every record sent in this push.
        long currentTime = StringUtils.currentTime(1000L);
        SyncDatabase penSyncDatabase = new SyncDatabase(25);
        String vendor = this.vendor;
        String userId = this.userId;
        Asset asset = this.asset;
        String id = asset.getId();
        ArrayList<PenMark> allPenMarks = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Loads every local mark of this asset through the serialId join, with the Asset id
            // column as brn; it is used only to build syncObjectIds.
            cursor = penSyncDatabase.db.query("PenMark,Asset", (String[]) null, "Asset.vendor=? and Asset.userId=? and Asset.id=? and Asset.serialId=PenMark.assetSerialId", new String[]{vendor, userId, id}, (String) null, (String) null, "itemId");
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    PenMark penMarkFromCursor = SyncDatabase.penMarkFromCursor(cursor);
                    penMarkFromCursor.brn = cursor.getString(cursor.getColumnIndex("id"));
                    allPenMarks.add(penMarkFromCursor);
                    cursor.moveToNext();
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
            throw th;
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        String id2 = asset.getId();
        ArrayList<PenMark> changedPenMarks = new ArrayList<>();
        Cursor changedCursor = null;
        try {
            // A mark counts as changed when syncUpdateTime is at or after syncTime.
            changedCursor = penSyncDatabase.db.query("PenMark,Asset", (String[]) null, "Asset.vendor=? and Asset.userId=? and Asset.id=? and Asset.serialId=PenMark.assetSerialId and PenMark.syncUpdateTime >= PenMark.syncTime", new String[]{vendor, userId, id2}, (String) null, (String) null, "itemId");
            if (changedCursor.moveToFirst()) {
                for (int i = 0; i < changedCursor.getCount(); i++) {
                    PenMark penMarkFromCursor = SyncDatabase.penMarkFromCursor(changedCursor);
                    penMarkFromCursor.brn = changedCursor.getString(changedCursor.getColumnIndex("id"));
                    changedPenMarks.add(penMarkFromCursor);
                    changedCursor.moveToNext();
                }
            }
            if (changedPenMarks.size() > 0) {
                ArrayList<String> spineIds = new ArrayList<>();
                for (PenMark penMark : changedPenMarks) {
                    if (!spineIds.contains(penMark.itemId)) {
                        spineIds.add(penMark.itemId);
                    }
                }
                // Already synced marks of each changed page are inserted after the page's position in the id list
                for (String spineId : spineIds) {
                    changedCursor.close();
                    // For each changed page, marks unchanged since the last sync are added as
                    // well, so the page is uploaded with all its strokes and not just the changed
                    // ones.
                    changedCursor = penSyncDatabase.db.rawQuery("SELECT * FROM Asset INNER JOIN PenMark ON Asset.serialId = PenMark.assetSerialId and Asset.vendor=? and Asset.userId=? and Asset.id=? and PenMark.itemId=? and PenMark.syncUpdateTime < PenMark.syncTime order by PenMark.itemId", new String[]{vendor, userId, id2, spineId});
                    if (changedCursor.moveToFirst()) {
                        for (int i = 0; i < changedCursor.getCount(); i++) {
                            PenMark penMarkFromCursor = SyncDatabase.penMarkFromCursor(changedCursor);
                            penMarkFromCursor.brn = changedCursor.getString(changedCursor.getColumnIndex("id"));
                            int indexOf = spineIds.indexOf(spineId);
                            if (indexOf != -1) {
                                // The insert position is an index into spineIds, not into
                                // changedPenMarks; the sort below orders the list anyway.
                                changedPenMarks.add(indexOf + 1, penMarkFromCursor);
                            }
                            changedCursor.moveToNext();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception here is logged and the push goes on with whatever marks were collected.
            e.printStackTrace();
        } finally {
            if (changedCursor != null) {
                changedCursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        // The merge below groups consecutive marks with the same itemId, so each page's marks must
        // be adjacent after this sort; a page split into two runs gives two merged records.
        Collections.sort(changedPenMarks, new ItemComparator(16));
        if (changedPenMarks.size() <= 0) {
            return;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        ArrayNode createArrayNode = objectMapper.createArrayNode();
        ObjectNode createObjectNode = objectMapper.createObjectNode();
        ArrayList<PenMark> sentPenMarks = new ArrayList<>();
        HashMap syncObjectIds = this.syncObjectIds;
        syncObjectIds.clear();
        // When several marks of a page have object ids, the last one read wins.
        for (PenMark penMark : allPenMarks) {
            if (penMark.getSyncObjectId() != null) {
                syncObjectIds.put(penMark.itemId, penMark.getSyncObjectId());
            }
        }
        // Merge the strokes of each page into one record holding all its curves
        ArrayList<PenMark> mergedPenMarks = new ArrayList<>();
        ObjectMapper curvesMapper = new ObjectMapper();
        ArrayNode curvesNode = curvesMapper.createArrayNode();
        PenMark current = null;
        String currentSpineId = null;
        long latestUpdateTime = 0L;
        boolean hasActive = false;
        boolean mergeFailed = false;
        // Each run of equal itemId becomes one record: its first mark, holding a curves JSON of
        // the run's ACTIVE marks and the run's highest syncUpdateTime. Alpha goes from 0–255 to
        // 0–1. For example, marks active at 5, deleted at 9 and active at 7 give two curves and
        // updateTime 9.
        for (PenMark penMark : changedPenMarks) {
            if (currentSpineId == null) {
                currentSpineId = penMark.itemId;
                latestUpdateTime = penMark.getSyncUpdateTime();
                if (penMark.getSyncStatus() == AccountStatus.ACTIVE) {
                    curvesNode.addPOJO(new FreehandCurves(penMark.pointsString(), penMark.paint.getAlpha() / 255.0F, penMark.getColorString(),
                            penMark.paint.getStrokeWidth(), penMark.pageWidth, penMark.pageHeight));
                    hasActive = true;
                }
                current = penMark;
            } else if (currentSpineId.equals(penMark.itemId)) {
                if (penMark.getSyncStatus() == AccountStatus.ACTIVE) {
                    curvesNode.addPOJO(new FreehandCurves(penMark.pointsString(), penMark.paint.getAlpha() / 255.0F, penMark.getColorString(),
                            penMark.paint.getStrokeWidth(), penMark.pageWidth, penMark.pageHeight));
                    hasActive = true;
                }
                if (latestUpdateTime < penMark.getSyncUpdateTime()) {
                    latestUpdateTime = penMark.getSyncUpdateTime();
                }
            } else {
                // When itemId changes, the finished run is serialized and stored, and curvesNode
                // is emptied for the next page.
                String curvesJson;
                try {
                    curvesJson = curvesMapper.writeValueAsString(curvesNode);
                    curvesNode.removeAll();
                } catch (IOException e) {
                    e.printStackTrace();
                    mergeFailed = true;
                    break;
                }
                current.curves = curvesJson;
                // A run whose first mark is DELETED but holds an active stroke is sent as ACTIVE;
                // a run with no active stroke keeps its status and has an empty curves array.
                if (current.getSyncStatus() == AccountStatus.DELETED && hasActive) {
                    current.setSyncStatus(AccountStatus.ACTIVE);
                }
                current.setSyncUpdateTime(latestUpdateTime);
                mergedPenMarks.add(current);
                currentSpineId = penMark.itemId;
                latestUpdateTime = penMark.getSyncUpdateTime();
                current = penMark;
                // hasActive restarts for the new run, based on its first mark alone.
                if (penMark.getSyncStatus() == AccountStatus.ACTIVE) {
                    curvesNode.addPOJO(new FreehandCurves(penMark.pointsString(), penMark.paint.getAlpha() / 255.0F, penMark.getColorString(),
                            penMark.paint.getStrokeWidth(), penMark.pageWidth, penMark.pageHeight));
                    hasActive = true;
                } else {
                    hasActive = false;
                }
            }
        }
        // The last run is flushed here, because the loop only flushes when itemId changes.
        if (!mergeFailed && current != null) {
            try {
                String curvesJson = curvesMapper.writeValueAsString(curvesNode);
                current.setSyncUpdateTime(latestUpdateTime);
                current.curves = curvesJson;
                if (current.getSyncStatus() == AccountStatus.DELETED && hasActive) {
                    current.setSyncStatus(AccountStatus.ACTIVE);
                }
                mergedPenMarks.add(current);
            } catch (IOException e) {
                e.printStackTrace();
                mergeFailed = true;
            }
        }
        // A serialization failure abandons the push before any request is built.
        if (mergeFailed) {
            this.allSucceeded = false;
            return;
        }
        // The device model is sent as the platform field.
        String str2 = Build.MODEL;
        for (PenMark penMark2 : mergedPenMarks) {
            penMark2.getSyncTime();
            penMark2.getSyncUpdateTime();
            String str3 = penMark2.itemId;
            // A merged record without an object id takes the page's known id, so buildRequest
            // receives the existing remote id.
            if (penMark2.getSyncObjectId() == null && syncObjectIds.get(str3) != null) {
                penMark2.setSyncObjectId((String) syncObjectIds.get(str3));
            }
            try {
                penMark2.setSyncTime(currentTime);
                HashMap hashMap = new HashMap();
                hashMap.put("domainId", vendor + "-" + userId);
                hashMap.put("userId", userId);
                hashMap.put("vendor", vendor);
                hashMap.put("ownerCode", asset.getOwner());
                hashMap.put("assetUUID", asset.getUuid());
                hashMap.put("brn", penMark2.brn);
                hashMap.put("spineId", str3);
                hashMap.put("platform", str2);
                hashMap.put("os", "android");
                // Gzip then Base64, the inverse of the decoding in saveCurves.
                hashMap.put("curves", Base64.encodeToString(IoUtils.compressGzip(penMark2.curves), 10));
                hashMap.put("updateTime", Long.valueOf(penMark2.getSyncUpdateTime()));
                hashMap.put("commitStatus", MergeMode.MERGED.value);
                hashMap.put("syncTime", Long.valueOf(penMark2.getSyncTime()));
                ObjectNode buildRequest = buildRequest(hashMap, penMark2.getSyncObjectId());
                createArrayNode.add(buildRequest);
                sentPenMarks.add(penMark2);
            } catch (Exception e) {
                e.toString();
            }
        }
        if (createArrayNode.size() > 0) {
            try {
                createObjectNode.put("requests", createArrayNode);
                List<SyncResponse> sendBatch = sendBatch(objectMapper.writeValueAsString(createObjectNode));
                // Responses are matched to sentPenMarks by position; if the counts differ, nothing
                // is written back.
                if (sendBatch != null && sendBatch.size() == sentPenMarks.size()) {
                    for (int i5 = 0; i5 < sentPenMarks.size(); i5++) {
                        PenMark penMark3 = (PenMark) sentPenMarks.get(i5);
                        SyncResponse syncResponse = (SyncResponse) sendBatch.get(i5);
                        boolean updated;
                        // updated is true when the response supplies a new object id, or when the
                        // mark already has one and the response has updatedAt. Any success
                        // response also sets the page's SyncData status to MERGED.
                        if (syncResponse.getSuccess() != null) {
                            if (penMark3.getSyncObjectId() == null && syncResponse.getSuccess().getObjectId() != null) {
                                penMark3.setSyncObjectId(syncResponse.getSuccess().getObjectId());
                                updated = true;
                            } else if (penMark3.getSyncObjectId() == null || syncResponse.getSuccess().getUpdatedAt() == null) {
                                updated = false;
                            } else {
                                updated = true;
                            }
                            EditRecord findSyncData = syncDatabase.findSyncData(asset.getVendor(), asset.getUserId(), asset.getId(), penMark3.itemId);
                            if (findSyncData != null) {
                                findSyncData.status = MergeMode.MERGED.value;
                                syncDatabase.updateSyncDataStatus(findSyncData);
                            }
                        } else {
                            updated = false;
                        }
                        // The new object id and syncTime are stored only when updated; a failed
                        // store clears allSucceeded.
                        if (updated && !penSyncDatabase.updatePenMarkSync(penMark3)) {
                            this.allSucceeded = false;
                        }
                    }
                }
            } catch (IOException e4) {
                // An IOException from serializing or sending ends the push without changing
                // allSucceeded.
                e4.printStackTrace();
                return;
            }
        }
    }
}
