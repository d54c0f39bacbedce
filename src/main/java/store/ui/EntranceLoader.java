/*
 * Brings the local library catalogue up to date from the server in the background when the device
 * has internet access. loadInBackground reads the last saved update time for the current language
 * and asks the entrances endpoint only for changes since then. If the reply is HTTP 200 and holds
 * all three lists, it upserts library types, entrances and areas into their base tables, plus one
 * row per language in the matching Multi* tables. Only then does it save the current time as the
 * new update time. The parsed lists stay in public fields for whoever reads the loader afterwards,
 * and the method itself always returns null.
 */
package store.ui;

import util.StringUtils;

import app.store.ui.LibraryState;
import app.network.ConnectionMonitor;
import app.storage.SyncDatabase;

import api.ApiResult;
import config.ServerConfig;
import q1.AuthScheme;
import q1.HttpRequestBase;
import parser.EntranceParser;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.NamePair;
import com.ralrelix.domain.SessionInfo;
import com.ralrelix.domain.TextTriplet;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteException;

public final class EntranceLoader extends AsyncTaskLoader<Object> {

    /**
     * Raw lists from the last successful response: area records, entrance records and library-type
     * records. They are only assigned after an HTTP 200 reply, so a failed or offline load leaves
     * the previous values in place.
     */
    public List areas;
    public List entrances;

    /**
     * Result of the internet check at the start of each load; false until the first load runs.
     */
    public boolean needUpdate;

    public List libTypes;
    /**
     * Captured at construction. The request header, the update-time key and every Multi* row read
     * AppConfig.language at load time instead.
     */
    public final String language;
    /**
     * Held weakly, and every use checks get() for null, so a load that outlives its context skips
     * the preferences read and write.
     */
    public final WeakReference contextRef;
    /**
     * One SyncDatabase per table, each used only through its db handle: Libtype, Entrance, Area,
     * MultiEntrance, MultiArea and MultiLibtype.
     */
    public final SyncDatabase libTypeDao = new SyncDatabase(11);
    public final SyncDatabase entranceDao = new SyncDatabase(9);
    public final SyncDatabase areaDao = new SyncDatabase(2);
    public final SyncDatabase multiEntranceDao = new SyncDatabase(14);
    public final SyncDatabase multiAreaDao = new SyncDatabase(13);
    public final SyncDatabase multiLibTypeDao = new SyncDatabase(15);

    public EntranceLoader(Context context) {
        super(context);
        this.contextRef = new WeakReference<>(context);
        this.needUpdate = false;
        this.language = AppConfig.language;
    }

