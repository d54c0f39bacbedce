/*
 * Runnable whose mode decides how its three untyped fields are read. Mode 0 takes an activity, a
 * Rect and a PageItem. It shows the annotation panel, arranges its rows to suit vertical or
 * horizontal text, and places it with the spread or non-spread routine. Any other mode takes a web
 * view, a base URL and a StringBuilder of content. It loads that content into the web view and
 * then gives the view a SearchWebViewClient built around this runnable.
 */
package com.ralrelix.newepub;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.d_2;
import com.ralrelix.epub.flow.ObservableWebView;


import app.search.SearchWebViewClient;

public final class MultiTaskRunnable implements Runnable {
    public final int mode;

    /**
     * The types depend on mode, and a mismatch fails with ClassCastException in run.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public MultiTaskRunnable(Object primary, Object secondary, Object tertiary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                NewEpubActivity activity = (NewEpubActivity)this.primary;
                // The panel is made visible before its orientation and position are set, so the
                // placement routines work on a shown panel.
                activity.annotationPanel.setVisibility(View.VISIBLE);
                // For vertical text the outer rows run horizontally and the "more" and color rows
                // vertically. Horizontal text swaps all four.
                if (activity.isVertical) {
                    activity.annotationPanelWrapper.setOrientation(LinearLayout.HORIZONTAL);
                    activity.annotationPanelInner.setOrientation(LinearLayout.HORIZONTAL);
                    activity.annotationPanelMore.setOrientation(LinearLayout.VERTICAL);
                    activity.annotationPanelColor.setOrientation(LinearLayout.VERTICAL);
                } else {
                    activity.annotationPanelWrapper.setOrientation(LinearLayout.VERTICAL);
                    activity.annotationPanelInner.setOrientation(LinearLayout.VERTICAL);
                    activity.annotationPanelMore.setOrientation(LinearLayout.HORIZONTAL);
                    activity.annotationPanelColor.setOrientation(LinearLayout.HORIZONTAL);
                }

                // The Rect and page are passed unchanged, and only the placement routine differs
                // between two-page spread and single-page layout.
                if (activity.isSpreadMode()) {
                    activity.showAnnotationPanelForSpread(activity.mDrawerLayout, (Rect)this.secondary, (PageItem)this.tertiary);
                } else {
                    activity.showAnnotationPanelForNonSpread(activity.mDrawerLayout, (Rect)this.secondary, (PageItem)this.tertiary);
                }
                return;
            default:
                // The accumulated content becomes the data string. The StringBuilder's later
                // changes do not affect what is loaded.
                String data = ((StringBuilder)this.tertiary).toString();
                String mimeType = d_2.k(285, "");
                // Content is loaded against the base URL in secondary so that relative references
                // resolve, with a null history URL.
                String encoding = d_2.k(3, "");
                ((ObservableWebView)this.primary).loadDataWithBaseURL((String)this.secondary, data, mimeType, encoding, (String)null);
                SearchWebViewClient client = new SearchWebViewClient(this, 9);
                ((ObservableWebView)this.primary).setWebViewClient(client);
        }
    }
}
