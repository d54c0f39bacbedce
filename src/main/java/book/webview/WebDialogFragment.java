/*
 * Dialog fragment that hosts the reader WebView, loads url and serves as the DialogHost for the
 * page's JavaScript bridge. The creator sets url, width and height before the view is built:
 * onCreateView loads url and onResume sizes the window. ReaderDialog, DismissTask and JsBridge
 * call reload and close. onStop clears the cache, history, form data, cookies and web storage, and
 * onDestroy loads a last URL, then pauses and destroys the view.
 */
package book.webview;

import app.store.ui.ConsoleLogChromeClient;
import app.reader.ui.TapTargetTaskRunnable;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import tw.edu.fenveza.reader.R;

public final class WebDialogFragment extends DialogFragment implements DialogHost {
    public int width;
    public WebView webView;
    public View rootView;
    public int height;
    public String url;

    public WebDialogFragment() {}

    /**
     * The int argument is ignored, and both constructors leave every field at its default.
     */
    public WebDialogFragment(int i) {}

    public void close() {
        com.bumptech.glide.d_2.k(1947, "");
        com.bumptech.glide.d_2.k(4, "");
        Activity activity = getActivity();
        // JavascriptInterface calls arrive off the main thread, so the close work is posted to the
        // UI thread. getActivity must be non-null here, or this line throws.
        activity.runOnUiThread(new TapTargetTaskRunnable(this, 19));
    }

    public void reload() {
        // Does nothing before onCreateView sets webView, or after onDestroy clears it.
        if (webView != null) {
            com.bumptech.glide.d_2.k(6, "");
            com.bumptech.glide.d_2.k(-1, "");
            webView.loadUrl(com.bumptech.glide.d_2.k(437, ""));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        com.bumptech.glide.e_2.c(71, "");
        com.bumptech.glide.e_2.c(403, "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ReaderDialog(this, getActivity(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window win = getDialog().getWindow();
        // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before content is added,
        // which is why it comes before inflation.
        win.requestFeature(1);
        rootView = inflater.inflate(R.layout.dialog_web_fragment, container, false);
        webView = (WebView)rootView.findViewById(R.id.storesite_webview);
        Activity activity = getActivity();

        JsBridge bridge = new JsBridge();
        String bridgeName = com.bumptech.glide.e_2.c(53, "");
        com.bumptech.glide.e_2.c(104, "");
        WebDialogFragment self = this;
        // host is set before the bridge is registered, so page calls made through this bridge
        // always find a host.
        bridge.host = self;
        webView.addJavascriptInterface(bridge, bridgeName);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        webView.setWebViewClient(new BookWebViewClient());
        webView.setWebChromeClient(new ConsoleLogChromeClient(1));
        webView.loadUrl(url);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.bumptech.glide.e_2.c(193, "");
        com.bumptech.glide.e_2.c(6, "");
        // nulling webView after destroy makes later reload calls do nothing.
        if (webView != null) {
            webView.loadUrl(com.bumptech.glide.e_2.c(2107, ""));
            webView.onPause();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog d = getDialog();
        Window w = d.getWindow();
        // width and height come from the creator; if they were never set, the defaults of 0 are
        // passed as they are.
        w.setLayout(width, height);
        w.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            CookieManager cm = CookieManager.getInstance();
            // A null callback means no result is reported. flush then writes the cleared cookie
            // state to storage.
            cm.removeAllCookies(null);
            CookieManager.getInstance().flush();
            WebStorage.getInstance().deleteAllData();
        }
    }
}
