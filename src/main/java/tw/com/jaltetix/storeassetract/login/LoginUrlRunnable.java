/*
 * Runs one of two actions for a StoreSsoLoginDialog. Mode 0 loads the URL from bookInfo.expireDate
 * in the dialog's web view, with an appCode query parameter added. Any other mode dismisses the
 * dialog and, when bookInfo.drmKey is "nlpi", asks the hosting StoreActivity to fetch store info.
 */
package tw.com.jaltetix.storeassetract.login;

import com.ralrelix.domain.AppConfig;
import app.store.ui.StoreActivity;

import android.net.Uri;

public final class LoginUrlRunnable implements Runnable {
    public final int mode;
    public final StoreSsoLoginDialog owner;

    public LoginUrlRunnable(StoreSsoLoginDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch(mode){
            case 0:
                StoreSsoLoginDialog loginDialog = owner;
                // Uri.Builder keeps the query the URL already has, so appCode is added after it: a
                // URL ending in ?a=1 becomes ?a=1&appCode=<value>.
                Uri.Builder urlBuilder = Uri.parse(loginDialog.bookInfo.expireDate).buildUpon();
                urlBuilder.appendQueryParameter("appCode", AppConfig.appCode);
                loginDialog.webView.loadUrl(urlBuilder.toString());
                break;
            default:
                loginDialog = (StoreSsoLoginDialog)owner;
                loginDialog.dismiss();
                // Putting the literal first means a null drmKey simply skips the fetch, and the
                // activity cast requires the dialog to be hosted by a StoreActivity.
                if("nlpi".equals(loginDialog.bookInfo.drmKey)){
                    ((StoreActivity)loginDialog.getActivity()).fetchStoreInfo();
                }
                break;
        }

    }
}
