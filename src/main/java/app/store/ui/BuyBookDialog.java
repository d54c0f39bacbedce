/*
 * Shows a borderless dialog whose WebView loads the url field with JavaScript on, using a
 * SearchWebViewClient built with this dialog and 3, plus a close button whose clicks go to a
 * ClickDispatcher built with this dialog and 7. The url must be set before the view is created,
 * because onCreateView loads it at once. onResume then stretches the window to the full display.
 */
package app.store.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import app.reader.ui.ClickDispatcher;
import app.search.SearchWebViewClient;

import tw.com.jaltetix.r00.storeassetract.R;

public final class BuyBookDialog extends DialogFragment {

    public WebView webView;
    public String url;
    public View rootView;

    public BuyBookDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.buy_book_fragment, container, false);
        webView = rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SearchWebViewClient(this, 3));
        webView.loadUrl(url);
        Button closeBtn = rootView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new ClickDispatcher(this, 7));
        return rootView;
    }

    public int screenWidth;

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // The width is kept in screenWidth; the height is only used here.
        screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
        window.setLayout(screenWidth, screenHeight);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public BuyBookDialog(int i) {
    }
}
