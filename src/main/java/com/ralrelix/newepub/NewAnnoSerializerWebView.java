/*
 * Walks the chapters in itemIds one at a time to find the page number of every stored annotation
 * and bookmark. For the current chapter, onPagesCounted sends their CFIs to the page as a JSON
 * array through WebViewRunnable mode 0. onAnnotationUpdated receives each CFI with a scroll
 * position, turns that position into a page index, stores it on the matching entries and reports
 * the chapter through WebViewRunnable mode 1. advanceOrFinish then starts the next chapter with a
 * DelayedViewTask or, after the last, ends the pass. The maps, itemIds, itemIndex and syncing are
 * set from outside before a pass.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.ralrelix.domain.epub.EpubCFIBookmark;
import com.ralrelix.frontepub.DelayedViewTask;

import app.storage.SyncDatabase;
import reader.bridge.PositionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAnnoSerializerWebView extends NewBTWebView {

    /**
     * Gates the pass: while false, onPagesCounted and advanceOrFinish return at once.
     */
    public boolean syncing = false;

    /**
     * 節目列表.
     */
    public ArrayList itemIds;

    /**
     * 計數用.
     */
    public int itemIndex;

    /**
     * 監聽分頁.
     */
    public PositionListener paginationListener;

    /**
     * bookmark.
     */
    public final HashMap<String, List<EpubCFIBookmark>> bookmarkMap = new HashMap<>();

    /**
     * annotation.
     */
    public final HashMap<String, List<EpubCFIAnnotation>> annotationMap = new HashMap<>();

    public NewAnnoSerializerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onPagesCounted(float fixedLayoutWidth, float fixedLayoutHeight) {
        if (!syncing) {
            return;
        }

        // A chapter with no list in either map contributes nothing, so the array sent can be
        // empty.
        String itemId = (String) itemIds.get(itemIndex);
        List annotationList = (List) annotationMap.get(itemId);
        List bookmarkList = (List) bookmarkMap.get(itemId);
        try {
            JSONArray jarr = new JSONArray();
            JSONObject jsonObject;
            JSONObject cfi;
            if (annotationList != null) {
                // The for-update puts jsonObject after each body, so each element is an object
                // wrapping the parsed CFI under one key. A stored CFI that is not JSON object text
                // throws, and the catch below skips the chapter.
                for (Iterator iterator = annotationList.iterator(); iterator.hasNext(); jarr.put(jsonObject)) {
                    EpubCFIAnnotation epubCfiAnno = (EpubCFIAnnotation) iterator.next();
                    cfi = new JSONObject(epubCfiAnno.getCfi());
                    jsonObject = new JSONObject();
                    jsonObject.put(com.bumptech.glide.e_2.c(-40, " );/4"), cfi);
                }

            }
            if (bookmarkList != null) {
                // Bookmarks are appended after the annotations in the same array.
                for (Iterator iterator1 = bookmarkList.iterator(); iterator1.hasNext(); jarr.put(jsonObject)) {
                    EpubCFIBookmark epubCfiBookmark = (EpubCFIBookmark) iterator1.next();
                    cfi = new JSONObject(epubCfiBookmark.getCfi());
                    jsonObject = new JSONObject();
                    jsonObject.put(com.bumptech.glide.e_2.c(-53, "3<,:'"), cfi);
                }

            }
            String result = jarr.toString();
            activity.runOnUiThread(new WebViewRunnable(NewAnnoSerializerWebView.this, result, 0));

        } catch (Exception e) {
            // On any failure the pass moves on to the next chapter instead of stalling on this
            // one.
            e.printStackTrace();
            advanceOrFinish();
        }
    }

    @Override
    public final void onAnnotationUpdated(String annotationMessage) {
        try {
            String itemId = (String) itemIds.get(itemIndex);
            List annotationList = (List) annotationMap.get(itemId);
            List bookmarkList = (List) bookmarkMap.get(itemId);
            JSONArray anno = new JSONArray(annotationMessage);
            for (int i = 0; i < anno.length(); i++) {
                int page;
                String cfi = anno.getJSONObject(i).getString(com.bumptech.glide.d_2.k(5, "}vf|a"));
                // The position arrives as text such as "{1.5, 2.0}". Braces are stripped and the
                // text is split on the comma, giving x 1.5 and y 2.0, each then scaled by
                // densityDpi and truncated to int.
                String scrollCfi = anno.getJSONObject(i).getString(com.bumptech.glide.d_2.k(6, "tbk}y"))
                        .replace("{", "").replace("}", "");
                String[] cfiArray = scrollCfi.split(",");
                int scroll_x = (int) (Double.parseDouble(cfiArray[0].trim()) * densityDpi);
                int scroll_y = (int) (Double.parseDouble(cfiArray[1].trim()) * densityDpi);
                // The page index is the scroll offset along the reading axis divided by the screen
                // size, truncated. For example, a horizontal scroll_x of 2160 with screenWidth
                // 1080 gives page 2, and 2000 gives page 1.
                if (verticalMode) {
                    page = (int) ((double) scroll_y / screenHeight);
                } else {
                    page = (int) ((double) scroll_x / screenWidth);
                }

                // Annotation matching runs only for array positions below annotationList.size(),
                // the same count that onPagesCounted put first in the array.
                if (annotationList != null&&i<annotationList.size()) {
                    for (int c = 0; c < annotationList.size(); c++) {
                        // Every entry with an equal CFI gets the page, so duplicates are all
                        // updated.
                        if (((EpubCFIAnnotation) annotationList.get(c)).getCfi().equals(cfi)) {
                            ((EpubCFIAnnotation) annotationList.get(c)).setPageNumber(page);
                        }
                    }
                }

                if (bookmarkList != null) {
                    for (int c = 0; c < bookmarkList.size(); c++) {
                        if (((EpubCFIBookmark) bookmarkList.get(c)).getCfi().equals(cfi)) {
                            ((EpubCFIBookmark) bookmarkList.get(c)).setPageNumber(page);
                        }
                    }
                }
            }
            activity.runOnUiThread(new WebViewRunnable(NewAnnoSerializerWebView.this, itemId, 1));
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        // Runs whether or not parsing failed, so one bad message still lets the pass advance.
        advanceOrFinish();
    }

    /**
     * Returns the live map, so callers see and change the same data this view updates.
     */
    public HashMap<String, List<EpubCFIAnnotation>> getAllExistedAnnoMap() {
        return annotationMap;
    }

    public HashMap<String, List<EpubCFIBookmark>> getAllExistedBookmarkMap() {
        return bookmarkMap;
    }

    /**
     * Maps the chapter being processed to its spine index; indexOf gives -1 if it is absent.
     */
    public int getCurrentNode() {
        return this.asset.getOpf().spineItems.indexOf(itemIds.get(itemIndex));
    }

    public void setOnPagenationListener(PositionListener listener) {
        paginationListener = listener;
    }

    /**
     * 刪除粗古.
     */
    public final void clearAnnotationCache() {
        // Each map is locked on its own while cleared, matching the locks taken by the removal
        // methods.
        synchronized (bookmarkMap) {
            bookmarkMap.clear();
        }
        synchronized (annotationMap) {
            annotationMap.clear();
        }
    }

    /**
     * True when any bookmark of that chapter has exactly this page number; an unknown chapter
     * gives false.
     */
    public final boolean hasBookmarkAt(int pageIndex, String itemId) {
        List bookmarkList = (List) bookmarkMap.get(itemId);
        if (bookmarkList != null) {
            for (Iterator iterator = bookmarkList.iterator(); iterator.hasNext(); ) {
                EpubCFIBookmark book = (EpubCFIBookmark) iterator.next();

                if (book.getPageNumber() == pageIndex) {
                    return true;
                }
            }

        }
        return false;

    }

    public final void advanceOrFinish() {
        if (!syncing) {
            return;
        }

        int total = itemIds.size();
        itemIndex = itemIndex + 1;
        // With 3 items, finishing item index 2 makes itemIndex 3, which equals total, so the pass
        // ends and the listener refreshes. An empty itemIds also ends it at once. Otherwise
        // DelayedViewTask mode 2 moves on to the next chapter.
        if ((total == 0) || (total == itemIndex)) {
            syncing = false;
            if (paginationListener != null) {
                paginationListener.refresh();
            }
        } else {
            new DelayedViewTask(NewAnnoSerializerWebView.this, 2).start();
        }
    }

    /**
     * Expects a list to exist for itemId. Every annotation sharing the given CFI is removed, not
     * only the first.
     */
    public final void removeAnnotation(String itemId, EpubCFIAnnotation epubCfiAnno) {
        synchronized (annotationMap) {
            List annotationList = (List) annotationMap.get(itemId);
            // Matches are collected first and removed afterwards, because removing from the list
            // while iterating it would throw ConcurrentModificationException.
            ArrayList deleteList = new ArrayList();
            for (Iterator iterator = annotationList.iterator(); iterator.hasNext(); ) {
                EpubCFIAnnotation anno = (EpubCFIAnnotation) iterator.next();
                if (anno.getCfi().equals(epubCfiAnno.getCfi())) {
                    deleteList.add(anno);
                }
            }
            annotationList.removeAll(deleteList);
        }
    }


    public final void deleteBookmarksAt(int pageNumber, String itemId) {
        synchronized (bookmarkMap) {
            List bookmarkList = (List) bookmarkMap.get(itemId);
            if (bookmarkList != null) {
                ArrayList removeList = new ArrayList();
                SyncDatabase dBHelper = new SyncDatabase(23);
                for (Iterator iterator = bookmarkList.iterator(); iterator.hasNext(); ) {
                    EpubCFIBookmark book = (EpubCFIBookmark) iterator.next();
                    // Each bookmark on this page has its database row updated with DELETED status
                    // and a new update time, and is then dropped from the in-memory list.
                    if (book.getPageNumber() == pageNumber) {
                        book.setSyncStatus(AccountStatus.DELETED);
                        book.refreshUpdateTime();
                        dBHelper.updateEpubCfiBookmark(book);
                        removeList.add(book);
                    }
                }

                bookmarkList.removeAll(removeList);
            }
        }
    }

}
