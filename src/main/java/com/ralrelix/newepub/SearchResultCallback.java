/*
 * Bridges reader and search callbacks back to the UI thread. In mode 0 the target is the epub
 * activity. A position update rebuilds the page structure and then posts a pager refresh without a
 * UI refresh. A refresh posts one with it. A callback from the layout constructor holds its search
 * drawer weakly. Its refresh copies the activity's search results into the drawer and posts a view
 * update.
 */
package com.ralrelix.newepub;

import android.view.KeyEvent;

import reader.bridge.PositionListener;

import com.ralrelix.newepub.search.NewEpubSearchWord;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

public final class SearchResultCallback implements PositionListener, NewEpubListener {
    public final int mode;
    /**
     * Holds either the activity directly or a WeakReference to a search drawer, chosen by the
     * constructor used.
     */
    public final Object target;

    public SearchResultCallback(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private final void onRangeChanged(int start, int end) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    @Override
    public void updatePosition(int chapterStartPos, final int chapterEndPos) {
        switch(this.mode) {
            case 0:
                NewEpubActivity activity = (NewEpubActivity)this.target;
                // The page structure is rebuilt on the calling thread, and only the pager work is
                // posted to the UI thread.
                activity.refreshPageStructure(chapterStartPos, chapterEndPos, false);
                activity.runOnUiThread((Runnable)new PagerRefreshRunnable(this, 1));
                return;
            default:
        }
    }

    @Override
    public void refresh() {
        switch (this.mode) {
            case 0:
                PagerRefreshRunnable refreshRunnable = new PagerRefreshRunnable(this, 0);
                ((NewEpubActivity)this.target).runOnUiThread(refreshRunnable);
                return;
            default:
                // Any mode other than 0 expects a WeakReference here, which only the layout
                // constructor supplies. If the drawer or its activity has been collected, nothing
                // happens.
                Reference reference = (WeakReference)this.target;
                    if (reference.get() != null) {
                        NewSearchDrawerLayout layout = (NewSearchDrawerLayout)reference.get();
                        if (layout.activityRef.get() != null) {
                            List<NewEpubSearchWord> searchResult = ((NewEpubActivity)layout.activityRef.get()).getSearchView().getSearchResultList();
                            if (searchResult != null) {
                                // Results are appended without clearing, so repeated refreshes add
                                // to what the drawer already holds.
                                layout.searchResults.addAll(searchResult);
                            }

                            ((NewEpubActivity)layout.activityRef.get()).runOnUiThread((Runnable)(new ViewUpdateTask(layout, 3)));
                        }
                    }
        }
    }

    /**
     * Wraps the drawer weakly so this callback does not keep it alive.
     */
    public SearchResultCallback(NewSearchDrawerLayout layout) {
        this.mode = 2;
        this.target = new WeakReference<>(layout);
    }
}
