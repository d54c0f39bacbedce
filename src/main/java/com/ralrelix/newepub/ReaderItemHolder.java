/*
 * Views of one pager item, stored as the item view's tag so the adapter can reach them again.
 */
package com.ralrelix.newepub;

import android.widget.LinearLayout;

/**
 * 只是ViewPager裝的兩頁webview.
 */
public final class ReaderItemHolder {

    public NewEpubView leftWebView;

    public NewEpubView rightWebView;

    public LinearLayout centerLine;

}
