/*
 * Object exposed to page JavaScript so the page can close the book dialog or send a log line. Each
 * call is ignored until host is set.
 */
package book.webview;

import android.webkit.JavascriptInterface;

public final class JsBridge {
    public DialogHost host;

    @JavascriptInterface
    public void closeBook() {
        DialogHost h = host;
        if (h != null) {
            // The cast throws ClassCastException if host is any DialogHost other than
            // WebDialogFragment.
            WebDialogFragment f = (WebDialogFragment) h;
            f.close();
        }
    }

    @JavascriptInterface
    public void reportLog(String msg) {
        DialogHost h = host;
        if (h != null) {
            WebDialogFragment f = (WebDialogFragment) h;
            com.bumptech.glide.e_2.c(3, "");
            com.bumptech.glide.e_2.c(67, "");
        }
    }
}
