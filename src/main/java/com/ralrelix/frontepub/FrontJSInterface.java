/*
 * Bridges script running in the reader's WebView to the native reading activity. Each
 * @JavascriptInterface method is called from page script, and the methods that act do so only when
 * a listener was supplied. They cast that listener to FrontEpubBaseActivity, or to
 * RalrelixFrontEpubActivity, to reach its asset, preferences, reading progress, annotation and
 * bookmark lists, text-to-speech engine and reading tracker. Settings, pagination and cloud config
 * are kept as JSON strings in a per-asset SharedPreferences file, and annotations and bookmarks
 * are upserted per spine into SQLite tables kept in step with the activity's lists. UI work is
 * posted with runOnUiThread because these calls arrive on a WebView background thread.
 */
package com.ralrelix.frontepub;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ReadableType;
import com.ralrelix.domain.ReadingRecord;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.epub.FrontEpubAnnotation;

import bookmark.Bookmark;


import database.DatabaseProvider;

import app.reading.ReadingTracker;

import util.StringUtils;

import ui.UiTask;
import callbacks.CallbackTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.sqlite.database.sqlite.SQLiteConstraintException;
import org.sqlite.database.sqlite.SQLiteDatabase;

import tw.edu.fenveza.reader.RalrelixFrontEpubActivity;

/**
 * ==========================WebView 的 JS 介面==========================
 */
public class FrontJSInterface {

    Context mContext;
    private static final String TAG = "FrontJS";
    /**
     * Returned by getInterfaceName; it holds the same text as TAG.
     */
    private final String interfaceName = "FrontJS";
    /**
     * Null when the one-argument constructor is used, which makes every bridge method do nothing.
     * When set, it must be a FrontEpubBaseActivity, because each method casts it to one;
     * setPageRecord and setCloudSyncDataTypeReadingRecord also need a RalrelixFrontEpubActivity.
     */
    private FrontEpubCallbacks listener;


    /** Instantiate the interface and set the context */
    public FrontJSInterface(Context c, FrontEpubCallbacks listener) {
        mContext = c;
        this.listener = listener;
    }

    /**
     * Leaves listener null, so calls from the page are ignored.
     */
    public FrontJSInterface(Context c) {
        mContext = c;
    }

