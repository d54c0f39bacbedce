/*
 * Runs a login in a web view with no screen. onStartCommand builds a NoSuggestionsWebView with
 * JavaScript on, form saving off, an SSOAuthJsInterface exposed as ssoHTML and a
 * SearchWebViewClient. It then loads the loginApi URL with the app code appended. The page's
 * content comes back through SSOAuthJsInterface, which fills ssoUid, ssoSid and ssoColibId. When
 * uid and sid are present it calls broadcastAuthResult, stops the service and kills the process.
 * The service cannot be bound.
 */
package tw.com.jaltetix.storeassetract.login;

import app.search.SearchWebViewClient;

import com.ralrelix.domain.AppConfig;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebSettings;

public class SSOAuthService extends Service {
    public NoSuggestionsWebView webView;
    public boolean loading = false;
    public String ssoAccount,
            ssoPassword,
            ssoUid,
            ssoSid,
            ssoColibId;

    /**
     * Broadcast SSO auth result
     *
     * @param service service that sends the broadcast
     * @param uid     uid
     * @param sid     sid
     * @param colibId colibId
     */
    public static void broadcastAuthResult(SSOAuthService service, String uid, String sid, String colibId) {
        // The broadcast is limited to this app's package, so only receivers inside it get the uid,
        // sid and colib extras.
        final Intent intent = new Intent("basic.auth.broadcast");
        intent.setPackage(service.getPackageName());
        final Bundle bundle = new Bundle();
        bundle.putString("ssoUID", uid);
        bundle.putString("ssoSID", sid);
        bundle.putString("ssoCOLIBID", colibId);
        intent.putExtras(bundle);
        service.sendBroadcast(intent);
    }

    public static String extractQuotedValue(SSOAuthService service, String data) {
        // The -1 limit keeps trailing empty pieces, and the result is the piece after the first
        // one containing value=. E.g. input name="uid" value="u42" splits into [input name=, uid,
        // value=, u42, ''] and yields u42. Returns null when no piece contains value=.
        final String[] innerParts = data.split("\"", -1);
        String result = null;
        for (int index = 0; index < innerParts.length; index++) {
            if (innerParts[index].contains("value=")) {
                result = innerParts[++index];
                break;
            }
        }
        return result;
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The start intent must carry an extras bundle; a null bundle throws, and a missing key
        // just yields null.
        final String loginApi = (String) intent.getExtras().get("loginApi");

        ssoAccount = (String) intent.getExtras().get("ssoAccount");
        ssoPassword = (String) intent.getExtras().get("ssoPwd");

        webView = new NoSuggestionsWebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // do not save form data
        webSettings.setSaveFormData(false);

        this.webView.addJavascriptInterface(new SSOAuthJsInterface(this), "ssoHTML");
        this.webView.setWebViewClient(new SearchWebViewClient(this, 7));

        // report an older Android version in the user agent
        String oldUserAgent = webView.getSettings().getUserAgentString();
        // E.g. "Linux; Android 13; build" becomes "Linux; Android 4.0.1; build", and a string
        // without the pattern is left unchanged.
        String newUserAgent = oldUserAgent.replaceFirst("Android \\d+(\\.\\d+)*;", "Android 4.0.1;");
        webView.getSettings().setUserAgentString(newUserAgent);

        final Uri.Builder builder = Uri.parse(loginApi).buildUpon();
        // appendQueryParameter encodes the app code and keeps any query the login URL already has.
        builder.appendQueryParameter("appCode", AppConfig.appCode);
        webView.loadUrl(builder.toString());
        // If the process dies while the service is still started, Android restarts it and
        // redelivers this intent, so the login page loads again.
        return START_REDELIVER_INTENT;
    }

}
