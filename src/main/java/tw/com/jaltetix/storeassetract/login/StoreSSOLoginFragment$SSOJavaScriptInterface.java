/*
 * Receives the SSO page's content from script for a StoreSsoLoginDialog. It stores the uid, sid
 * and colib values in the dialog's account, sessionToken and returnUrl fields. With account and
 * token both non-empty, it posts LoginTaskRunnable action 0 to the dialog's handler. Otherwise it
 * records the raw content and a non-fatal error through the dialog's crashlytics field and posts
 * action 2.
 */
package tw.com.jaltetix.storeassetract.login;

import android.webkit.JavascriptInterface;

class StoreSSOLoginFragment$SSOJavaScriptInterface {
    final StoreSsoLoginDialog dialog;

    public StoreSSOLoginFragment$SSOJavaScriptInterface(StoreSsoLoginDialog dialog) {
        this.dialog = dialog;
    }

    @JavascriptInterface
    public void parseURLContent(String data) {
        // This is set before any parsing, so it marks that the page replied even when the reply
        // lacks the needed values.
        this.dialog.ssoSucceeded = true;
        String[] parts = data.split(">");
        for (int i = 0; i < parts.length; i++) {
            String subData = parts[i];
            if (subData != null && subData.length() > 0) {
                // Fields are assigned only when a piece matches, so values from an earlier call
                // survive a later call that lacks them.
                if (subData.contains("\"uid\"")) {
                    this.dialog.account = StoreSsoLoginDialog.extractValue(this.dialog, subData);
                } else if (subData.contains("\"sid\"")) {
                    this.dialog.sessionToken = StoreSsoLoginDialog.extractValue(this.dialog, subData);
                } else if (subData.contains("\"colib\"")) {
                    this.dialog.returnUrl = StoreSsoLoginDialog.extractValue(this.dialog, subData);
                }
            }
        }
        String accountValue = this.dialog.account;
        if (accountValue != null && accountValue.length() != 0) {
            String tokenValue = this.dialog.sessionToken;
            if (tokenValue != null && tokenValue.length() != 0) {
                this.dialog.handler.post(new LoginTaskRunnable(this, 0));
                return;
            }
        }
        // The raw payload is attached under the key QQ before the exception is recorded, so the
        // report carries the reply that lacked uid or sid.
        this.dialog.crashlytics.setCustomKey("QQ", data);
        this.dialog.crashlytics.recordException(new Throwable("SSOErrorPE"));
        // The bridge runs on its own thread: the retry dialog is shown on the dialog's handler.
        this.dialog.handler.post(new LoginTaskRunnable(this, 2));
    }
}
