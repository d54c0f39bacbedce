package com.ralrelix.newepub.search;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Drawer of the paginated reader that shows a web page (wiki, translation) for the selected text,
 * with a progress bar until the page has loaded.
 */
public class NewWebsiteDrawerLayout extends RelativeLayout {
    public WebView webView;
    public ProgressBar progressBar;

    public NewWebsiteDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
