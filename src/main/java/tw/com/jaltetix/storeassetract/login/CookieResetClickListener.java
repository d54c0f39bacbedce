/*
 * Handles a dialog button for a StoreSsoLoginDialog, and the mode chosen at construction decides
 * what the button does. Mode 0 posts a LoginTaskRunnable in mode 1 onto the owner's handler. That
 * runnable's default branch dismisses the owner later, once the handler runs it, not inside this
 * callback. Any other mode removes all WebView cookies and reloads the URL held in
 * bookInfo.expireDate in the owner's web view.
 */
package tw.com.jaltetix.storeassetract.login;

import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public final class CookieResetClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final StoreSsoLoginDialog owner;

    public CookieResetClickListener(StoreSsoLoginDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(mode){
            case 0:
                Handler handler = owner.handler;
                Runnable _task = new LoginTaskRunnable(this, 1);
                handler.post(_task);
                break;
            default:
                StoreSsoLoginDialog loginDialog = owner;
                CookieSyncManager.createInstance(loginDialog.getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                loginDialog.webView.loadUrl(loginDialog.bookInfo.expireDate);
                break;
        }

    }
}
