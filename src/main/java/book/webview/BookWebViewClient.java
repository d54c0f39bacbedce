/*
 * Keeps each link the reader WebView follows inside that same view, and wipes the HTTP cache and
 * web storage after every finished page. Load errors are read but change nothing.
 */
package book.webview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

public final class BookWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation in this WebView instead of
        // letting the system hand the link to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // After each page finishes, one more URL is loaded. Then the disk cache and all WebStorage
        // data are cleared, so page data does not persist between loads.
        view.loadUrl(com.bumptech.glide.d_2.k(78, ""));
        view.clearCache(true);
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        com.bumptech.glide.d_2.k(31, "");
        com.bumptech.glide.d_2.k(5, "");
        int code = error.getErrorCode();
        String desc = Objects.toString(error.getDescription());
    }
}
