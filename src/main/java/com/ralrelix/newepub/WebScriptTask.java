/*
 * Runs on the UI thread as one of the steps posted by WebDelayThread. Step 0 may inject the
 * selected font file, then runs cover or page-sizing scripts built from the web view's image or
 * page dimensions, and finally applies the colour mode. Any other kind runs three fixed scripts.
 * The web view's cached font-name arrays are shared across runs, and its size fields must be set
 * before step 0 runs.
 */
package com.ralrelix.newepub;

import com.ralrelix.assetreader.R;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.ralrelix.domain.AppConfig;

import util.StringUtils;

public final class WebScriptTask implements Runnable {
    public final int kind;
    public final WebDelayThread loader;

    public WebScriptTask(WebDelayThread webDelayThread, int i) {
        this.kind = i;
        this.loader = webDelayThread;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Font injection happens only when the activity reports translation shown. The
                // value stored under this book's font key is matched against the font id array to
                // pick a file.
                if (this.loader.webView.activity.isShowTranslate()) {
                    String assetFontKey = this.loader.webView.activity.getAssetFontKey();
                    String string = this.loader.webView.activity.getSharedPreferences(d_2.k(149, ""), 0).getString(assetFontKey, d_2.k(40, ""));
                    // Both resource arrays are loaded once and cached on the web view, and they
                    // are read in parallel by index.
                    if (this.loader.webView.rawSpineNames == null) {
                        this.loader.webView.rawSpineNames = this.loader.webView.activity.getResources().getStringArray(R.array.font_array_id);
                        this.loader.webView.rawPageNames = this.loader.webView.activity.getResources().getStringArray(R.array.font_array_file);
                    }
                    int i = 0;
                    while (true) {
                        if (i < this.loader.webView.rawSpineNames.length) {
                            if (this.loader.webView.rawSpineNames[i].equals(string)) {
                                break;
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                    // When no id matches, i is left past the end, e.g. 5 for a five-entry array,
                    // and is reset to 0 so the first font file is used.
                    if (i >= this.loader.webView.rawPageNames.length) {
                        i = 0;
                    }
                    String k = d_2.k(899, "");
                    // The font path is AppConfig.filesDirPath followed by the file name at the
                    // same index as the matched id.
                    this.loader.webView.loadUrl(d_2.k(3, "") + k + d_2.k(124, "") + (AppConfig.filesDirPath + "" + this.loader.webView.rawPageNames[i]) + d_2.k(3, ""));
                    this.loader.webView.loadUrl(d_2.k(5, "") + k + d_2.k(54, ""));
                }
                // A cover at spine index 0 gets its own two scripts. Other items after the first,
                // when forceLoad is off, get one fixed script. The first item, or a forced load,
                // is sized from the image when imageHeight is non-zero, and from the page size
                // otherwise.
                if (this.loader.webView.activity.hasCover() && this.loader.webView.spineIndex == 0) {
                    this.loader.webView.loadUrl(d_2.k(39, ""));
                    this.loader.webView.loadUrl(d_2.k(63, ""));
                } else {
                    if (!(this.loader.webView.spineIndex == 0 || this.loader.forceLoad)) {
                        this.loader.webView.loadUrl(d_2.k(1961, ""));
                    } else if (this.loader.webView.imageHeight != 0.0d) {
                        // Each image dimension is reduced by 40 for the first script. For example,
                        // imageHeight 800.0 and imageWidth 600.0 give 760.0 and 560.0, while the
                        // second script carries the full sizes separated by zeros.
                        this.loader.webView.loadUrl(d_2.k(-33, "") + (this.loader.webView.imageHeight - 40.0d) + d_2.k(-6, "") + (this.loader.webView.imageWidth - 40.0d) + d_2.k(1431, ""));
                        NewBTWebView newBTWebView = this.loader.webView;
                        StringBuilder builder = new StringBuilder();
                        builder.append(d_2.k(99, ""));
                        builder.append(this.loader.webView.imageHeight);
                        builder.append(d_2.k(3, ""));
                        builder.append(0);
                        builder.append(d_2.k(99, ""));
                        builder.append(this.loader.webView.imageWidth);
                        builder.append(d_2.k(3021, ""));
                        builder.append(0);
                        builder.append(d_2.k(114, ""));
                        builder.append(0);
                        StringUtils.concat(5, "", builder, String.valueOf(0));
                        StringUtils.concat(693, "", builder, String.valueOf(0));
                        newBTWebView.loadUrl(builder.append(d_2.k(186, "")).toString());
                    } else {
                        // The same 40 reduction is applied to the page size. For example, 1080 by
                        // 1920 becomes 1040 and 1880, and the following script again carries the
                        // full size with zeros.
                        this.loader.webView.loadUrl(d_2.k(1377, "") + (this.loader.webView.pageWidth - 40) + d_2.k(29, "") + (this.loader.webView.pageHeight - 40) + d_2.k(6, ""));
                        NewBTWebView newBTWebView2 = this.loader.webView;
                        StringBuilder builder = new StringBuilder();
                        builder.append(d_2.k(3, ""));
                        builder.append(this.loader.webView.pageWidth);
                        builder.append(d_2.k(-57, ""));
                        builder.append(0);
                        builder.append(d_2.k(4, ""));
                        builder.append(this.loader.webView.pageHeight);
                        builder.append(d_2.k(20, ""));
                        builder.append(0);
                        StringUtils.concat(-65, "", builder, String.valueOf(0));
                        StringUtils.concat(1891, "", builder, String.valueOf(0));
                        StringUtils.concat(21, "", builder, String.valueOf(0));
                        newBTWebView2.loadUrl(builder.append(d_2.k(611, "")).toString());
                    }
                }
                // Colour mode is applied after the sizing scripts on every step-0 run, cover or
                // not.
                this.loader.webView.applyColorMode();
                return;

            default:
                // The three fixed scripts run in this order on each non-zero step.
                this.loader.webView.loadUrl(e_2.c(2295, ""));
                this.loader.webView.loadUrl(e_2.c(1295, ""));
                this.loader.webView.loadUrl(e_2.c(134, ""));
                return;
        }

    }
}