    /*------------------------main-----------------------*/
    @JavascriptInterface
    public void initialization(){
        // Posts ReaderLoadTask with mode 2 to the UI thread; closeBook posts the same task with
        // mode 1.
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            activity.runOnUiThread(new ReaderLoadTask(activity, 2));
        }
    }

    @JavascriptInterface
    public void readerMount(){
        // Nothing to do for this event.
    }

    @JavascriptInterface
    public void closeBook(){
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            activity.runOnUiThread(new ReaderLoadTask(activity, 1));
        }
    }

    @JavascriptInterface
    public void fontSizeEvent(String obj){
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            FontSizeDataObj fontSize = (FontSizeDataObj) new Gson().fromJson(obj, FontSizeDataObj.class);
            fontSize.getFontSize();
            // Stores the size under textSize in the preferences file EPUB_SETTING_ plus the asset
            // id. settingChanged, pagination and setCloudConfig write to the same file. Mode 0 is
            // Context.MODE_PRIVATE, and apply writes asynchronously.
            activity.getSharedPreferences("EPUB_SETTING_" + activity.asset.getId(), 0).edit()
                    .putInt("textSize", fontSize.getFontSize()).apply();
        }
    }
    @JavascriptInterface
    public void settingChanged(String obj){
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            SettingDataObj setting = (SettingDataObj) new Gson().fromJson(obj, SettingDataObj.class);
            // The raw JSON string is stored rather than the parsed object, so fields that
            // SettingDataObj does not map are kept in preferences too.
            activity.getSharedPreferences("EPUB_SETTING_" + activity.asset.getId(), 0).edit()
                    .putString("settings", obj).apply();
            if (setting.getTurner() != null) {
                setting.getTurner().getTurnerType();
                setting.getTurner().isPreviewing();
            }
            // The parsed setting is handed to UiTask with mode 9 on the UI thread.
            activity.runOnUiThread(new UiTask(activity, setting, 9));
        }
    }

    @JavascriptInterface
    public void pagination(String obj){
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            // Stored unparsed under pagination, replacing any earlier value for this asset.
            activity.getSharedPreferences("EPUB_SETTING_" + activity.asset.getId(), 0).edit()
                    .putString("pagination", obj).apply();
        }
    }

    @JavascriptInterface
    public void flipToItem(String obj){
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            FlipItemDataObj item = (FlipItemDataObj) new Gson().fromJson(obj, FlipItemDataObj.class);
            item.getPosition();
            item.getSpineIndex();
            activity.readingProgress.itemId = item.getSpineId();
            // The position is scaled by 100000 and truncated to an int, so 0.5 is stored as 50000
            // and 0.123456 as 12345.
            activity.readingProgress.position = (int) (item.getPosition() * 100000.0F);
            // Stamps the in-memory progress with a new update time and ACTIVE sync status; this
            // method writes nothing to the database or preferences.
            activity.readingProgress.refreshUpdateTime();
            activity.readingProgress.setSyncStatus(AccountStatus.ACTIVE);
        }
    }

    /**
     * Saves the annotation JSON of one spine item. It updates the row behind the matching
     * in-memory entry, or else inserts a row, reads back its generated serial id and adds the new
     * entry to activity.annotations.
     */
    @JavascriptInterface
    public void annotation(String spineId, String obj){
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            // The create-if-not-exists runs on every call, so the table is there before the update
            // or insert below. The table declares ON DELETE CASCADE to Asset(serialId).
            String createTable = StringUtils.concat(AccountStatus.ACTIVE,
                    new StringBuilder("create table if not exists FrontEpubAnnotation(annotationSerialId Integer,assetSerialId Integer not null, spineId varchar(100) not null,annotations text not null,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '"),
                    "',primary key(annotationSerialId),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
            SQLiteDatabase db = DatabaseProvider.getDatabase();
            db.execSQL(createTable);

            // Update the stored entry of this spine if there is one
            Iterator iterator = activity.annotations.iterator();
            // Only the first in-memory entry with this spineId is changed, and the method returns
            // right after it.
            while (iterator.hasNext()) {
                FrontEpubAnnotation annotation = (FrontEpubAnnotation) iterator.next();
                if (annotation.getSpineId().equals(spineId)) {
                    annotation.setAnnotations(obj);
                    annotation.refreshUpdateTime();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("spineId", annotation.getSpineId());
                        values.put("annotations", annotation.getAnnotations());
                        values.put("syncUpdateTime", Long.valueOf(annotation.getSyncUpdateTime()));
                        values.put("syncStatus", annotation.getSyncStatus().getValue());
                        values.put("syncTime", Long.valueOf(annotation.getSyncTime()));
                        if (annotation.getSyncObjectId() != null) {
                            values.put("syncObjectId", annotation.getSyncObjectId());
                        }
                        // The row is found by the serial id read back when the entry was first
                        // inserted; assetSerialId and syncCreateTime are left as stored.
                        db.update("FrontEpubAnnotation", values, "annotationSerialId=?",
                                new String[]{annotation.getAnnotationSerialId()});
                    } catch (Exception e) {
                        e.toString();
                    } finally {
                        SQLiteDatabase.releaseMemory();
                    }
                    // Returning here skips the insert path even when the update threw, so a known
                    // spine never gets a second row from this method.
                    return;
                }
            }

            // Otherwise insert a new entry and read back its serial id
            FrontEpubAnnotation created = new FrontEpubAnnotation();
            // The sync timestamps and status written below are whatever newSData set on the new
            // object.
            created.newSData();
            created.setSpineId(spineId);
            created.setAnnotations(obj);
            String serialId = activity.asset.getSerialId();
            try {
                ContentValues values = new ContentValues();
                values.put("assetSerialId", serialId);
                values.put("spineId", created.getSpineId());
                values.put("annotations", created.getAnnotations());
                values.put("syncCreateTime", Long.valueOf(created.getSyncCreateTime()));
                values.put("syncUpdateTime", Long.valueOf(created.getSyncUpdateTime()));
                values.put("syncTime", Long.valueOf(created.getSyncTime()));
                values.put("syncStatus", created.getSyncStatus().getValue());
                if (created.getSyncObjectId() != null) {
                    values.put("syncObjectId", created.getSyncObjectId());
                }
                if (db.insertOrThrow("FrontEpubAnnotation", null, values) != -1L) {
                    created.getSpineId();
                }
            } catch (Exception e) {
                boolean constraintViolation = e instanceof SQLiteConstraintException;
            } finally {
                SQLiteDatabase.releaseMemory();
            }

            // Reads back this asset's rows for the spine, newest update first, and takes the first
            // ACTIVE one. annotationSerialId was left out of the insert, and because it is an
            // INTEGER primary key, SQLite assigned it.
            String assetSerialId = activity.asset.getSerialId();
            FrontEpubAnnotation saved = null;
            Cursor cursor = null;
            try {
                cursor = db.query("FrontEpubAnnotation", null, "assetSerialId=? and spineId=?",
                        new String[]{assetSerialId, spineId}, null, null, "syncUpdateTime desc");
                // moveToFirst followed by getCount steps visits each row at most once, and the
                // loop stops at the first ACTIVE row.
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        FrontEpubAnnotation row = com.bumptech.glide.ReadingUtils.annotationFromCursor(cursor);
                        if (row.getSyncStatus() == AccountStatus.ACTIVE) {
                            saved = row;
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.toString();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                SQLiteDatabase.releaseMemory();
            }
            // With no ACTIVE row found, for example after a failed insert, the entry is not added
            // to the list, so the next call for this spine takes the insert path again.
            if (saved == null) {
                return;
            }
            // Copying the serial id lets later calls for this spine update this row through the
            // loop above instead of inserting.
            created.setAnnotationSerialId(saved.getAnnotationSerialId());
            activity.annotations.add(created);
        }
    }

    /**
     * Saves the bookmark JSON of one spine item, following the same update-or-insert flow as
     * annotation but on EpubCFIBookmark2 and activity.bookmarks. addBookmark and removeBookmark
     * pass the spine's whole list as JSON.
     */
    @JavascriptInterface
    public void bookmark(String spineId, String obj){
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            String createTable = StringUtils.concat(AccountStatus.ACTIVE,
                    new StringBuilder("create table if not exists EpubCFIBookmark2(bookmarkSerialId Integer,assetSerialId Integer not null, spineId varchar(100) not null,bookmarks text not null,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '"),
                    "',primary key(bookmarkSerialId),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
            SQLiteDatabase db = DatabaseProvider.getDatabase();
            db.execSQL(createTable);

            // Update the stored entry of this spine if there is one
            Iterator iterator = activity.bookmarks.iterator();
            while (iterator.hasNext()) {
                Bookmark bookmark = (Bookmark) iterator.next();
                // Only the first in-memory entry for this spine is updated, after which the method
                // returns.
                if (bookmark.spineId.equals(spineId)) {
                    bookmark.bookmarks = obj;
                    bookmark.refreshUpdateTime();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("spineId", bookmark.spineId);
                        values.put("bookmarks", bookmark.bookmarks);
                        values.put("syncUpdateTime", Long.valueOf(bookmark.getSyncUpdateTime()));
                        values.put("syncStatus", bookmark.getSyncStatus().getValue());
                        values.put("syncTime", Long.valueOf(bookmark.getSyncTime()));
                        if (bookmark.getSyncObjectId() != null) {
                            values.put("syncObjectId", bookmark.getSyncObjectId());
                        }
                        // The update matches on bookmarkSerialId, which was copied from the row
                        // read back after the first insert.
                        db.update("EpubCFIBookmark2", values, "bookmarkSerialId=?",
                                new String[]{bookmark.bookmarkSerialId});
                    } catch (Exception e) {
                        e.toString();
                    } finally {
                        SQLiteDatabase.releaseMemory();
                    }
                    return;
                }
            }

            // Otherwise insert a new entry and read back its serial id
            Bookmark created = new Bookmark();
            created.newSData();
            created.spineId = spineId;
            created.bookmarks = obj;
            String serialId = activity.asset.getSerialId();
            try {
                ContentValues values = new ContentValues();
                values.put("assetSerialId", serialId);
                values.put("spineId", created.spineId);
                values.put("bookmarks", created.bookmarks);
                values.put("syncCreateTime", Long.valueOf(created.getSyncCreateTime()));
                values.put("syncUpdateTime", Long.valueOf(created.getSyncUpdateTime()));
                values.put("syncTime", Long.valueOf(created.getSyncTime()));
                values.put("syncStatus", created.getSyncStatus().getValue());
                if (created.getSyncObjectId() != null) {
                    values.put("syncObjectId", created.getSyncObjectId());
                }
                // bookmarkSerialId is not in the values, so SQLite assigns it as the INTEGER
                // primary key, and it is read back below.
                db.insertOrThrow("EpubCFIBookmark2", null, values);
            } catch (Exception e) {
                boolean constraintViolation = e instanceof SQLiteConstraintException;
            } finally {
                SQLiteDatabase.releaseMemory();
            }

            String assetSerialId = activity.asset.getSerialId();
            Bookmark saved = null;
            Cursor cursor = null;
            try {
                cursor = db.query("EpubCFIBookmark2", null, "assetSerialId=? and spineId=?",
                        new String[]{assetSerialId, spineId}, null, null, "syncUpdateTime desc");
                // The loop takes the newest ACTIVE row for this asset and spine, stepping each row
                // at most once.
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Bookmark row = Bookmark.fromCursor(cursor);
                        if (row.getSyncStatus() == AccountStatus.ACTIVE) {
                            saved = row;
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.toString();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                SQLiteDatabase.releaseMemory();
            }
            // Without an ACTIVE row the new bookmark stays out of the list, so the next call for
            // this spine inserts again.
            if (saved == null) {
                return;
            }
            // With the serial id copied, later calls for this spine take the update path.
            created.bookmarkSerialId = saved.bookmarkSerialId;
            activity.bookmarks.add(created);
        }
    }

    /** A bookmark added on the page (DID_ADD_BOOKMARK): saved with the rest of its spine's bookmarks, as bookmark() saves them. */
    @JavascriptInterface
    public void addBookmark(String obj){
        if(listener != null){
            // The type key is dropped before storing, and spineId is read from the same object, so
            // the page must send it in obj.
            Map added = (Map) new Gson().fromJson(obj, Map.class);
            added.remove("type");
            String spineId = (String) added.get("spineId");
            // The new entry is appended to the spine's stored list and the whole list is written
            // back; for example, a stored [A] plus B gives [A, B].
            List list = spineBookmarks(spineId);
            list.add(added);
            bookmark(spineId, new Gson().toJson(list));
        }
    }

    /** A bookmark removed on the page (DID_REMOVE_BOOKMARK): the rest of its spine's bookmarks saved, as bookmark() saves them. */
    @JavascriptInterface
    public void removeBookmark(String spineId, String cfi){
        if(listener != null){
            List list = spineBookmarks(spineId);
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Map entry = (Map) iterator.next();
                // Every entry whose cfi equals the given one is removed. A null cfi removes
                // nothing, but the list is still rewritten.
                if (cfi != null && cfi.equals(entry.get("cfi"))) {
                    iterator.remove();
                }
            }
            bookmark(spineId, new Gson().toJson(list));
        }
    }

    /**
     * Parses the JSON of the first in-memory bookmark entry for this spine into a mutable list of
     * maps. It returns a new empty list when the spine has no entry, its JSON is null, or the JSON
     * parses to null. Gson reads numbers in these maps as doubles, so an integer 3 is written back
     * as 3.0. It is only called after the listener null check.
     */
    private List spineBookmarks(String spineId) {
        for (Bookmark saved : ((FrontEpubBaseActivity) listener).bookmarks) {
            if (saved.spineId.equals(spineId) && saved.bookmarks != null) {
                List list = (List) new Gson().fromJson(saved.bookmarks, List.class);
                return list != null ? list : new java.util.ArrayList();
            }
        }
        return new java.util.ArrayList();
    }

    @JavascriptInterface
    public void ttsTextToSpeech(String text){
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            if (activity.tts != null) {
                Gson parser = new Gson();
                TtsTextToSpeechObj request;
                try {
                    // A JSON syntax error is caught and the request is dropped.
                    request = (TtsTextToSpeechObj) parser.fromJson(text, TtsTextToSpeechObj.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    request = null;
                }
                if (request != null) {
                    float curRate = request.getCurRate();
                    String voice = request.getVoice();
                    TtsTextToSpeechObj current = activity.ttsSetting;
                    // The rate and voice go to the engine only when they differ from
                    // activity.ttsSetting, which holds the values last applied.
                    if (current.getCurRate() != curRate) {
                        current.setCurRate(curRate);
                        activity.tts.setSpeechRate(curRate);
                    }
                    if (!current.getVoice().equals(voice)) {
                        HashMap voices = activity.voiceMap;
                        // A voice is applied only if voiceMap has it; otherwise the current voice
                        // stays and the text is still spoken.
                        if (voices.get(voice) != null) {
                            current.setVoice(voice);
                            activity.tts.setVoice((Voice) voices.get(request.getVoice()));
                        }
                    }
                    HashMap<String, String> params = new HashMap<>();
                    // Each utterance gets a fresh id from the activity's counter: TTS_UNIQUE_ID0,
                    // then TTS_UNIQUE_ID1, and so on.
                    params.put("utteranceId", "TTS_UNIQUE_ID" + activity.utteranceCount++);
                    // Queue mode 0 is TextToSpeech.QUEUE_FLUSH, so a new request cuts off whatever
                    // is being spoken.
                    activity.tts.speak(request.getText(), 0, params);
                }
            }
        }
    }

    @JavascriptInterface
    public void ttsStopTextToSpeech(String text){
        if(listener != null){
            TextToSpeech tts = ((FrontEpubBaseActivity) listener).tts;
            if (tts != null) {
                tts.stop();
            }
        }
    }

    @JavascriptInterface
    public void openUrl(String url){
        if(listener != null){
            // The url is shown in a web page sized to the WebView's current width and height.
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            if (url.contains("wikipedia")) {
                activity.showWebPage(activity.webView.getWidth(), activity.webView.getHeight(), url);
            } else {
                activity.showWebPage(activity.webView.getWidth(), activity.webView.getHeight(), url);
            }
        }
    }

    @JavascriptInterface
    public void jsError(String errMsg){
        // Nothing to do for this event.
    }

    @JavascriptInterface
    public void broadcastVideo(String videoId){
        // Nothing to do for this event.
    }

    @JavascriptInterface
    public void setCloudConfig(String json){
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            // The config is stored only for assets whose status is not IMPORT; for imported assets
            // the call has no effect.
            if (ReadableType.IMPORT != activity.asset.getStatus()) {
                activity.getSharedPreferences("EPUB_SETTING_" + activity.asset.getId(), 0).edit()
                        .putString("cloudSyncConfig", json).apply();
            }
        }
    }

    @JavascriptInterface
    public void setPageRecord(String json){
        if(listener != null){
            FrontEpubBaseActivity base = (FrontEpubBaseActivity) listener;
            // The type from ReadingRecordListToken gives Gson the element type, and each element
            // is cast to ReadingRecord below.
            List list = (List) new Gson().fromJson(json, new ReadingRecordListToken().getType());
            // Requires the listener to be a RalrelixFrontEpubActivity, not just a
            // FrontEpubBaseActivity.
            RalrelixFrontEpubActivity activity = (RalrelixFrontEpubActivity) base;
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    ReadingRecord record = (ReadingRecord) list.get(i);
                    ReadingTracker tracker = activity.readingTracker;
                    // Each record in turn becomes the tracker's current record, gets a fresh
                    // random UUID and takes the owner, category, reading id and type, start date
                    // and asset serial id from the tracker's asset. It also takes the device model
                    // and ACTIVE status, and is then saved with its own timestamps and date
                    // fields. With no tracker the records are skipped, but the sleep-mode task
                    // below still runs.
                    if (tracker != null) {
                        tracker.currentRecord = record;
                        record.setUuid(UUID.randomUUID().toString());
                        ReadingRecord current = tracker.currentRecord;
                        Asset asset = tracker.asset;
                        current.setAssetSerialId(asset.getSerialId());
                        tracker.currentRecord.setOwnerCode(asset.getOwner());
                        tracker.currentRecord.setCategoryName(asset.getCategoryName());
                        tracker.currentRecord.setReadingId(asset.getReadingId());
                        tracker.currentRecord.setReadingType(asset.getReadingType());
                        tracker.currentRecord.setPlatform(Build.MODEL);
                        tracker.currentRecord.setStartDate(asset.getStartDate());
                        tracker.currentRecord.setSyncStatus(AccountStatus.ACTIVE);
                        tracker.saveRecord(tracker.currentRecord.getSyncCreateTime(), tracker.currentRecord.getSyncUpdateTime(),
                                tracker.currentRecord.getDuration(), tracker.currentRecord.getYear(), tracker.currentRecord.getMonth(),
                                tracker.currentRecord.getDate(), tracker.currentRecord.getHour(), true);
                    }
                }
            }
            // Current time in whole seconds, for example 12345678 ms becomes 12345, passed to
            // SleepModeRunnable with mode 1.
            long seconds = ReadingTracker.nowMillis() / 1000L;
            activity.runOnUiThread(new SleepModeRunnable(activity, seconds, 1));
        }
    }

    @JavascriptInterface
    public void setCloudSyncDataTypeReadingRecord(){
        if(listener != null){
            RalrelixFrontEpubActivity activity = (RalrelixFrontEpubActivity) listener;
            // Creates the tracker on first use, starting lastTick and totalMillis at the same
            // current time, so syncRecords always has a tracker to run on.
            if (activity.readingTracker == null) {
                ReadingTracker tracker = new ReadingTracker(activity, activity.asset);
                activity.readingTracker = tracker;
                tracker.lastTick = tracker.totalMillis = ReadingTracker.nowMillis();
            }
            activity.readingTracker.syncRecords(new CallbackTask(19));
        }
    }

    @JavascriptInterface
    public void setVolumeTurnPage(String json){
        if(listener != null){
            FrontEpubBaseActivity activity = (FrontEpubBaseActivity) listener;
            if (json != null) {
                SharedPreferences preferences = activity.preferences;
                if (preferences != null) {
                    // Only the exact string true turns the option on; any other non-null value,
                    // such as TRUE or 1, turns it off, and null leaves it unchanged. This writes
                    // to activity.preferences, not to the per-asset file.
                    preferences.edit().putBoolean("volumeToTurnPage", "true".equals(json)).apply();
                }
            }
        }
    }


    /*------------------------getter-----------------------*/
    public String getInterfaceName() {
        return interfaceName;
    }
}
