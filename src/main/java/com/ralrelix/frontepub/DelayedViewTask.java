/*
 * Runs one of five deferred reader jobs on its own thread, picked by the kind code given at
 * construction. The target is cast to the type that job needs, so a mismatched kind and target
 * throw ClassCastException in run. Kind 0 prepares a DRM key and loads page state, kinds 1 to 3
 * call loadPage on a web view, and any other kind waits and then posts a viewport task to the UI
 * thread.
 */
package com.ralrelix.frontepub;

import com.ralrelix.newepub.NewAnnoSerializerWebView;
import com.jaltetix.drm.agent.domain.DRMActions;

import app.reader4.ViewportTask;
import app.search.SearchWebViewClient;

public final class DelayedViewTask extends Thread {
    public final Object target;
    public final int kind;

    public DelayedViewTask(Object object, int kind) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final void run() {
       switch(this.kind) {
            case 0:
                final FrontEpubBaseActivity frontEpubBaseActivity1 = (FrontEpubBaseActivity)target;
                super.run();
                try {
                    final FrontEpubBaseActivity frontEpubBaseActivity2 = frontEpubBaseActivity1;
                    // A session is opened only when none is cached and the book is encrypted, so
                    // later runs reuse the cached value; while it is unset and the book is not
                    // encrypted, drmKey is set to null.
                    if (frontEpubBaseActivity2.cachedSubtitle == null && frontEpubBaseActivity2.pageState.encrypted) {
                        frontEpubBaseActivity2.cachedSubtitle = frontEpubBaseActivity2.drmHelper.openConvertSession(frontEpubBaseActivity2.bookRoot, DRMActions.DISPLAY.getValue(), "epub");
                    }
                    final FrontEpubBaseActivity frontEpubBaseActivity3 = frontEpubBaseActivity1;
                    frontEpubBaseActivity3.pageState.drmKey = frontEpubBaseActivity3.cachedSubtitle;
                    frontEpubBaseActivity3.pageState.load();
                }
                catch (final Exception ex) {
                    // Errors from opening the session or loading are printed, not rethrown, so the
                    // thread ends normally.
                    ex.printStackTrace();
                }
            return;
            case 2:
                try {
                    Thread.sleep(50L);
                }
                catch (final InterruptedException ex2) {
                    ex2.printStackTrace();
                }
                final NewAnnoSerializerWebView activity6 = (NewAnnoSerializerWebView)this.target;
                activity6.loadPage(activity6.getCurrentNode());
            return;
            case 1:
                final com.ralrelix.newepub.BookmarkWebView newBTWebView2 = (com.ralrelix.newepub.BookmarkWebView)target;

                newBTWebView2.loadPage(newBTWebView2.itemIndex);
            return;
            case 3:
                final com.ralrelix.newepub.NewBTWebView newBTWebView = (com.ralrelix.newepub.NewBTWebView)target;
                newBTWebView.loadPage(newBTWebView.pageObject.itemIndex);
            return;
            default:
                try {
                    Thread.sleep(200L);
                }
                catch (final InterruptedException ex3) {
                    ex3.printStackTrace();
                }
                // After a 200 ms wait, the view is reached through the client's target and its
                // primary field, and the viewport task is posted to the host's UI thread instead
                // of being run on this thread.
                com.ralrelix.epub.flow.ObservableWebView observableWebView = (com.ralrelix.epub.flow.ObservableWebView) ((com.ralrelix.newepub.MultiTaskRunnable) ((SearchWebViewClient) target).target).primary;
                observableWebView.host.runOnUiThread(new ViewportTask(observableWebView, 5));
            return;
       }
    }
}
