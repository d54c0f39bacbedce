/*
 * Runs one of three actions for a StoreLoginDialog, chosen by the constructor's action code. Code
 * 0 removes this device's unique id through the DRM agent of the dialog's store content. Code 1
 * returns the login form to an idle, editable state, and any other code dismisses the dialog.
 */
package tw.com.jaltetix.storeassetract.login;

import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.vo.CommonUtils;

import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreLoginRunnable implements Runnable {
    public final int action;
    public final StoreLoginDialog fragment;

    public StoreLoginRunnable(final StoreLoginDialog fragment, final int actionType) {
        this.action = actionType;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Any exception during the removal, including a null store, helper or info field,
                // is caught and dropped, so this action never throws.
                try {
                    final DrmContent drmContent = this.fragment.store;
                    final String drmKey = drmContent.drmKey;
                    final AbstractDRMHelper drmHelper = drmContent.drmHelper;
                    final String infoKey = drmContent.drmInfo.key;
                    final String uniqueId = CommonUtils.getUniqueId(this.fragment.getActivity());
                    drmHelper.agent.removeDevice(uniqueId);
                } catch (final Exception exception) {
                    exception.toString();
                }
                break;
            // This action and the dismiss touch views, so the runnable must run on the UI thread,
            // e.g. posted to a main-thread handler.
            case 1:
                this.fragment.loginText.setText(R.string.store_login_tab_login);
                this.fragment.loginImage.setImageDrawable(this.fragment.drawableProvider.getDrawable(R.drawable.lc_login_loading_1));
                this.fragment.accountSpinner.setEnabled(true);
                this.fragment.accountEdit.setEnabled(true);
                this.fragment.passwordEdit.setEnabled(true);
                this.fragment.emailEdit.setEnabled(true);
                // The inputs are re-enabled first, so the reset form can be edited at once.
                this.fragment.resetLoginForm();
                break;
            default:
                this.fragment.dismiss();
                break;
        }
    }
}
