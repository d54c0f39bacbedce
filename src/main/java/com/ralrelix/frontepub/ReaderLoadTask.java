/*
 * Runs one of three reader actions on a FrontEpubBaseActivity, selected by the kind code. Kind 1
 * closes the action mode and goes back, and kind 0 loads the bundled reader page into the web
 * view. Any other kind restores saved annotations and bookmarks. It reads them from two SQLite
 * tables for the current asset, stores the lists on the activity, and pushes each one into the
 * page through javascript: URLs. The same branch also runs a preference-guarded conversion of
 * older CFI records, sent to the page in one call per kind of record.
 */
package com.ralrelix.frontepub;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.ralrelix.domain.epub.EpubCFIBookmark;
import com.ralrelix.domain.epub.FrontEpubAnnotation;

import java.util.ArrayList;
import java.util.HashMap;

import org.sqlite.database.sqlite.SQLiteDatabase;

import database.DatabaseProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import bookmark.Bookmark;
import app.storage.SyncDatabase;

public final class ReaderLoadTask implements Runnable {
    /**
     * Selects the branch in run: 0, 1, or any other value for the restore branch.
     */
    public final int kind;
    public final FrontEpubBaseActivity reader;

    public ReaderLoadTask(FrontEpubBaseActivity reader, int kind) {
        this.kind = kind;
        this.reader = reader;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                FrontEpubBaseActivity reader = this.reader;
                // Action mode is closed before onClickBackBtn is called with a null argument.
                reader.closeActionMode();
                reader.onClickBackBtn(null);
                return;
            }
            case 0: {
                // The scripts sent by the default branch call window.__RalreLix__.reader, so they
                // only take effect once a page defining it is loaded.
                this.reader.webView.loadUrl("file:///android_asset/epub/index.html");
                return;
            }
            default: {
                final FrontEpubBaseActivity frontEpubBaseActivity2 = this.reader;
                GsonBuilder jsonBuilder = new GsonBuilder();
                // serializeNulls makes Gson write null map values as explicit nulls, so a
                // converted annotation with no text still carries a text key.
                jsonBuilder.serializeNulls();
                Gson jsonParser = jsonBuilder.create();
                SQLiteDatabase database = DatabaseProvider.getDatabase();
                // The table is created if absent, so the query below also works on a first run.
                // Rows are keyed by annotationSerialId and declared to cascade on deletion of
                // their Asset row.
                database.execSQL("create table if not exists FrontEpubAnnotation(annotationSerialId Integer,assetSerialId Integer not null, spineId varchar(100) not null,annotations text not null,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '" + AccountStatus.ACTIVE + "',primary key(annotationSerialId),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                String string = frontEpubBaseActivity2.asset.getSerialId();
                ArrayList<FrontEpubAnnotation> anos = new ArrayList<>();
                Cursor query = null;
                try {
                    // Only rows for this asset are read, newest syncUpdateTime first, and the
                    // per-spine selection below depends on that order.
                    query = database.query("FrontEpubAnnotation", null, "assetSerialId=?", new String[]{string}, null, null, "syncUpdateTime desc");
                    if (query.moveToFirst()) {
                        // rows are sorted newest first, so only the first row of each spine counts
                        final ArrayList<String> array = new ArrayList<String>();
                        for (int i = 0; i < query.getCount(); ++i) {
                            final FrontEpubAnnotation frontEpubAnnotation = com.bumptech.glide.ReadingUtils.annotationFromCursor(query);
                            if (!array.contains(frontEpubAnnotation.getSpineId())) {
                                array.add(frontEpubAnnotation.getSpineId());
                                // Status is checked only on the newest row of a spine. If that row
                                // is not ACTIVE, the spine contributes nothing even when older
                                // ACTIVE rows exist. For example, rows for spine A that are
                                // non-ACTIVE then ACTIVE, newest first, yield no annotation for A.
                                if (frontEpubAnnotation.getSyncStatus() == AccountStatus.ACTIVE) {
                                    anos.add(frontEpubAnnotation);
                                }
                            }
                            query.moveToNext();
                        }
                    }
                } catch (Exception ex) {
                    // Any read error is swallowed, and the annotations gathered before it are
                    // still used.
                    ex.toString();
                } finally {
                    if (query != null) {
                        query.close();
                    }
                    // Runs on success and failure alike, after the cursor is closed.
                    SQLiteDatabase.releaseMemory();
                }
                // Assigned even when the list is empty, replacing whatever list the activity held.
                frontEpubBaseActivity2.annotations = anos;

                for (final FrontEpubAnnotation frontEpubAnnotation2 : anos) {
                    // The annotations text is inserted unquoted, as a JavaScript expression, while
                    // the spine id goes inside single quotes. For spine ch1 with text [], the
                    // script calls mergeSpineAnnotations('ch1', []).
                    frontEpubBaseActivity2.webView.loadUrl("javascript:(function() {\n        window.__RalreLix__.reader.mergeSpineAnnotations('" + frontEpubAnnotation2.getSpineId() + "', " + frontEpubAnnotation2.getAnnotations() + ");\n      })()");
                }


                final SQLiteDatabase bookmarkDatabase = DatabaseProvider.getDatabase();
                final String cSR = "create table if not exists EpubCFIBookmark2(bookmarkSerialId Integer,assetSerialId Integer not null, spineId varchar(100) not null,bookmarks text not null,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '" + AccountStatus.ACTIVE + "',primary key(bookmarkSerialId),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);";
                bookmarkDatabase.execSQL(cSR);
                final String string2 = frontEpubBaseActivity2.asset.getSerialId();
                final ArrayList<Bookmark> lastReading = new ArrayList<>();
                query = null;
                try {
                    // Uses the same newest-first, first-row-per-spine, ACTIVE-only selection as
                    // for annotations, applied to the bookmark table.
                    query = bookmarkDatabase.query("EpubCFIBookmark2", null, "assetSerialId=?", new String[]{string2}, null, null, "syncUpdateTime desc");
                    if (query.moveToFirst()) {
                        final ArrayList<String> array2 = new ArrayList<String>();
                        for (int j = 0; j < query.getCount(); ++j) {
                            final Bookmark entry = Bookmark.fromCursor(query);
                            if (!array2.contains(entry.spineId)) {
                                array2.add(entry.spineId);
                                if (entry.getSyncStatus() == AccountStatus.ACTIVE) {
                                    lastReading.add(entry);
                                }
                            }
                            query.moveToNext();
                        }
                    }
                }
                catch (final Exception ex2) {
                    ex2.toString();
                }
                finally {
                    if (query != null) {
                        query.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }

                frontEpubBaseActivity2.bookmarks = lastReading;
                for (final Bookmark bookmark : lastReading) {
                    final String bookmarksText = bookmark.bookmarks;
                    // Unlike the annotations text, the bookmarks text is wrapped in single quotes
                    // and passed to the page as a string.
                    frontEpubBaseActivity2.webView.loadUrl("javascript:(function() {\n        window.__RalreLix__.reader.mergeSpineBookmarks('" + bookmark.spineId + "','" + bookmark.bookmarks + "');\n      })()");
                }
                // Settings are kept per asset id with mode 0, so the conversion flag is tracked
                // separately for each book.
                final SharedPreferences sharedPreferences = frontEpubBaseActivity2.getSharedPreferences("EPUB_SETTING_" + frontEpubBaseActivity2.asset.getId(), 0);
                // one-time conversion of the older CFI annotations and bookmarks
                if (!sharedPreferences.getBoolean("convertBookmark", false)) {
                    // The flag is written before the conversion runs, so a conversion that throws
                    // or sends nothing is not attempted again on later loads.
                    sharedPreferences.edit().putBoolean("convertBookmark", true).apply();
                    final ArrayList<EpubCFIAnnotation> oldAnnotations = new SyncDatabase(22).findEpubCfiAnnotations(frontEpubBaseActivity2.asset.getSerialId());
                    if (oldAnnotations.size() > 0) {
                        try {
                            final ArrayList<HashMap<String, Object>> list = new ArrayList<>();
                            for (final EpubCFIAnnotation epubCFIAnnotation : oldAnnotations) {
                                final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                // Each old annotation becomes a map: the CFI goes under xpath, the
                                // item id under spineId, and notes are added only when non-empty.
                                hashMap.put("xpath", epubCFIAnnotation.getCfi());
                                hashMap.put("spineId", epubCFIAnnotation.getItemId());
                                hashMap.put("text", epubCFIAnnotation.getText());
                                if (!TextUtils.isEmpty(epubCFIAnnotation.getNotes())) {
                                    hashMap.put("notes", epubCFIAnnotation.getNotes());
                                }
                                hashMap.put("createTime", epubCFIAnnotation.getSyncCreateTime());
                                hashMap.put("updateTime", epubCFIAnnotation.getSyncUpdateTime());
                                // Every converted annotation gets this fixed color and style.
                                hashMap.put("color", "annotation-color-1");
                                hashMap.put("style", "normal");
                                final ArrayList<HashMap<String, Object>> list2 = list;
                                final HashMap<String, Object> hashMap2 = hashMap;
                                list2.add(hashMap2);
                            }
                            // Backslashes are doubled because the JSON is embedded in a
                            // single-quoted JavaScript string literal. A JSON escape such as \n
                            // becomes \\n here, and the literal turns it back into \n, so the page
                            // receives the JSON escapes intact.
                            final String annotationsJson = jsonParser.toJson(list).replace("\\", "\\\\");
                            frontEpubBaseActivity2.webView.loadUrl("javascript:(function() {\n        window.__RalreLix__.reader.mergeAnnotations('" + annotationsJson + "');\n      })()");
                        }
                        catch (final Exception ex4) {
                            ex4.printStackTrace();
                        }
                    }
                    final ArrayList<EpubCFIBookmark> oldBookmarks = new SyncDatabase(23).loadBookmarks(frontEpubBaseActivity2.asset.getSerialId());
                    if (oldBookmarks.size() > 0) {
                        try {
                            // Old bookmarks carry only the CFI as xpath, the item id as spineId,
                            // and their create and update times, and all of them are merged in one
                            // call.
                            final ArrayList<HashMap<String, Object>> list3 = new ArrayList<>();
                            for (final EpubCFIBookmark epubCFIBookmark : oldBookmarks) {
                                final HashMap<String, Object> hashMap3 = new HashMap<String, Object>();
                                hashMap3.put("xpath", epubCFIBookmark.getCfi());
                                hashMap3.put("spineId", epubCFIBookmark.getItemId());
                                hashMap3.put("createTime", epubCFIBookmark.getSyncCreateTime());
                                hashMap3.put("updateTime", epubCFIBookmark.getSyncUpdateTime());
                                final ArrayList<HashMap<String, Object>> list4 = list3;
                                final HashMap<String, Object> hashMap4 = hashMap3;
                                list4.add(hashMap4);
                            }
                            final String bookmarksJson = jsonParser.toJson(list3);
                            frontEpubBaseActivity2.webView.loadUrl("javascript:(function() {\n        window.__RalreLix__.reader.mergeBookmarks('" + bookmarksJson + "');\n      })()");
                        }
                        catch (final Exception ex5) {
                            ex5.printStackTrace();
                        }
                    }
                }




                return;
            }
        }
    }
}
