/*
 * Two-way sync of one asset's bookmarks between the remote service and the local AssetBookmark
 * table. pullRemote reads remote records in pages of 500, keeps the newest per spine id, then
 * inserts new local rows or overwrites older ones under the asset's local serial id. pushLocal
 * selects rows whose syncUpdateTime is at or after their syncTime, sends them as one batch, and
 * writes back object ids and sync stamps from successful responses. Local write failures clear
 * allSucceeded, so the base class keeps the previous sync time.
 */
package app.sync.page;

import request.EncryptedRequest;

import util.StringUtils;

import app.storage.SyncDatabase;

import android.database.Cursor;

import com.ralrelix.cloud.BookmarkSData;
import com.ralrelix.cloud.SyncResponse;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ContentEntry;

import app.sync.SyncManager;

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
import org.codehaus.jackson.map.type.CollectionType;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.sqlite.database.sqlite.SQLiteDatabase;

public final class BookmarkSyncTask extends BaseSyncTask {
	
	public BookmarkSyncTask(EncryptedRequest encrypt, Asset asset,String userId, String vendor, String className) {
		super(encrypt, asset,userId,vendor,className);
	}
	
	@Override
	public final void pullRemote() {
		long syncTime = StringUtils
			.currentTime(1000);
		List questions = new ArrayList();
		SyncDatabase reader = new SyncDatabase(4);
		int skip = 0;
		
		// The asset must be non-null and present locally; -1 ends the pull without touching local
		// data.
		int assetSerialId = reader.findSerialId(userId, vendor, asset.getId());
		if(assetSerialId == -1) {
			return;
		}
		do {
			List<BookmarkSData> results = null;
			try {
				InputStream in = fetchPage(skip);
				if(in != null) {
					JsonFactory f = new JsonFactory();
					ObjectMapper mapper = new ObjectMapper(f);
					// Extra server fields are ignored rather than failing the parse.
					mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					f.setCodec(mapper);
					JsonParser jsonParser = f.createJsonParser(in);
					JsonToken token;
					while ((token = jsonParser.nextToken()) != JsonToken.END_OBJECT && token != null) {
			            String fieldname = jsonParser.getCurrentName();
			            if ("results".equals(fieldname)) {
			            	jsonParser.nextToken();
			            	CollectionType type = mapper.getTypeFactory().
			                constructCollectionType(List.class, BookmarkSData.class);
			            	results =  (List)mapper.readValue(jsonParser, type);
			            }
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (results != null) {
				questions.addAll(results);
			}
			// A full page of 500 means more may follow; a short, missing or failed page ends the
			// loop. For 1200 records pages of 500, 500 and 200 are read at skip 0, 500 and 1000.
			if (results == null || results.size() != 500) {
				break;
			}
			skip += 500;
		} while (true);
		/**
		 * if exists duplicate spine id in pull down data, keep the latest data
		 */
		if (questions.size() > 0) {
			List finalResult = new ArrayList();
			HashMap spineIds = new HashMap();
			List tempResult = new ArrayList();
			tempResult.addAll(questions);
			Iterator it = tempResult.iterator();
			while (it.hasNext()) {
				BookmarkSData data = (BookmarkSData)it.next();
				String key = data.getSpineId();
				if (spineIds.containsKey(key)) {
					if (((Long)spineIds.get(key)).longValue() > data.getUpdateTime()) {
						continue;
					}
				}
				spineIds.put(key, data.getUpdateTime());
			}
			Iterator iterator = tempResult.iterator();
			while (iterator.hasNext()) {
				BookmarkSData data = (BookmarkSData)iterator.next();
				String key = data.getSpineId();
				if (((Long)spineIds.get(key)).longValue() == data.getUpdateTime()) {
					finalResult.add(data);
				}
			}
			questions = finalResult;
		}
		
		Iterator iterator = questions.iterator();
		while (iterator.hasNext()) {
			BookmarkSData data = (BookmarkSData)iterator.next();
			/**
			 * invalid domain id
			 */
			String[] errDomains = data.getDomainId().split("-");
			if (errDomains.length < 2) {
				continue;
			}
			String itemVendor = errDomains[0];
			String itemUserId = errDomains[1];
			
			
			SyncDatabase writer = new SyncDatabase(3);
			boolean isUpdate = true;
			ContentEntry bookmarkData = writer.findAssetBookmark(String.valueOf(assetSerialId), data.getSpineId());
			
			if (bookmarkData == null) {
				bookmarkData = new ContentEntry(String.valueOf(assetSerialId), data.getSpineId());
				isUpdate = false;
			}
			// Captured before the remote time overwrites it, for the newer-than check below.
			long localUpdateTime = bookmarkData.getSyncUpdateTime();

			bookmarkData.title = String.valueOf(assetSerialId);
			bookmarkData.href = data.getSpineId();
			bookmarkData.setSyncCreateTime(data.getCreateTime());
			bookmarkData.setSyncUpdateTime(data.getUpdateTime());
 
			String accountStatus = data.getStatus();
			// Only "DELETE" maps to deleted; any other status maps to active.
			bookmarkData.setSyncStatus(AccountStatus.getStatus(accountStatus.equals("DELETE") ? "deleted": "active"));
			// Stamped with the pull start time, so the push query, which wants syncUpdateTime >=
			// syncTime, skips this row unless its update time reaches this stamp.
			bookmarkData.setSyncTime(syncTime);
			bookmarkData.setSyncObjectId(data.getObjectId());
			bookmarkData.mimeType = data.getText();
			
			// Existing rows change only when the remote copy is strictly newer; missing rows are
			// always inserted.
			if (isUpdate) {
				if (data.getUpdateTime() > localUpdateTime) {
					if (!writer.updateAssetBookmark(bookmarkData)) {
						allSucceeded = false;
					}
				}
			} else {
				if (!writer.insertAssetBookmark(bookmarkData)) {
					allSucceeded = false;
				}
			}
			// Set for every record reaching this point, even when no write happened.
			SyncManager.getInstance().dataChanged = true;
		}
	}
	
	@Override
	public final void pushLocal() {
		long syncTime = StringUtils
			.currentTime(1000);
		String itemVendor = vendor;
		String itemUserId = userId;
		Asset item = asset;
		String itemAssetId = item.getId();
		// Also used for the write-backs after the batch.
		SyncDatabase reader = new SyncDatabase(3);
		ArrayList syncData = new ArrayList();
		Cursor cursor = null;
		try {
			// Joins bookmarks to this vendor, user and asset id; the last condition picks rows
			// changed since their last sync stamp.
			cursor = reader.db.query(
				"AssetBookmark,Asset",
				null,
				"Asset.vendor=? and Asset.userId=? and Asset.id=? and Asset.serialId=AssetBookmark.assetSerialId and AssetBookmark.syncUpdateTime >= AssetBookmark.syncTime",
				new String[] { itemVendor, itemUserId, itemAssetId }, null,
				null, null);

			if (cursor.moveToFirst()) {
				for (int index = 0; index < cursor.getCount(); ++index) {
					ContentEntry itemSyncData = SyncDatabase.assetBookmarkFromCursor(cursor);
					// The asset's id column, uploaded as brn.
					int columnIndex = cursor.getColumnIndex("id");
					String accountId = cursor.getString(columnIndex);
					itemSyncData.brn = accountId;
					syncData.add(itemSyncData);
					cursor.moveToNext();
				}
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			SQLiteDatabase.releaseMemory();
		}
		
		ObjectMapper mapper = new ObjectMapper();
		ArrayNode requests = mapper.createArrayNode();
		ObjectNode sendNode = mapper.createObjectNode();
		ArrayList sendData = new ArrayList();
		Iterator iterator = syncData.iterator();
		while (iterator.hasNext()) {
			ContentEntry uploadData = (ContentEntry)iterator.next();
			long clientVersion =uploadData.getSyncTime();
			long serverVersion = uploadData.getSyncUpdateTime();
			// This unbraced if guards the whole try: rows without an object id are always sent,
			// others only when syncUpdateTime >= syncTime, which the query already requires.
			if ((uploadData.getSyncObjectId() == null)
					|| (serverVersion >= clientVersion))
			try {
				// Set before building values so the uploaded syncTime and the later write-back
				// carry the same stamp.
				uploadData.setSyncTime(syncTime);
				HashMap values = new HashMap();
				values.put("domainId", itemVendor + "-" + itemUserId);
				values.put("assetUUID", item.getUuid());
				values.put("brn", uploadData.brn);				
				values.put("spineId", uploadData.href);					
				values.put("os", "android");
				values.put("text", uploadData.mimeType);
				values.put("userId", itemUserId);
				values.put("vendor", itemVendor);
				values.put("ownerCode", item.getOwner());
				values.put("updateTime", uploadData.getSyncUpdateTime());
				values.put("status", uploadData.getSyncStatus().getValue()
						.equals("deleted") ? "DELETE" : "ADD");
				values.put("syncTime", uploadData.getSyncTime());
				ObjectNode bodyNode = buildRequest(values,uploadData.getSyncObjectId());
				requests.add(bodyNode);
				// Kept in the same order as requests so responses can be paired by index.
				sendData.add(uploadData);
			} catch (Exception ex) {
				ex.toString();
			}
		}
		if(requests.size() > 0) {
			try {
				sendNode.put("requests", requests);
				String json = mapper.writeValueAsString(sendNode);
				List<SyncResponse> responses = sendBatch(json);
				// A count mismatch or failed send writes nothing back and leaves allSucceeded
				// unchanged.
				if(responses != null
						&& responses.size() == sendData.size()) {
					for(int i=0;i<sendData.size();i++) {
						ContentEntry entry = (ContentEntry)sendData.get(i);
						SyncResponse response = responses.get(i);
						if(response.getSuccess() != null) {
							
							// New rows take the returned objectId; rows that already had one are
							// written back only when the response has updatedAt.
							if (entry.getSyncObjectId() == null && response.getSuccess().getObjectId() != null) {
								entry.setSyncObjectId(response.getSuccess().getObjectId());
							} else {
								if (entry.getSyncObjectId() == null || response.getSuccess().getUpdatedAt() == null) continue;
							}
							// Stores the objectId and the syncTime set above, so the row leaves
							// the push query until edited again.
							if (!reader.updateAssetBookmark(entry)) {
								allSucceeded = false;
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
