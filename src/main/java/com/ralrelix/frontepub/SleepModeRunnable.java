/*
 * Sends one sleep-mode call into the reader page: kind 0 sends setSleepModeStart and any other
 * kind sends setSleepModeEnd. Each call passes the stored long as a decimal literal. For example,
 * a value of 1500 loads the URL javascript:window.__RalreLix__.reader.setSleepModeStart(1500).
 */
package com.ralrelix.frontepub;

import android.webkit.WebView;

public final class SleepModeRunnable implements Runnable {
    public final int kind;
    public final FrontEpubBaseActivity activity;
    public final long value;

    public SleepModeRunnable(FrontEpubBaseActivity frontEpubBaseActivity, long value, int kind) {
        this.kind = kind;
        this.activity = frontEpubBaseActivity;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                WebView webView = this.activity.webView;
                // If the activity has no web view at run time, the call is dropped without any
                // error or retry.
                if (webView != null) {
                    webView.loadUrl("javascript:window.__RalreLix__.reader.setSleepModeStart(" + this.value + ")");
                    return;
                }
                return;
            default:
                WebView webView2 = this.activity.webView;
                if (webView2 != null) {
                    webView2.loadUrl("javascript:window.__RalreLix__.reader.setSleepModeEnd(" + this.value + ")");
                    return;
                }
                return;
        }
    }
}