    @Override
    public final Object loadInBackground() {
        // With no internet access the whole sync is skipped: no request is sent, pendingFlag is
        // left untouched and null is returned.
        this.needUpdate = ConnectionMonitor.getInstance().checkInternetAccess();
        if (this.needUpdate) {
            // 先從本機欄位中取出需要更新內容的時段
            String updateTime;
            if (this.contextRef.get() != null) {
                // The key is derived from the language, upper-cased with hyphens turned into
                // underscores, so each language keeps its own last-update time. The save at the
                // end builds the key the same way, so the value read here is the one written
                // there.
                String key = StringUtils.concatenate(AppConfig.language.toUpperCase().replace("-", "_"), "_UPDATE_TIME");
                Context context = (Context) this.contextRef.get();
                SharedPreferences prefs = context != null ? context.getSharedPreferences("ENTRANCE_UPDATE_TIME", 0) : null;
                if (prefs != null) {
                    updateTime = prefs.getString(key, "");
                } else {
                    updateTime = "";
                }
            } else {
                updateTime = "";
            }
            // On a first run, or with no context, updateTime is empty and the request carries
            // "modifyTime=" with no value, which asks for everything.
            String parameters = new StringBuilder("modifyTime=").append(updateTime).toString();

            // http server 連線
            HttpRequestBase connector = com.bumptech.glide.e_2.e(AuthScheme.HTTP);
            String baseUrl = ServerConfig.baseUrl;
            connector.putHeader("Accept-Language", AppConfig.language);
            ApiResult entranceData;
            InputStream stream = null;
            try {
                String query;
                // parameters is built just above and always starts with "modifyTime=", so this
                // branch is the one taken and the query becomes "&modifyTime=" followed by the
                // saved time.
                if (parameters != null && parameters.trim() != "") {
                    query = "&".concat(parameters);
                } else {
                    query = "&modifyTime=";
                }
                stream = connector.fetch(baseUrl + "/ebookhub/v3/entrances?develop=false" + query);
                // The body is read only on 200. On any other status entranceData stays null and is
                // replaced below, so the status check further down sees the real code and writes
                // nothing.
                if (connector.responseCode == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    StringBuilder content = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line gets "\n" appended, so the text handed to EntranceParser ends
                        // with a newline.
                        content.append(line + "\n");
                    }
                    entranceData = (ApiResult) new EntranceParser(content.toString()).result;
                } else {
                    entranceData = null;
                }
                // 無法解析時以空的結果代替
                if (entranceData == null) {
                    entranceData = new ApiResult(1);
                }
                // The stored code is always the connector's response code, not anything from the
                // body. A reply with status 200 that fails to parse still reaches the storage
                // step, where the null-list check decides whether anything is written.
                entranceData.code = connector.responseCode;
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while fetching or reading also yields an ApiResult(1), carrying
                // whatever response code the connector holds at that point.
                entranceData = new ApiResult(1);
                entranceData.code = connector.responseCode;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // HTTP Status Code 比對
            if (entranceData.code == 200) {
                this.areas = (List) entranceData.areas;
                this.entrances = (List) entranceData.entrances;
                this.libTypes = (List) entranceData.libTypes;

                // If any of the three lists is missing, nothing is stored and the update time is
                // not advanced. The next load then asks again from the old modifyTime.
                if (this.areas != null && this.libTypes != null && this.entrances != null) {
                    // 解析與儲存 Libtype 資料
                    int libTypeCount = this.libTypes.size();
                    int i = 0;
                    while (i < libTypeCount) {
                        SessionInfo libTypeRecord = (SessionInfo) this.libTypes.get(i);
                        String libTypeId = libTypeRecord.id;
                        String lang = AppConfig.language;

                        Cursor cursor = null;
                        boolean exists;
                        try {
                            cursor = this.libTypeDao.db.query("Libtype", new String[]{"libType"}, "id=?", new String[]{libTypeId}, null, null, null);
                            // Existence is captured before the cursor is closed in the finally
                            // block. Closing and releaseMemory run on every path, including when
                            // the query throws.
                            exists = cursor.moveToFirst();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            SQLiteDatabase.releaseMemory();
                        }
                        SQLiteDatabase libTypeDb = this.libTypeDao.db;
                        // This is an upsert keyed on id. The record maps title to libType, url to
                        // appCode, token to description and count to sort. Errors on insert are
                        // printed and errors on update are swallowed, and in both cases the loop
                        // goes on to the next record.
                        if (!exists) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("id", libTypeRecord.id);
                                values.put("libType", libTypeRecord.title);
                                values.put("appCode", libTypeRecord.url);
                                values.put("description", libTypeRecord.token);
                                values.put("sort", Integer.valueOf(libTypeRecord.count));
                                libTypeDb.insert("Libtype", null, values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("libType", libTypeRecord.title);
                                values.put("appCode", libTypeRecord.url);
                                values.put("description", libTypeRecord.token);
                                values.put("sort", Integer.valueOf(libTypeRecord.count));
                                libTypeDb.update("Libtype", values, "id=?", new String[]{libTypeRecord.id});
                            } catch (Exception e) {
                                e.toString();
                            }
                        }

                        Cursor multiCursor = null;
                        boolean multiExists;
                        try {
                            // Multi rows are keyed on id and language, so each language keeps its
                            // own description. The base Libtype row holds only the text from the
                            // most recent language synced.
                            multiCursor = this.multiLibTypeDao.db.query("MultiLibtype", new String[]{"multiDescription"}, "id=? and language=?", new String[]{libTypeRecord.id, lang}, null, null, null);
                            multiExists = multiCursor.moveToFirst();
                        } finally {
                            if (multiCursor != null) {
                                multiCursor.close();
                            }
                            SQLiteDatabase.releaseMemory();
                        }
                        SQLiteDatabase multiLibTypeDb = this.multiLibTypeDao.db;
                        if (!multiExists) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("id", libTypeRecord.id);
                                values.put("language", lang);
                                values.put("multiDescription", libTypeRecord.token);
                                multiLibTypeDb.insert("MultiLibtype", null, values);
                            } catch (SQLiteException e) {
                                // Unlike the base-table writes, a SQLiteException here propagates
                                // and ends the load. Later records and the update-time save are
                                // skipped, so the same changes are requested again next time.
                                throw new SQLiteException(e.toString());
                            }
                        } else {
                            String[] whereArgs = {libTypeRecord.id, lang};
                            try {
                                ContentValues values = new ContentValues();
                                values.put("multiDescription", libTypeRecord.token);
                                multiLibTypeDb.update("MultiLibtype", values, "id=? and language=?", whereArgs);
                            } catch (SQLiteException e) {
                                throw new SQLiteException(e.toString());
                            }
                        }
                        i++;
                    }

                    // 解析與儲存 Entrance 資料
                    int entranceCount = this.entrances.size();
                    for (int j = 0; j < entranceCount; j = j + 1) {
                        DrmContent entranceRecord = (DrmContent) this.entrances.get(j);
                        // locale is rebuilt from scratch for every record. With no resources it
                        // stays "" and is stored as areaStr.
                        entranceRecord.locale = "";
                        if (entranceRecord.resourceList != null && entranceRecord.resourceList.size() > 0) {
                            for (int m = 0; m < entranceRecord.resourceList.size(); m++) {
                                entranceRecord.locale += entranceRecord.resourceList.get(m);
                                entranceRecord.locale = StringUtils.appendSeparator(new StringBuilder(), entranceRecord.locale, ",");
                            }
                            // After each resource the separator is appended, and the final
                            // character, which is the trailing separator, is cut off. For
                            // resources "1" and "2" the steps give "1,", then "1,2,", then "1,2".
                            entranceRecord.locale = entranceRecord.locale.substring(0, entranceRecord.locale.length() - 1);
                        }
                        String drmKey = entranceRecord.drmKey;
                        String lang = AppConfig.language;

                        // Entrance Table：存在則更新，否則新增
                        Cursor cursor = null;
                        boolean exists;
                        try {
                            // Entrances are matched on the vendor column, which holds drmKey.
                            cursor = this.entranceDao.db.query("Entrance", new String[]{"vendor"}, "vendor=?", new String[]{drmKey}, null, null, null);
                            exists = cursor.moveToFirst();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            SQLiteDatabase.releaseMemory();
                        }
                        if (!exists) {
                            // New entrances go through the DAO's own insert, while existing ones
                            // are updated field by field below. The column mapping for inserts
                            // therefore lives in SyncDatabase.
                            this.entranceDao.insertEntrance(entranceRecord);
                        } else {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("vendor", entranceRecord.drmKey);
                                values.put("homepage", entranceRecord.contentId);
                                values.put("help", entranceRecord.seed);
                                values.put("description", entranceRecord.token);
                                values.put("type", entranceRecord.licenseUrl);
                                values.put("historyLend", entranceRecord.deviceId);
                                values.put("loginMethod", entranceRecord.sessionId);
                                values.put("deviceLimit", entranceRecord.userKey);
                                values.put("sort", entranceRecord.accountId);
                                values.put("longitude", entranceRecord.bookTitle);
                                values.put("latitude", entranceRecord.bookAuthor);
                                values.put("libtype", entranceRecord.publisherName);
                                values.put("ralrelixType", entranceRecord.isbnCode);
                                values.put("disable", entranceRecord.coverUrl);
                                values.put("loginAPI", entranceRecord.expireDate);
                                values.put("loginRequire", entranceRecord.loginRequired);
                                values.put("serviceEndpoint", entranceRecord.status);
                                values.put("assetType", entranceRecord.copyright);
                                values.put("serviceVersion", entranceRecord.rightsInfo);
                                values.put("areaStr", entranceRecord.locale);
                                values.put("defaultPin", Integer.valueOf(entranceRecord.state));
                                values.put("contentServer", entranceRecord.contentCode);
                                values.put("contentType", Integer.valueOf(entranceRecord.retryCount));
                                values.put("onlineRead", entranceRecord.region);
                                List chapters = entranceRecord.chapterList;
                                // colibs is written only when the chapter list has entries. An
                                // update with an empty or null list leaves the stored colibs value
                                // unchanged.
                                if (chapters != null && chapters.size() > 0) {
                                    // 以 "x,y;" 串接每一筆
                                    String colibs = "";
                                    for (int n = 0; n < entranceRecord.chapterList.size(); n++) {
                                        // Each pair becomes "first,second;", so pairs (a,1) and
                                        // (b,2) give "a,1;b,2;" with the trailing semicolon kept.
                                        colibs = colibs + ((NamePair) entranceRecord.chapterList.get(n)).first + ","
                                                + ((NamePair) entranceRecord.chapterList.get(n)).second + ";";
                                    }
                                    values.put("colibs", colibs);
                                }
                                this.entranceDao.db.update("Entrance", values, "vendor=?", new String[]{entranceRecord.drmKey});
                            } catch (Exception e) {
                                e.toString();
                            }
                        }

                        // MultiEntrance table：存在則更新，否則新增
                        Cursor multiCursor = null;
                        boolean multiExists;
                        try {
                            // Entrance help and description text is also kept per language, keyed
                            // on vendor and language. Write failures here abort the load in the
                            // same way as for MultiLibtype.
                            multiCursor = this.multiEntranceDao.db.query("MultiEntrance", new String[]{"vendor"}, "vendor=? and language=?", new String[]{entranceRecord.drmKey, lang}, null, null, null);
                            multiExists = multiCursor.moveToFirst();
                        } finally {
                            if (multiCursor != null) {
                                multiCursor.close();
                            }
                            SQLiteDatabase.releaseMemory();
                        }
                        SQLiteDatabase multiEntranceDb = this.multiEntranceDao.db;
                        if (!multiExists) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("vendor", entranceRecord.drmKey);
                                values.put("language", lang);
                                values.put("multiHelp", entranceRecord.seed);
                                values.put("multiDescription", entranceRecord.token);
                                multiEntranceDb.insert("MultiEntrance", null, values);
                            } catch (SQLiteException e) {
                                throw new SQLiteException(e.toString());
                            }
                        } else {
                            String[] whereArgs = {entranceRecord.drmKey, lang};
                            try {
                                ContentValues values = new ContentValues();
                                values.put("multiHelp", entranceRecord.seed);
                                values.put("multiDescription", entranceRecord.token);
                                multiEntranceDb.update("MultiEntrance", values, "vendor=? and language=?", whereArgs);
                            } catch (SQLiteException e) {
                                throw new SQLiteException(e.toString());
                            }
                        }
                    }

                    // 解析與儲存 Area 資料
                    int areaCount = this.areas.size();
                    for (int a = 0; a < areaCount; a = a + 1) {
                        TextTriplet areaRecord = (TextTriplet) this.areas.get(a);
                        // Area records are positional: first is the cid key, second the code name,
                        // third the sort order.
                        String areaId = areaRecord.first;
                        String lang = AppConfig.language;

                        Cursor cursor = null;
                        boolean exists;
                        try {
                            cursor = this.areaDao.db.query("Area", new String[]{"codeName"}, "cid=?", new String[]{areaId}, null, null, null);
                            exists = cursor.moveToFirst();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            SQLiteDatabase.releaseMemory();
                        }
                        SQLiteDatabase areaDb = this.areaDao.db;
                        // This is an upsert on cid with the same error handling as Libtype: insert
                        // errors are printed, update errors are swallowed, and the loop continues.
                        if (!exists) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("cid", areaRecord.first);
                                values.put("codeName", areaRecord.second);
                                values.put("sort", Integer.valueOf(areaRecord.third));
                                areaDb.insert("Area", null, values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("codeName", areaRecord.second);
                                values.put("sort", Integer.valueOf(areaRecord.third));
                                areaDb.update("Area", values, "cid=?", new String[]{areaRecord.first});
                            } catch (Exception e) {
                                e.toString();
                            }
                        }

                        Cursor multiCursor = null;
                        boolean multiExists;
                        try {
                            // The localized code name is kept per cid and language. A
                            // SQLiteException here ends the load before the update time is saved.
                            multiCursor = this.multiAreaDao.db.query("MultiArea", new String[]{"multiCodeName"}, "cid=? and language=?", new String[]{areaRecord.first, lang}, null, null, null);
                            multiExists = multiCursor.moveToFirst();
                        } finally {
                            if (multiCursor != null) {
                                multiCursor.close();
                            }
                            SQLiteDatabase.releaseMemory();
                        }
                        SQLiteDatabase multiAreaDb = this.multiAreaDao.db;
                        if (!multiExists) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("cid", areaRecord.first);
                                values.put("language", lang);
                                values.put("multiCodeName", areaRecord.second);
                                multiAreaDb.insert("MultiArea", null, values);
                            } catch (SQLiteException e) {
                                throw new SQLiteException(e.toString());
                            }
                        } else {
                            String[] whereArgs = {areaRecord.first, lang};
                            try {
                                ContentValues values = new ContentValues();
                                values.put("multiCodeName", areaRecord.second);
                                multiAreaDb.update("MultiArea", values, "cid=? and language=?", whereArgs);
                            } catch (SQLiteException e) {
                                throw new SQLiteException(e.toString());
                            }
                        }
                    }

                    // 將本機目前時間儲存為更新時間
                    if (this.contextRef.get() != null) {
                        String param = StringUtils.concatenate(AppConfig.language.toUpperCase().replace("-", "_"), "_UPDATE_TIME");
                        Context context = (Context) this.contextRef.get();
                        SharedPreferences prefs = context != null ? context.getSharedPreferences("ENTRANCE_UPDATE_TIME", 0) : null;
                        if (prefs != null) {
                            // The saved time is in whole seconds, not milliseconds. For example,
                            // 1234567 ms is stored as "1234". It is only written after all three
                            // tables have been processed without an aborting exception.
                            long now = System.currentTimeMillis();
                            String ttms = String.valueOf(now / 1000);
                            prefs.edit().putString(param, ttms).apply();
                        }
                    }
                }

                // pendingFlag is cleared after any online attempt, whether the reply succeeded or
                // failed. It is not cleared when there is no internet access.
                LibraryState.pendingFlag = false;
            } else
                LibraryState.pendingFlag = false;
        }
        return null;
    }

}
