/*
 * Keeps one class of records in step with a remote REST data service, with subclasses supplying
 * the pull and push steps and this base supplying queries, batch requests and sync bookkeeping.
 * runSync restores the stored sync time into lastSyncTime, stamps currentSyncTime and calls
 * pullRemote, which reads pages through fetchPage for records whose syncTime lies in
 * (lastSyncTime, currentSyncTime]. runUpload calls pushLocal, which turns rows into batch entries
 * with buildRequest and sends them with sendBatch, then stamps and stores a new time. The stored
 * time is written only while allSucceeded is still true, so a subclass clears that flag to keep
 * the same window for the next run.
 */
package app.sync.page;

import request.EncryptedRequest;

import util.StringUtils;

import app.storage.SyncDatabase;

import com.ralrelix.cloud.SyncResponse;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.HejDataType;

import q1.AuthScheme;
import q1.HttpRequestBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.CollectionType;
import org.codehaus.jackson.node.ObjectNode;

public abstract class BaseSyncTask {
	public final String className;
	public final String vendor;
	public final String userId;
	public final Asset asset;
	public final String classesUrl;
	public String syncKey;
	public final String batchUrl;	
	public final HttpRequestBase httpConnection;
	public long lastSyncTime = 0L;
	public long currentSyncTime = 0L;
	public final SyncDatabase store;
	public boolean allSucceeded = true;
	/**
	 * Chooses the fetchPage filter: separate userId and vendor fields when true, a combined
	 * domainId otherwise.
	 */
	public boolean perUser;

	public BaseSyncTask(EncryptedRequest encrypt, Asset asset, String userId,
			String vendor, String className) {
		this.userId = userId;
		this.vendor = vendor;
		this.className = className;
		this.asset = asset;
		this.store = new SyncDatabase(1);
		// classesUrl gets the class name appended per query; batchUrl takes every batch POST.
		this.classesUrl = (String) encrypt.baseUrl + "DataService/1/" + "classes/";
		this.batchUrl = (String) encrypt.baseUrl + "DataService/1/" + "batch";		
		this.httpConnection = com.bumptech.glide.e_2.f(AuthScheme.HTTP);
		this.httpConnection.timeoutMs = 10000;
		// Set once here, so every request made through httpConnection carries these credential
		// headers.
		this.httpConnection.putHeader(
				"HyDS-Application-Id", (String) encrypt.applicationId);
		this.httpConnection.putHeader(
				"HyDS-REST-API-Key", (String) encrypt.restApiKey);	
	}

	public abstract void pullRemote();
	
	public abstract void pushLocal();
	
	public final void runSync() {
		try {
			resetSyncState();
			pullRemote();
			// Only the reading-progress class stores its time after a pull; other classes store it
			// in runUpload.
			if (HejDataType.HEJREADINGPROGRESS.value.equals(className)) {
				saveSyncState();
			}
		} catch (Exception ex) {
			// Any exception ends the run before saveSyncState, so the stored time stays unchanged.
			ex.getMessage();
		}
	}
	
	public final void runUpload() {
		try {
			pushLocal();
			// Restamped after the push so the stored time is no earlier than the upload.
			this.currentSyncTime = StringUtils
				.currentTime(1000);
			saveSyncState();
		} catch (Exception ex) {
			ex.getMessage();
		}
	}
	
	/**
	 * Returns null for an empty map and drops values that are not String, Long, Integer, Float or
	 * Double. A null objectId yields a create (POST); otherwise a conditional PUT whose query
	 * matches objectId and an updateTime below this one, so a newer server copy is left as is. For
	 * updateTime 1700 the query is {"updateTime":{"$lt":1700},"objectId":id}. With an objectId,
	 * values must hold updateTime as a Long, or the cast throws.
	 */
	public final ObjectNode buildRequest(HashMap values, String objectId) {
		if (values.isEmpty()) {
			return null;
		}
		ObjectNode body = null;
		if (!values.isEmpty()) {
			body = new ObjectMapper().createObjectNode();
			for (Iterator iter = values.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				Object value = values.get(key);
				if (value instanceof String) {
					body.put(key, (String) value);
				} else if (value instanceof Long) {
					body.put(key, (Long) value);
				} else if (value instanceof Integer) {
					body.put(key, (Integer) value);
				} else if(value instanceof Float) {
					body.put(key, (Float)value);
				} else if(value instanceof Double) {
					body.put(key, (Double)value);
				}
			}
		}
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		if (objectId == null) {
			node.put("body", body);
			node.put("path", "/1/classes/" + className);
			node.put("method", "POST");
		} else {
			ObjectMapper queryMapper = new ObjectMapper();
			ObjectNode queryBody = queryMapper.createObjectNode();
			ObjectNode sub = queryMapper.createObjectNode();
			sub.put("$lt", (Long)values.get("updateTime"));
			ObjectNode where = queryMapper.createObjectNode();
			where.put("updateTime", sub);
			where.put("objectId", objectId);
			queryBody.put("query",where);
			queryBody.put("update", body);
			node.put("body", queryBody);
			node.put("path", "/1/classes/" + className);
			node.put("method", "PUT");
		}
		return node;
	}
	
