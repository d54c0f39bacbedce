/*
 * Runnable that performs one of twelve actions on a NewBTWebView (kinds 0 to 10 and a default),
 * chosen by kind. The actions are: toggling the activity toolbar, refreshing the media button,
 * clearing focus, invalidating, running fixed script URLs, switching viewport settings between
 * zoomed-image and normal display, and re-scrolling after a scale change. Kinds 7 and 8 flip the
 * same two settings in opposite directions, and kind 9 sizes the view for an image using fields
 * the web view must already hold.
 */
package com.ralrelix.newepub;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;

import util.StringUtils;

public final class WebActionTask implements Runnable {
    public final NewBTWebView webView;
    public final int kind;

    public WebActionTask(NewBTWebView webview, int i) {
        this.kind = i;
        this.webView = webview;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The toolbar toggles only when the tap was not marked to skip it, no annotation
                // request is pending and free reading is off. Both flags are reset afterwards
                // either way, so each mark suppresses a single toggle.
                if (!this.webView.toolbarToggleSkipped && !this.webView.annotationRequested && !this.webView.activity.isFreeReading) {
                    this.webView.activity.changeToolBar();
                }
                this.webView.toolbarToggleSkipped = false;
                this.webView.annotationRequested = false;
                return;

            case 1:
                this.webView.activity.refreshMediaBtn();
                return;

            case 2:
                this.webView.clearFocus();
                return;

            case 3:
                StringBuilder builder = new StringBuilder();
                builder.append(e_2.c(319, ""));
                StringUtils.appendParts(builder, this.webView.bridgeName, "", 6);
                // The script is assembled from a fixed prefix, the bridge name, the active class
                // and a fixed suffix.
                this.webView.loadUrl(builder.append(this.webView.activeClass).append(e_2.c(6, "")).toString());
                return;

            case 4:
                this.webView.loadUrl(e_2.c(10, ""));
                return;

            case 5:
                this.webView.invalidate();
                return;

            case 6:
                this.webView.loadUrl(d_2.k(180, ""));
                return;

            case 7:
                // The overlay views are restored only while the view has no dimensions yet.
                // setInitialScale(0) returns the web view to its default scaling.
                if (!this.webView.hasDimensions && this.webView.overlayView != null) {
                    this.webView.overlayView.setVisibility(0);
                    this.webView.headerView.setVisibility(0);
                    this.webView.footerView.setVisibility(0);
                    this.webView.contentView.setVisibility(0);
                }
                this.webView.getSettings().setLoadWithOverviewMode(false);
                this.webView.getSettings().setUseWideViewPort(false);
                this.webView.setInitialScale(0);
                return;

            case 8:
                // Overview mode with a wide viewport lets the web view fit the whole page to the
                // screen, undoing kind 7.
                this.webView.getSettings().setLoadWithOverviewMode(true);
                this.webView.getSettings().setUseWideViewPort(true);
                return;

            case 9:
                if (this.webView.overlayView != null) {
                    this.webView.overlayView.setVisibility(8);
                    this.webView.headerView.setVisibility(8);
                    this.webView.footerView.setVisibility(8);
                    this.webView.contentView.setVisibility(8);
                }
                // Initial scale is a percentage, so scaleFactor 1.5 gives 150.
                this.webView.setInitialScale((int) (this.webView.scaleFactor * 100.0D));
                ViewGroup.LayoutParams localLayoutParams = this.webView.getLayoutParams();
                // Width takes imageHeight and height takes imageWidth. For example, imageHeight
                // 800, imageWidth 600 and scaleFactor 1.5 give width 1200 and height 900.
                localLayoutParams.width = ((int) (this.webView.imageHeight * this.webView.scaleFactor));
                localLayoutParams.height = ((int) (this.webView.imageWidth * this.webView.scaleFactor));
                this.webView.setLayoutParams(localLayoutParams);
                return;

            case 10:
                NewBTWebView localBTWebView = this.webView;
                float f = this.webView.getScale();
                Display localDisplay = ((WindowManager) localBTWebView.hostActivity.getSystemService(e_2.c(4, ""))).getDefaultDisplay();
                DisplayMetrics localDisplayMetrics = new DisplayMetrics();
                localDisplay.getMetrics(localDisplayMetrics);
                // Scale relative to the display density
                localBTWebView.pageOffset = (f / (localDisplayMetrics.densityDpi / 160.0F));
                this.webView.scrollToPage(this.webView.pageObject.pageNumber);
                return;

            default:
                this.webView.loadUrl(e_2.c(195, ""));
                return;
        }

    }
}
