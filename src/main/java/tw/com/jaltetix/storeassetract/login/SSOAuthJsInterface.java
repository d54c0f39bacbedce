/*
 * Receives page content from the login page's script, under the name ssoHTML given by
 * SSOAuthService, and copies the uid, sid and colib values into that service. The values live on
 * the service, so they can be gathered over several calls. Once both uid and sid are non-empty, it
 * broadcasts them, stops the service and ends the process.
 */
package tw.com.jaltetix.storeassetract.login;

import android.webkit.JavascriptInterface;

public final class SSOAuthJsInterface {
    public final SSOAuthService service;
    public SSOAuthJsInterface(SSOAuthService service) {
        this.service = service;
    }

    /**
     * Page script calls this on the WebView's JavaBridge thread, not the main thread.
     */
    @JavascriptInterface
    public void parseURLContent(String jsonData) {
        // Splitting on '>' gives about one tag per piece. A piece is matched by a quoted name such
        // as "uid", and a piece containing several names only sets the first in uid, sid, colib
        // order.
        final String[] parts = jsonData.split(">");
        for (int index = 0; index < parts.length; index++) {
            final String data = parts[index];

            if ((data != null) && (data.length() > 0)) {
                if (data.contains("\"uid\""))
                    this.service.ssoUid = SSOAuthService.extractQuotedValue(this.service, data);
                else if (data.contains("\"sid\""))
                    this.service.ssoSid = SSOAuthService.extractQuotedValue(this.service, data);
                else if (data.contains("\"colib\""))
                    this.service.ssoColibId = SSOAuthService.extractQuotedValue(this.service, data);
            }
        }

        if ((this.service.ssoUid != null) && (this.service.ssoUid.length() != 0) &&
                (this.service.ssoSid != null) && (this.service.ssoSid.length() != 0)) {
            // colib may still be null here, since only uid and sid are required.
            SSOAuthService.broadcastAuthResult(this.service, this.service.ssoUid, this.service.ssoSid, this.service.ssoColibId);
            this.service.stopSelf();
            // This ends the app's own process, so every component running in it goes down right
            // after the broadcast.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
