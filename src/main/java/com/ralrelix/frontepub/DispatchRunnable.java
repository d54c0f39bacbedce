/*
 * Wraps a target object and two integers in a Runnable. Its kind selects one of three actions:
 * passing a spoken text range to the reader page script, scrolling a web view along one axis, or
 * turning a page in the activity. The code that builds it posts it to the UI thread, as
 * TtsProgressListener does for kind 0 with a start and a length.
 */
package com.ralrelix.frontepub;

import android.view.View;

import com.ralrelix.newepub.NewBTWebView;
import com.ralrelix.newepub.NewEpubActivity;

import util.StringUtils;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int first;
    public final int second;

    public DispatchRunnable(Object obj, int first, int second, int kind) {
        this.kind = kind;
        this.target = obj;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Reports the spoken range (start, length) to the reader page
                ((TtsProgressListener) this.target).initListener.host.webView.evaluateJavascript(StringUtils.concat(this.second, new StringBuilder("window.__RalreLix__.reader.speakProgress(").append(this.first).append(","), ")"), new ScriptResultCallback(1));
                return;
            case 1:
                NewBTWebView newBTWebView = (NewBTWebView) this.target;
                int x = this.first;
                // The horizontal offset is checked first, so when both values are nonzero only x
                // is used. For example, first 300 and second 500 give scrollTo(300, 0). When both
                // are zero, nothing scrolls.
                if (x != 0) {
                    newBTWebView.scrollTo(x, 0);
                    return;
                }
                int y = this.second;
                if (y != 0) {
                    newBTWebView.scrollTo(0, y);
                    return;
                }
                return;
            // Any kind other than 0 and 1 lands here and passes first and second to turnPage with
            // false as the third argument.
            default:
                ((NewEpubActivity) this.target).turnPage(this.first, this.second, false);
                return;
        }
    }
}
