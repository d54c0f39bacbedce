/*
 * Handles the buttons of the SSO credential dialog, where owner.target holds the
 * StoreSsoLoginDialog being driven. Mode 0 cancels by closing both the credential dialog and the
 * login dialog. Any other mode submits: it shows the loading dialog and registers an
 * SSOAuthReceiver in mode 0 for the "basic.auth.broadcast" action. It then starts SSOAuthService
 * with the login API URL from bookInfo.expireDate and the account and password typed into the
 * form.
 */
package tw.com.jaltetix.storeassetract.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import app.zalnetor.ReceiverCompat;
import app.search.SearchWebViewClient;

import tw.com.jaltetix.r00.storeassetract.R;

public final class SSOLoginClickListener implements View.OnClickListener {
    public final int mode;
    public final SearchWebViewClient owner;
    public final Dialog dialog;

    public SSOLoginClickListener(SearchWebViewClient owner, Dialog dialog, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch(mode){
            case 0:
                dialog.dismiss();
                ((StoreSsoLoginDialog)owner.target).dismiss();
                break;
            default:
                StoreSsoLoginDialog.showLoadingDialog((StoreSsoLoginDialog)owner.target);
                // Account and password are read before the credential dialog is dismissed at the
                // end, while its EditText views can still be found.
                String account = ((EditText)dialog.findViewById(R.id.ssoAccountET)).getText().toString();
                String password = ((EditText)dialog.findViewById(R.id.ssoPwdET)).getText().toString();
                StoreSsoLoginDialog loginDialog = (StoreSsoLoginDialog)owner.target;
                // The receiver is kept in cookieTask so that SSOAuthReceiver can unregister it on
                // failure. It is registered before the service starts so that a quick reply
                // broadcast is not missed.
                loginDialog.cookieTask = new SSOAuthReceiver(loginDialog, 0);
                IntentFilter authIntentFilter = new IntentFilter("basic.auth.broadcast");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ReceiverCompat.registerContextReceiver(loginDialog.getActivity(), loginDialog.cookieTask, authIntentFilter);
                } else {
                    loginDialog.getActivity().registerReceiver(loginDialog.cookieTask, authIntentFilter);
                }
                Activity activity = loginDialog.getActivity();
                // The started intent is kept in pendingIntent on the login dialog, so that dialog
                // holds a reference to the running request.
                loginDialog.pendingIntent = new Intent(activity, SSOAuthService.class);
                loginDialog.pendingIntent.putExtra("loginApi", loginDialog.bookInfo.expireDate);
                loginDialog.pendingIntent.putExtra("ssoAccount", account);
                loginDialog.pendingIntent.putExtra("ssoPwd", password);
                loginDialog.getActivity().startService(loginDialog.pendingIntent);
                dialog.dismiss();
                break;
        }

    }
}
