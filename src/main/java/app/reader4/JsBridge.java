/*
 * Gives JavaScript in a page's web view a few callbacks into the app, registered under the name
 * returned by getInterfaceName.
 */
package app.reader4;

import android.webkit.JavascriptInterface;

import com.bumptech.glide.d_2;
import com.ralrelix.epub.flow.ObservableWebView;

public final class JsBridge {
    public ReaderWebHost webHost;

    @JavascriptInterface
    public String getInterfaceName() {
        return d_2.k(13, "");
    }

    @JavascriptInterface
    public void returnContentHeight(float height, float width) {
        if (this.webHost != null) {
            ((ObservableWebView) this.webHost).refreshScrollState();
        }
    }

    @JavascriptInterface
    public void jsError(String str) {
        // Script errors reported by the page are ignored.
    }
}
