/*
 * Completes the asynchronous steps of SSO login for a StoreSsoLoginDialog and ignores every
 * broadcast once the dialog is marked dismissed. Mode 0 handles the credential result. A non-empty
 * ssoUID stores the uid, sid and trimmed COLIBID on the dialog and starts device registration. An
 * empty one shows a failure alert, closes the loading dialog and the login dialog, and unregisters
 * the receiver kept in cookieTask. Any other mode handles a device-removal result: on success it
 * retries device registration with the stored credentials, otherwise it shows a validation alert.
 */
package tw.com.jaltetix.storeassetract.login;

import app.zalnetor.DialogDismissListener;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.jaltetix.r00.storeassetract.R;

public final class SSOAuthReceiver extends BroadcastReceiver {
    public final int mode;
    public final StoreSsoLoginDialog owner;

    public SSOAuthReceiver(StoreSsoLoginDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch(mode){
            case 0:
                // getExtras() is used without a null check, so the broadcast must carry extras; a
                // missing key just yields null.
                String uid = intent.getExtras().getString("ssoUID");
                String sid = intent.getExtras().getString("ssoSID");
                String colibId = intent.getExtras().getString("ssoCOLIBID");
                StoreSsoLoginDialog loginDialog = owner;
                if (!loginDialog.dismissed) {
                    // Both a null and an empty ssoUID count as failure, while sid may still be
                    // null on success and is stored as is.
                    if (uid != null && uid.length() > 0) {
                        if (colibId != null)
                            colibId = colibId.trim();
                        StoreSsoLoginDialog.dismissLoadingDialog(loginDialog);
                        loginDialog.account = uid;
                        loginDialog.sessionToken = sid;
                        loginDialog.returnUrl = colibId;
                        StoreSsoLoginDialog.startDeviceAdd(loginDialog, loginDialog.bookInfo, uid, sid, colibId);
                    } else {
                        // The failure branch runs only while loadingDialog is non-null; without
                        // one, a failure broadcast changes nothing.
                        if (loginDialog.loadingDialog != null) {

                            // The alert needs a live window, so it is skipped when the activity is
                            // gone or finishing, but the cleanup after it still runs.
                            if(loginDialog.getActivity() != null && !loginDialog.getActivity().isFinishing()) {
                                new AlertDialog.Builder(loginDialog.getActivity())
                                        .setTitle(R.string.common_error)
                                        .setMessage(context.getString(R.string.store_login_message_login_fail))
                                        .setPositiveButton(R.string.common_confirm, null).show();
                            }
                            StoreSsoLoginDialog.dismissLoadingDialog(loginDialog);
                            loginDialog.dismiss();
                            // Nulling cookieTask after unregistering keeps a second failure
                            // broadcast from unregistering the same receiver twice, which Android
                            // rejects with IllegalArgumentException.
                            if(loginDialog.cookieTask != null) {
                                context.unregisterReceiver(loginDialog.cookieTask);
                                loginDialog.cookieTask = null;
                            }
                        }
                    }
                }
                break;
            default:
                boolean success = intent.getExtras().getBoolean("removeSuccess");
                loginDialog = owner;
                if (!loginDialog.dismissed) {
                    if(success){
                        StoreSsoLoginDialog.startDeviceAdd(loginDialog, loginDialog.bookInfo, loginDialog.account, loginDialog.sessionToken, loginDialog.returnUrl);
                    } else {
                        if(loginDialog.getActivity() != null && !loginDialog.getActivity().isFinishing()) {
                            new AlertDialog.Builder(loginDialog.getActivity()).setTitle(R.string.common_alert)
                                    .setMessage(R.string.device_checking_page_device_validation_failed)
                                    .setPositiveButton(R.string.common_confirm, new DialogDismissListener(6)).show();
                        }
                    }
                    // The removal receiver is unregistered whichever way the result went, so no
                    // later removal broadcast reaches it.
                    if(loginDialog.fallbackTask != null) {
                        context.unregisterReceiver(loginDialog.fallbackTask);
                    }
                }
                break;
        }

    }
}
