/*
 * Bare WebView subclass with only the inflation constructor, marked deprecated.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

@Deprecated
public class MyTestWebview extends WebView {

    public MyTestWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
