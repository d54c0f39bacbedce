/*
 * Background task with two jobs chosen by constructor. The five-string constructor (mode 0) posts
 * a JSON log for one asset to the server. The no-argument constructor (mode 1) expects callers to
 * fill action, target, userInfo, extra and callback before execution, then uploads pen marks,
 * bookmarks, page records, progress and memos for the asset under each matching EntranceRegistry
 * entry. The untyped fields are reused with different meanings per mode, and in mode 1 callback
 * runs on the main thread after doInBackground returns.
 */
package background;

import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.HejDataType;
import com.ralrelix.domain.LogResponse;

import util.StringUtils;

import request.EncryptedRequest;

import config.ServerConfig;

import app.reader2.SyncToolbarAction;

import app.sync.page.BookmarkSyncTask;
import app.sync.page.MemoSyncTask;
import app.sync.page.PageRecordSyncTask;
import app.sync.page.PenMarkSyncTask;
import app.sync.page.ProgressSyncTask;
import app.sync.page.SyncAction;

import q1.AuthScheme;
import q1.HttpRequestBase;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SyncTask extends AsyncTask {
    public final int mode;
    /**
     * In mode 0 these fields hold logType, unit, userId, assetId and bookType; in mode 1 they hold
     * the SyncAction, the SyncToolbarAction, the memo EncryptedRequest, the main EncryptedRequest
     * and the Asset.
     */
    public Object action;
    public Object callback;
    public Object userInfo;
    public Object target;
    public Serializable extra;

    public SyncTask() {
        super();
        mode = 1;
    }

    public SyncTask(String assetId, String userId, String unit, String bookType, String logType) {
        super();
        mode = 0;
        target = assetId;
        userInfo = userId;
        callback = unit;
        extra = bookType;
        action = logType;
    }

    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0: {
                String assetId = (String) this.target;
                // LinkedHashMap keeps insertion order and serializeNulls keeps null values, so
                // userId "u1", unit "3", bookType null and logType "open" become
                // {"userId":"u1","unit":"3","bookType":null,"logType":"open"}.
                Map map = new LinkedHashMap<>();
                map.put("userId", (String) userInfo);
                map.put("unit", (String) callback);
                map.put("bookType", (String) extra);
                map.put("logType", (String) action);
                GsonBuilder builder = new GsonBuilder();
                builder.serializeNulls();
                builder.setDateFormat("yyyy/MM/dd HH:mm:ss");
                builder.serializeSpecialFloatingPointValues();
                String body = builder.create().toJson(map);
                HttpRequestBase request = com.bumptech.glide.e_2.e(AuthScheme.HTTP);
                try {
                    InputStream stream = request.fetchWithBody(ServerConfig.baseUrl + "/ralrelix/v3/log/asset/" + assetId, body);
                    InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                    // The response is parsed only on HTTP 200; any other status is ignored, and
                    // every exception is printed and swallowed, so this branch always returns
                    // null.
                    if (request.responseCode == 200) {
                        StringUtils.consume(new Gson().fromJson(reader, LogResponse.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            default:
                Asset asset = (Asset) this.extra;
                String bookmarkFile = "";
                String pageFile = "";
                String penmarkFile = "";
                String progressFile = "";
                String bookType = Asset.getBookType(asset, false);
                // The four HejDataType names are set only for an empty book type; any other type
                // leaves all four file names as empty strings.
                if (bookType.equals("") || bookType.equals("")) {
                    progressFile = HejDataType.HEJREADINGPROGRESS.value;
                    bookmarkFile = HejDataType.HEJBOOKMARK.value;
                    penmarkFile = HejDataType.HEJFREEHAND.value;
                    pageFile = HejDataType.HEJREADINGRECORD.value;
                }
                EntranceRegistry registry = EntranceRegistry.getInstance();
                registry.loadEntrances();
                ArrayList entries = registry.entries;

                for (int i = 0; i < entries.size(); ++i) {
                    DrmContent entry = (DrmContent) entries.get(i);
                    // Only entries whose drmKey matches the asset's vendor and is not the free
                    // edition key are synced; the loop continues past a match, so several matching
                    // entries each get uploads.
                    if (!AppConfig.freeEdition.equals(entry.drmKey) && entry.drmKey.equals(((Asset) extra).getVendor())) {
                        // Checked once per matching entry before any upload, so a cancel stops
                        // work between entries but not during an upload.
                        if (this.isCancelled()) {
                            return null;
                        }

                        // Conflict actions upload a single data kind and return at once, skipping
                        // any later matching entries.
                        if ((SyncAction) this.action == SyncAction.RESOLVECONFLICT) {
                            PenMarkSyncTask penMarkTask = new PenMarkSyncTask((EncryptedRequest) this.target, (Asset) this.extra, entry.contentInfo.userId, entry.drmKey, penmarkFile);
                            penMarkTask.runUpload();
                            return null;
                        }

                        if ((SyncAction) this.action == SyncAction.OPENCONFLICT) {
                            BookmarkSyncTask bookmarkTask = new BookmarkSyncTask((EncryptedRequest) this.target, (Asset) this.extra, entry.contentInfo.userId, entry.drmKey, bookmarkFile);
                            bookmarkTask.runUpload();
                            return null;
                        }

                        // For OPEN this runs pen marks, bookmarks, page records and memos but no
                        // progress; for any other non-conflict action progress runs too.
                        PenMarkSyncTask penMarkTask = new PenMarkSyncTask((EncryptedRequest) this.target, (Asset) this.extra, entry.contentInfo.userId, entry.drmKey, penmarkFile);
                        penMarkTask.runUpload();
                        BookmarkSyncTask bookmarkTask = new BookmarkSyncTask((EncryptedRequest) this.target, (Asset) this.extra, entry.contentInfo.userId, entry.drmKey, bookmarkFile);
                        bookmarkTask.runUpload();
                        PageRecordSyncTask pageRecordTask = new PageRecordSyncTask((EncryptedRequest) this.target, (Asset) this.extra, entry.contentInfo.userId, entry.drmKey, pageFile);
                        pageRecordTask.runUpload();
                        if ((SyncAction) this.action != SyncAction.OPEN) {
                            ProgressSyncTask progressTask = new ProgressSyncTask((EncryptedRequest) this.target, (Asset) this.extra, entry.contentInfo.userId, entry.drmKey, progressFile);
                            progressTask.runUpload();
                        }

                        // Memos use userInfo as their request instead of target, and are skipped
                        // when it is null.
                        if ((EncryptedRequest) this.userInfo != null) {
                            MemoSyncTask memoTask = new MemoSyncTask((EncryptedRequest) this.userInfo, entry.contentInfo.userId, entry.drmKey, (Asset) this.extra);
                            memoTask.runUpload();
                        }
                    }
                }

                return null;
        }
    }

    public void onPostExecute(final Object result) {
        switch (mode) {
            case 1:
                // AsyncTask calls onPostExecute only if the task was not cancelled, so a cancelled
                // sync never runs the toolbar action.
                super.onPostExecute((Void) result);
                SyncToolbarAction toolbarAction = (SyncToolbarAction) callback;
                if (toolbarAction != null) {
                    toolbarAction.run();
                }
                return;
            default:
                super.onPostExecute(result);
                return;
        }
    }

    public void onPreExecute() {
        switch (mode) {
            case 1:
                super.onPreExecute();
                break;
            default:
                super.onPreExecute();
        }
    }
}
