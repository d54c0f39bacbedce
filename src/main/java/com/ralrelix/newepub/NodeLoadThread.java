/*
 * Worker thread that asks the web view to load the page at the node's item index, calling loadPage
 * on this thread rather than on the UI thread.
 */
package com.ralrelix.newepub;

public final class NodeLoadThread extends Thread {
    public final PageItem node;
    public final NewBTWebView webView;

    public NodeLoadThread(NewBTWebView btWebView, PageItem node) {
        this.webView = btWebView;
        this.node = node;
    }

    @Override
    public final void run() {
        int itemIndex = this.node.itemIndex;
        this.webView.loadPage(itemIndex);
    }
}
