/*
 * Shows url in a WebView with JavaScript, DOM storage and database storage turned on. onCreateView
 * inflates the layout, configures and loads the WebView, and routes the close button through
 * ClickDispatcher. onResume then sizes the window to dialogWidth by dialogHeight, makes its
 * background transparent and installs DialogKeyListener so Back walks the WebView history. Neither
 * constructor sets url or the size, so they must be assigned before the dialog is shown.
 */
package app.store.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import app.reader.ui.ClickDispatcher;
import app.search.SearchWebViewClient;

import tw.com.jaltetix.r00.storeassetract.R;

public final class WebViewDialogFragment extends DialogFragment {
	public String url;
	public WebView webView;
	public ProgressBar progressBar;
	public View rootView;
	public int dialogWidth;
	public int dialogHeight;
	public View.OnClickListener closeClickListener;

	public WebViewDialogFragment() {
	}

	/**
	 * The mode argument is ignored; this acts like the no-argument constructor.
	 */
	public WebViewDialogFragment(int mode) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Title removal comes first because a window feature must be requested before content is
		// added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		rootView = inflater.inflate(R.layout.borrow_history_fragment,
			container,
			false);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_history);
		webView = (WebView) rootView.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.setWebViewClient(new SearchWebViewClient(this, 2));
		// Mode 0 reads each console message and returns the default result.
		webView.setWebChromeClient(new ConsoleLogChromeClient(0));
		webView.loadUrl(url);
		Button button = (Button) rootView.findViewById(R.id.closeBtn);
		button.setOnClickListener(new ClickDispatcher(this, 6));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		window.setLayout(dialogWidth, dialogHeight);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		getDialog().setOnKeyListener(new DialogKeyListener(this));
	}
}
