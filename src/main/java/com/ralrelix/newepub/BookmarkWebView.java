/*
 * Records a bookmark for a chapter and page chosen through selectItem. When the page reports an
 * annotation message, its CFI either refreshes the latest stored bookmark for that spine item and
 * CFI, or becomes a new bookmark holding the stored page number. Either way the result is cached
 * on the activity. selectItem sets itemIndex and pageNumber, which onAnnotationAdded reads, so it
 * has to run first.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.epub.EpubCFIBookmark;
import com.ralrelix.frontepub.DelayedViewTask;

import app.storage.SyncDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 篩選bookmark cfi.
 */
public class BookmarkWebView extends NewBTWebView {

    /**
     * Starts at -1, so the first selectItem call always counts as a chapter change.
     */
    public int itemIndex = -1;
    public int pageNumber;

    public BookmarkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onPagesCounted(float fixedLayoutHeight, float fixedLayoutWidth) {
        // The measured layout size is ignored; once pages are counted, BookmarkPageRunnable mode 1
        // is posted to the UI thread.
        activity.runOnUiThread(new BookmarkPageRunnable(BookmarkWebView.this, 1));
    }

    @Override
    public final void onAnnotationAdded(String message) {
        // Blank or whitespace-only messages are skipped. A JSON parse error or a missing key is
        // logged and nothing is saved.
        if (message != null && message.trim().length() > 0) {
            SyncDatabase dBHelper = new SyncDatabase(23);
            try {
                JSONObject json = new JSONObject(message);
                String cfi = json.getString(com.bumptech.glide.e_2.c(44, "t}o{x"));
                String itemId = (String) asset.getOpf().spineItems.get(itemIndex);
                EpubCFIBookmark eb = dBHelper.findLatestEpubCfiBookmark(asset.getSerialId(),
                        itemId, cfi);
                // A bookmark already stored for this CFI is revived, with its update time
                // refreshed and its status set back to ACTIVE, instead of inserting a second row.
                if (eb != null) {
                    eb.refreshUpdateTime();
                    eb.setSyncStatus(AccountStatus.ACTIVE);
                    dBHelper.updateEpubCfiBookmark(eb);

                } else {
                    eb = new EpubCFIBookmark();
                    eb.setCfi(cfi);
                    eb.setItemId(itemId);
                    eb.setPageNumber(pageNumber);
                    eb.newSData();
                    dBHelper.insertEpubCfiBookmark(asset.getSerialId(), itemId, eb);
                }
                activity.cacheBookmarkData(itemId, eb);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void selectItem(int itemIndex, int pageNumber) {
        // The comparison is made before itemIndex is overwritten. A new chapter is reloaded
        // through a delayed task, while a page change within the same chapter only posts
        // BookmarkPageRunnable mode 0 to the UI thread.
        boolean chapterChange = this.itemIndex != itemIndex;
        this.itemIndex = itemIndex;
        this.pageNumber = pageNumber;
        pageObject = new PageItem(itemIndex, pageNumber);
        if (chapterChange) {
            new DelayedViewTask(this, 1).start();
        } else {
            activity.runOnUiThread(new BookmarkPageRunnable(BookmarkWebView.this, 0));
        }
    }
}
