/*
 * Performs one delayed step of a NeedLoginView flow, chosen by action. Action 0 asks the DRM agent
 * to remove this device by its unique id and swallows every failure. Action 1 returns the login
 * form to its idle state and logs out. Any other action logs out, refreshes the activity's
 * library-card button and hides the view.
 */
package app.store.ui;

import android.view.View;

import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.vo.CommonUtils;

import tw.com.jaltetix.r00.storeassetract.NeedLoginView;
import tw.com.jaltetix.r00.storeassetract.R;

public final class NeedLoginTask implements Runnable {
    public final int action;
    public final NeedLoginView view;

    public NeedLoginTask(NeedLoginView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                NeedLoginView v = this.view;
                try {
                    DrmContent entrance = v.entrance;
                    String drmKey = entrance.drmKey;
                    AbstractDRMHelper helper = entrance.drmHelper;
                    String code = entrance.drmInfo.code;
                    String imei = CommonUtils.getUniqueId(v.getContext());
                    // Any exception here, including one caused by a null entrance, is swallowed,
                    // so the step ends silently.
                    helper.agent.removeDevice(imei);
                } catch (Exception e) {
                    e.toString();
                }
                break;
            }
            case 1: {
                NeedLoginView v = this.view;
                v.loginText.setText(R.string.store_login_tab_login);
                v.loginImage.setImageDrawable(v.imageHelper.getDrawable(R.drawable.lc_login_loading_1));
                // The inputs and the login button are enabled again, so the user can retry.
                v.accountInput.setEnabled(true);
                v.pwdInput.setEnabled(true);
                v.loginButtonSection.setEnabled(true);
                v.logout();
                break;
            }
            default: {
                NeedLoginView v = this.view;
                v.logout();
                // The view's context must be a StoreActivity, or the cast fails.
                StoreActivity activity = (StoreActivity) v.getContext();
                activity.updateLibraryCardButton();
                // Hidden after logout, so the login prompt no longer covers the store.
                v.setVisibility(View.GONE);
                break;
            }
        }
    }
}
