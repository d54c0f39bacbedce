/*
 * Receives the string result of a WebView script evaluation. Both branches cast it to String and
 * discard it, so the callback only ends the call. DispatchRunnable passes kind 1.
 */
package com.ralrelix.frontepub;

import android.webkit.ValueCallback;

public final class ScriptResultCallback implements ValueCallback {
    public final int kind;

    public ScriptResultCallback(int kind) {
        this.kind = kind;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        // Any kind other than 0 takes the default branch, which does the same cast as case 0.
        switch (this.kind) {
            case 0:
                String result = (String) obj;
                break;
            default:
                String result2 = (String) obj;
                break;
        }
    }
}
