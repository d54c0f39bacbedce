/*
 * Shows a web page with JavaScript enabled in a title-less dialog that has a close button. The
 * caller sets url, width and height before the dialog is shown. The url is loaded when the view is
 * created, and the size is applied in onResume.
 */
package app.zalnetor.menu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.ralrelix.zalnetor.R;

import app.reader.ui.ClickDispatcher;
import app.search.SearchWebViewClient;

/**
 * 　BUY COLLECTIONダイアログ
 */
public final class BuyCollectionDialog extends DialogFragment {
    /**
     * Size passed to Window.setLayout on every resume. It can be pixels or a LayoutParams constant
     * such as MATCH_PARENT.
     */
    public int height;
    public int width;
    public WebView webView;
    public String url;
    public View view;

    public BuyCollectionDialog() {
    }

    public BuyCollectionDialog(int i) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // The no-title feature has to be requested before the dialog's content is installed, so it
        // is requested here, before inflating.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.buy_collection_fragment, container, false);
        webView = (WebView) view.findViewById(R.id.collectionWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new SearchWebViewClient(this, 1));
        webView.loadUrl(url);
        Button btn = (Button) view.findViewById(R.id.closeBtn);
        btn.setOnClickListener(new ClickDispatcher(this, 4));
        return view;
    }
    @Override
    public final void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        // The transparent window background removes the default dialog frame, so only the inflated
        // layout is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }


}
