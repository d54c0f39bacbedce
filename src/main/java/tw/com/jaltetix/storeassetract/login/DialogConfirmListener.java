/*
 * Dialog button handler keyed by action. Action 0 runs the login dialog's account task with false
 * and shows its privacy layout. Any other action takes the StoreLoginDialog from an
 * ActionReceiver's target and schedules a StoreLoginRunnable on it.
 */
package tw.com.jaltetix.storeassetract.login;

import app.zalnetor.ActionReceiver;

import android.content.DialogInterface;
import android.os.Handler;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    // Selects which confirm behaviour this listener performs.
    public final int action;
    public final Object target;

    public DialogConfirmListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object objRef = this.target;
        StoreLoginDialog ddList;
        switch (this.action) {
            case 0:
                LoginClickListener loginClickListener = (LoginClickListener) objRef;
                ddList = loginClickListener.fragment;
                ddList.runAccountTask(false);
                // Visibility 0 is View.VISIBLE.
                loginClickListener.fragment.privacyLayout.setVisibility(0);
                break;
            default:
                ActionReceiver actionReceiver = (ActionReceiver) objRef;
                ddList = (StoreLoginDialog) actionReceiver.target;
                // The Handler is tied to the calling thread's looper, and the runnable runs 1000
                // ms later.
                new Handler().postDelayed(new StoreLoginRunnable(ddList, 1), 1000);
                break;
        }
    }
}
