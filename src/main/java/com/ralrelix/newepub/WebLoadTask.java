/*
 * Either shows an image through the activity (kind 2) or loads a script URL into the web view.
 * Each script wraps the given url string between fixed fragments chosen by kind. Kind 1 also
 * embeds the bridge name and active class.
 */
package com.ralrelix.newepub;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;

public final class WebLoadTask implements Runnable {
    public final int kind;
    public final NewBTWebView webView;
    public final String url;

    public WebLoadTask(NewBTWebView webView2, String str, int i) {
        this.kind = i;
        this.webView = webView2;
        this.url = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.webView.loadUrl(d_2.k(3, "") + this.url + d_2.k(208, ""));
                // annotationSuppressed stays true from this script until the ViewUpdateTask of
                // kind 0, posted 500 ms later, resets it.
                webView.annotationSuppressed = true;
                NewBTWebView newBTWebView = this.webView;
                newBTWebView.pageHandler.postDelayed(new ViewUpdateTask(this, 0), ((long) 500));
                return;

            case 1:
                this.webView.loadUrl(d_2.k(2835, "") + this.webView.bridgeName + d_2.k(78, "") + this.url + d_2.k(4, "") + this.webView.activeClass + d_2.k(3, ""));
                return;

            case 2:
                this.webView.activity.showImage(this.url);
                return;

            case 3:
                this.webView.loadUrl(e_2.c(6, "") + this.url + e_2.c(195, ""));
                return;

            case 4:
                this.webView.loadUrl(d_2.k(15, "") + this.url + d_2.k(136, ""));
                return;

            case 5:
                this.webView.loadUrl(e_2.c(3127, "") + this.url + e_2.c(-39, ""));
                return;

            default:
                this.webView.loadUrl(e_2.c(-28, "") + this.url + e_2.c(5, ""));
                return;
        }

    }
}