	/**
	 * Posts the batch JSON and reads the top-level "responses" array as SyncResponse objects,
	 * which callers pair with their requests by index. Returns null when the field is absent or an
	 * IOException occurs.
	 */
	public final List sendBatch(String json) {
		InputStream in = null;
		List results = null;
		try {
			httpConnection.putHeader("Content-Type", "application/json" + ";"
					+ "charset" + "=" + "UTF-8");
			httpConnection.method = "POST";
			in = httpConnection.fetchWithBody(batchUrl,json);
			JsonFactory f = new JsonFactory();
			ObjectMapper mapper = new ObjectMapper(f);
			
			JsonParser jsonParser = f.createJsonParser(in);
			while (jsonParser.nextToken() != JsonToken.END_OBJECT
					&& jsonParser.getCurrentToken() != null) {
	            String fieldname = jsonParser.getCurrentName();
	            if ("responses".equals(fieldname)) {
	            	jsonParser.nextToken();
	            	CollectionType type = mapper.getTypeFactory().
	                constructCollectionType(List.class, SyncResponse.class);
	            	results = (List)mapper.readValue(jsonParser, type);
	            }
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}
	
	/**
	 * Builds a where filter and asks for up to 500 records from offset skip. With lastSyncTime 100
	 * and currentSyncTime 200 it sends {"syncTime":{"$gt":100,"$lte":200},"domainId":"v-u"}
	 * URL-encoded, plus brn when an asset is set. Returns null if the fetch throws a
	 * RuntimeException.
	 */
	public final InputStream fetchPage(int skip) {
		/** prepare where part of rest interface request parameter*/
		StringBuilder url = new StringBuilder("where=");
		long gt = lastSyncTime;
		long lte = currentSyncTime;
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode time = mapper.createObjectNode();
		ObjectNode syncTime = mapper.createObjectNode();
		time.put("$gt", gt);
		time.put("$lte", lte);
		syncTime.put("syncTime", time);
		if(perUser) {
			syncTime.put("userId", userId);
			syncTime.put("vendor", vendor);
		} else {
			syncTime.put("domainId", vendor + "-" + userId);
		}
		if(asset != null)
			syncTime.put("brn", asset.getId());
		String whereStr = "";
		try {
			whereStr = mapper.writeValueAsString(syncTime);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		url.append(URLEncoder.encode(whereStr));
		try {
			return httpConnection.fetch(classesUrl + className + "?"
					+ url.toString() + "&skip=" + skip + "&limit=500");
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The JSON text of domainId and optional brn, used as the sync key prefix so each vendor,
	 * user, asset and class keeps its own time; empty if serialization fails.
	 */
	public final String buildDomainKey() {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode syncTime = mapper.createObjectNode();		
		syncTime.put("domainId", vendor + "-" + userId);
		if(asset != null)
			syncTime.put("brn", asset.getId());
		String whereStr = "";
		try {
			whereStr = mapper.writeValueAsString(syncTime);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		return whereStr;
	}
	/**
	 * restore last sync time from the local store
	 */
	public final void resetSyncState() {
		this.lastSyncTime = 0;
		// Cleared here so a failure in an earlier run does not stop this run from saving.
		this.allSucceeded = true;
		this.syncKey = buildDomainKey() + "_" + className;
		this.lastSyncTime = store.getCloudSyncTime(this.syncKey);
		this.currentSyncTime = StringUtils.currentTime(1000);
	}
	
	public final void saveSyncState() {
		this.syncKey = buildDomainKey() + "_" + className;
		// Re-read to choose insert or update; a stored value of 0 is treated as no row.
		this.lastSyncTime = store.getCloudSyncTime(this.syncKey);
		if (allSucceeded) {
			if (lastSyncTime == 0) {
				store.insertCloudSyncTime(currentSyncTime, syncKey);
			} else {
				store.updateCloudSyncTime(currentSyncTime, syncKey);
			}
		}
	
	}
}
