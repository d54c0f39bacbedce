package com.ralrelix.frontepub;

import com.ralrelix.newepub.NewEpubActivity;

/**
 * Runs a reader step on the UI thread, chosen by kind. Kind 2: the paginated reader turns to a
 * page of a chapter (a followed link), as a table of contents tap does.
 */
public final class ReaderRunnable implements Runnable {
    public final NewEpubActivity activity;
    public final int node;
    public final int page;
    public final int kind;

    public ReaderRunnable(NewEpubActivity activity, int node, int page, int kind) {
        this.activity = activity;
        this.node = node;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 2) {
            activity.onClickSlideItem(node, page, null);
        }
    }
}
