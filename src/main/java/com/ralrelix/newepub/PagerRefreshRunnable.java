/*
 * Runnable run on the UI thread for a SearchResultCallback whose target is the epub activity. It
 * rebuilds the pager and jumps to the last read page, and mode 0 then also refreshes the UI.
 */
package com.ralrelix.newepub;

public final class PagerRefreshRunnable implements Runnable {
    public final int mode;
    public final SearchResultCallback owner;

    public PagerRefreshRunnable(SearchResultCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                final SearchResultCallback callback = this.owner;
                ((NewEpubActivity)callback.target).refreshPager();
                ((NewEpubActivity)callback.target).moveToLastReadPage();
                ((NewEpubActivity)callback.target).refreshUI();
                return;
            default:
                // This mode skips refreshUI. The pager and page position still change.
                final SearchResultCallback callback2 = this.owner;
                ((NewEpubActivity)callback2.target).refreshPager();
                ((NewEpubActivity)callback2.target).moveToLastReadPage();
        }
    }
}
