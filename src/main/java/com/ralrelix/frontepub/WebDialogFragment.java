/*
 * Shows a titleless dialog holding a WebView that loads the url field, with a status text and a
 * close button. Callers set url, width and height before showing it: onCreateView reads url when
 * building the view, and onResume sizes the window from width and height. handleLoadError blanks
 * the page, shows an error text and sets loadFailed. It needs onCreateView to have run first,
 * since it uses webView and titleView.
 */
package com.ralrelix.frontepub;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrelix.assetreader.R;

import app.search.SearchWebViewClient;
import app.reader.ui.ClickDispatcher;

@SuppressLint("ValidFragment")
@SuppressWarnings({"deprecation", "unchecked", "serial"})
public final class WebDialogFragment extends DialogFragment {

    public WebView webView;
    public View contentView;
    public TextView titleView;
    public String url;
    public int width, height;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // The no-title feature must be requested before the dialog's content is set, so this comes
        // first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        contentView = inflater.inflate(R.layout.web_fragment, container, false);

        contentView.setBackgroundResource(R.drawable.app_detail_menu_bg);

        titleView = contentView.findViewById(R.id.messageView);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("loading...");

        webView = contentView.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new SearchWebViewClient(this, 5));

        webView.loadUrl(url);

        ((ImageButton) contentView.findViewById(R.id.closeBtn)).setOnClickListener(new ClickDispatcher(this, 20));

        return contentView;
    }

    // Becomes true once handleLoadError sees a non-404 code; no code here clears it.
    public boolean loadFailed = false;

    /**
     * Shows the error message for a failed load.
     * @param errorCode
     */
    public static void handleLoadError(WebDialogFragment w, int errorCode) {
        // 404 is ignored
        if (errorCode != 404) {
            w.loadFailed = true;
            // Loading about:blank replaces whatever partial or error page the WebView was showing.
            w.webView.loadUrl("about:blank");
            w.titleView.setVisibility(View.VISIBLE);
            w.titleView.setText("error");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }

    @Override
    public final void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Values are pixels or LayoutParams constants such as MATCH_PARENT; left at the default 0,
        // the window gets zero size.
        window.setLayout(width, height);
        // A transparent window background leaves only the content view's own drawable visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
