/*
 * Posts two WebScriptTask steps to the activity's UI thread. For reflowable content it posts step
 * 0, sleeps 250 ms, then posts step 1. For fixed layout only step 1 is posted. forceLoad is read
 * by step 0 when choosing its sizing script.
 */
package com.ralrelix.newepub;

public final class WebDelayThread extends Thread {
    public final NewBTWebView webView;
    public final boolean forceLoad;

    public WebDelayThread(NewBTWebView btWebView, boolean z) {
        this.webView = btWebView;
        this.forceLoad = z;
    }

    @Override
    public final void run() {
        if (!this.webView.fixedLayout) {
            this.webView.activity.runOnUiThread(new WebScriptTask(this, 0));

            try {
                // The pause gives step 0's scripts time to run before step 1 is queued. An
                // interrupt only cuts the wait short.
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.webView.activity.runOnUiThread(new WebScriptTask(this, 1));
    }
}
