/*
 * Dispatches on a mode to one of three login-dialog actions, and the target's type depends on the
 * mode. Modes 0 and 2 cast the target to StoreSSOLoginFragment$SSOJavaScriptInterface and use its
 * dialog field as a StoreSsoLoginDialog. Mode 0 trims returnUrl and starts device registration
 * with the stored account and sessionToken, while mode 2 shows the busy dialog. Any other mode
 * casts the target to CookieResetClickListener and dismisses its owner.
 */
package tw.com.jaltetix.storeassetract.login;

public final class LoginTaskRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public LoginTaskRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(mode){
            case 0:
                StoreSsoLoginDialog loginDialog =(StoreSsoLoginDialog)((StoreSSOLoginFragment$SSOJavaScriptInterface)target).dialog;
                String returnUrl = loginDialog.returnUrl;
                // A null returnUrl is passed on unchanged to startDeviceAdd, while a non-null one
                // loses its leading and trailing whitespace first.
                if (returnUrl != null)
                    loginDialog.returnUrl = returnUrl.trim();
                StoreSsoLoginDialog.startDeviceAdd((StoreSsoLoginDialog)((StoreSSOLoginFragment$SSOJavaScriptInterface)target).dialog, loginDialog.bookInfo, loginDialog.account, loginDialog.sessionToken, loginDialog.returnUrl);
                break;
            case 2:
                StoreSsoLoginDialog.showSystemBusyDialog(((StoreSSOLoginFragment$SSOJavaScriptInterface) target).dialog);
                break;
            default:
                ((CookieResetClickListener)target).owner.dismiss();
                break;
        }

    }
}
