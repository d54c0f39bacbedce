/*
 * Loads the web view's buffered HTML against the given base URL after choosing a layer type, then
 * installs a new SearchWebViewClient built with this task.
 */
package com.ralrelix.newepub;

import com.bumptech.glide.d_2;

import app.search.SearchWebViewClient;

public final class WebDataLoadTask implements Runnable {
    public final boolean hardwareLayer;
    public final NewBTWebView webView;
    public final String baseUrl;

    public WebDataLoadTask(NewBTWebView webview, boolean z, String str) {
        this.webView = webview;
        this.hardwareLayer = z;
        this.baseUrl = str;
    }

    @Override
    public final void run() {
        // Layer type 2 is hardware and 1 is software. Software is set only when a page object
        // exists; otherwise the current layer type is kept.
        if (this.hardwareLayer) {
            this.webView.setLayerType(2, null);
        } else if (this.webView.pageObject != null) {
            this.webView.setLayerType(1, null);
        }

        if (this.webView.jsBuffer != null) {
            this.webView.loadDataWithBaseURL(this.baseUrl, this.webView.jsBuffer.toString(), d_2.k(1189, ""), d_2.k(405, ""), null);
        }
        // The buffer is cleared even if it was already null, so buffered content is loaded at most
        // once.
        this.webView.jsBuffer = null;

        this.webView.setWebViewClient(new SearchWebViewClient(this, 6));
    }
}
