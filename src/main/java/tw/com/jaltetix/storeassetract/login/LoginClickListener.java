/*
 * Handles every click in the store login dialog, with action choosing the behaviour. The actions
 * switch between the login and rule tabs with slide animations, close the dialog, show the privacy
 * text, log the store out, or open the SSO login dialog. By default a click either confirms a
 * logout or validates the form and starts a login. The listener reads and writes the dialog's
 * fields directly, and loginStep stops a tab switch from replaying when that tab is already shown.
 * Several branches pass this listener on to ButtonClickListener, DialogConfirmListener or
 * VisibilityAnimationListener.
 */
package tw.com.jaltetix.storeassetract.login;

import app.asset.task.GeneralTask;
import app.store.ui.LibraryState;
import app.store.ui.StoreActivity;
import app.store.ui.StoreUiTask;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.DrmContent;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import tw.com.jaltetix.r00.storeassetract.R;

public final class LoginClickListener implements View.OnClickListener {

    // Selects which of the login dialog's click behaviours this listener performs.
    public final int action;
    public final StoreLoginDialog fragment;

    public LoginClickListener(StoreLoginDialog fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                StoreLoginDialog dialog = this.fragment;
                // Case 0 returns to the login tab. The loginStep check makes a second tap do
                // nothing, and setting it to 0 first marks the switch as done.
                if (dialog.loginStep != 0) {
                    dialog.loginStep = 0;
                    Animation loginGroupAnim = AnimationUtils.loadAnimation(dialog.getActivity(), R.anim.store_login_tab_translate_left);
                    // Fill-after keeps the underline at the animation's end position instead of
                    // letting it snap back.
                    loginGroupAnim.setFillAfter(true);
                    loginGroupAnim.setFillEnabled(true);
                    dialog.tabUnderline.startAnimation(loginGroupAnim);

                    dialog.ruleTab.setTextColor(Color.parseColor("#FFFFFF"));

                    dialog.loginTab.setTextColor(dialog.getResources().getColor(R.color.aqua_marine));

                    Animation animToLeftIn = AnimationUtils.loadAnimation(dialog.getActivity(), R.anim.to_left_in);
                    animToLeftIn.setFillAfter(true);
                    animToLeftIn.setFillEnabled(true);
                    // The animation listener gets action 0 and this listener, so its callbacks can
                    // reach the dialog through the fragment field.
                    animToLeftIn.setAnimationListener(new VisibilityAnimationListener(0, this));
                    dialog.contentLayout.startAnimation(animToLeftIn);

                    Animation animToLeftOut = AnimationUtils.loadAnimation(dialog.getActivity(), R.anim.to_left_out);
                    animToLeftOut.setFillAfter(true);
                    animToLeftOut.setFillEnabled(true);
                    dialog.ruleContent.startAnimation(animToLeftOut);

                    // The history text and rule scroll are hidden at once, while the content panes
                    // swap by animation.
                    dialog.historyText.setVisibility(View.GONE);

                    dialog.ruleScroll.setVisibility(View.GONE);
                }
                break;
            case 1:
                StoreLoginDialog dialog2 = this.fragment;
                // Case 1 shows the rule scroll and starts a GeneralTask on the current store on
                // every tap, even when the rule tab is already showing. Only the tab animation is
                // guarded by loginStep.
                dialog2.ruleScroll.setVisibility(View.VISIBLE);

                DrmContent drmContent = dialog2.store;
                GeneralTask accountTask = new GeneralTask(2);
                accountTask.input = drmContent;
                (accountTask.listeners = new ArrayList<>()).add(new StoreUiTask(accountTask, dialog2));
                accountTask.execute(new Void[0]);

                // Mirrors case 0: the underline moves right, the rule tab takes the accent colour,
                // and the rule content slides in while the login content slides out.
                if (dialog2.loginStep != 1) {
                    dialog2.loginStep = 1;
                    Animation loginGroupAnim = AnimationUtils.loadAnimation(dialog2.getActivity(), R.anim.store_login_tab_translate_right);
                    loginGroupAnim.setFillAfter(true);
                    loginGroupAnim.setFillEnabled(true);
                    dialog2.tabUnderline.startAnimation(loginGroupAnim);

                    dialog2.ruleTab.setTextColor(dialog2.getResources().getColor(R.color.aqua_marine));

                    dialog2.loginTab.setTextColor(Color.parseColor("#FFFFFF"));

                    dialog2.ruleContent.setVisibility(View.VISIBLE);

                    Animation animToRightIn = AnimationUtils.loadAnimation(dialog2.getActivity(), R.anim.to_right_in);
                    animToRightIn.setFillAfter(true);
                    animToRightIn.setFillEnabled(true);
                    dialog2.ruleContent.startAnimation(animToRightIn);

                    Animation animToRightOut = AnimationUtils.loadAnimation(dialog2.getActivity(), R.anim.to_right_out);
                    animToRightOut.setFillAfter(true);
                    animToRightOut.setFillEnabled(true);
                    animToRightOut.setAnimationListener(new VisibilityAnimationListener(1, this));
                    dialog2.contentLayout.startAnimation(animToRightOut);

                    DrmContent store = dialog2.store;
                    // The history text appears only for a store with a stored account. Tapping it
                    // runs ButtonClickListener action 0, which starts a task on the store.
                    if (store != null && StoreLoginDialog.hasStoredAccount(store)) {
                        dialog2.historyText.setVisibility(View.VISIBLE);
                        dialog2.historyText.setOnClickListener(new ButtonClickListener(this, 0));
                    } else {
                        dialog2.historyText.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                this.fragment.dismiss();
                break;
            case 3:
                this.fragment.dismiss();
                break;
            case 4:
                StoreLoginDialog dlgFragment = this.fragment;
                String name = dlgFragment.store != null ? dlgFragment.store.drmKey : null;
                // The privacy message is picked by the store's drmKey. The nlpi key selects its
                // own message, and a null store or any other key selects the other one.
                int id = "nlpi".equals(name) ? R.string.nlpi_privacy_message : R.string.ralrelix_privacy_message;
                AlertDialog.Builder dlg = new AlertDialog.Builder(dlgFragment.getActivity());
                dlg.setTitle(R.string.privacy_agree_text)
                        .setMessage(dlgFragment.getString(id))
                        .setPositiveButton(R.string.common_confirm, null)
                        .show();
                break;
            case 5:
                StoreLoginDialog dlgFragment2 = this.fragment;
                // Case 5 logs the store out. It runs the account task with false, refreshes the
                // activity's store list, unregisters the store and clears the default library's
                // contentInfo, all before dismissing.
                dlgFragment2.runAccountTask(false);
                ((StoreActivity) dlgFragment2.getActivity()).refreshStoreList();
                EntranceRegistry.getInstance().unregister(dlgFragment2.store);
                LibraryState.defaultLibrary.contentInfo = null;
                dlgFragment2.dismiss();
                // Only a store with the nlpi key also makes the activity fetch store info again.
                if ("nlpi".equals(dlgFragment2.store.drmKey)) {
                    ((StoreActivity) dlgFragment2.getActivity()).fetchStoreInfo();
                    break;
                }
                break;
            case 6:
                StoreLoginDialog dlgFragment3 = this.fragment;
                // Case 6 requires the privacy checkbox; without it, only a reminder alert is
                // shown.
                if (!dlgFragment3.privacyCheck.isChecked()) {
                    AlertDialog.Builder dlg2 = new AlertDialog.Builder(dlgFragment3.getActivity());
                    dlg2.setMessage(R.string.privacy_agree_please)
                            .setPositiveButton(R.string.common_confirm, null)
                            .show();
                    break;
                } else {
                    FragmentTransaction ft = dlgFragment3.getFragmentManager().beginTransaction();
                    int tabIndexF = dlgFragment3.tabIndexF;
                    int tabCountG = dlgFragment3.tabCountG;
                    DrmContent store2 = dlgFragment3.store;
                    StoreSsoLoginDialog ssoLogin = new StoreSsoLoginDialog();
                    // The SSO dialog receives tabIndexF and tabCountG as its dialogWidth and
                    // dialogHeight, plus the store and a reference to this login dialog.
                    ssoLogin.dialogWidth = tabIndexF;
                    ssoLogin.dialogHeight = tabCountG;
                    ssoLogin.bookInfo = store2;
                    ssoLogin.dialogFragment = dlgFragment3;
                    ssoLogin.show(ft, "SSO_LOGIN_FRAGMENT");
                    break;
                }
            default:
                StoreLoginDialog fragment = this.fragment;
                // The login layout is disabled first and re-enabled on every outcome except the
                // path that calls startLogin. It therefore stays disabled only after startLogin is
                // called.
                fragment.loginLayout.setEnabled(false);

                // A running login task, a missing store or a store with a stored account turns the
                // click into a logout confirmation instead of a login.
                if (fragment.loginTask != null || fragment.store == null || StoreLoginDialog.hasStoredAccount(fragment.store)) {
                    fragment.loginLayout.setEnabled(true);

                    // The name in the message is the token of loginAccount when that is set,
                    // otherwise the token of the store.
                    DrmContent storeAccount = fragment.loginAccount != null ? fragment.loginAccount : fragment.store;
                    final String accountName = storeAccount.token;
                    // The alert is only built for an attached activity that is not finishing,
                    // since the builder uses it as its context.
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        android.app.AlertDialog.Builder dlg3 = new android.app.AlertDialog.Builder(fragment.getActivity());
                        dlg3.setTitle(R.string.common_message)
                                .setMessage(fragment.getString(R.string.store_login_fragment_logout_confirm_message, new Object[]{accountName}))
                                .setPositiveButton(R.string.common_confirm, new DialogConfirmListener(this, 0))
                                .setNegativeButton(R.string.common_cancel, null)
                                .show();
                        break;
                    } else {
                        break;
                    }
                } else if (fragment.accountEdit.getText().toString().trim().length() == 0) {
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        android.app.AlertDialog.Builder dlg4 = new AlertDialog.Builder(fragment.getActivity());
                        dlg4.setTitle(R.string.common_alert)
                                .setMessage(R.string.store_login_illegal_account)
                                .setPositiveButton(R.string.common_confirm, null)
                                .show();
                    }
                    fragment.loginLayout.setEnabled(true);
                    break;
                } else {
                    String addressInput = fragment.emailEdit.getText().toString().trim();

                    if (addressInput.length() == 0 || Patterns.EMAIL_ADDRESS.matcher(addressInput).matches()) {
                        if (fragment.privacyCheck.isChecked()) {
                            // The label colour is reset from any earlier red error. All inputs are
                            // then locked and unfocused, so they cannot be edited once startLogin
                            // is called.
                            fragment.emailLabel.setTextColor(Color.parseColor("#4A4A4A"));
                            fragment.accountSpinner.setEnabled(false);
                            fragment.accountEdit.setEnabled(false);
                            fragment.passwordEdit.setEnabled(false);
                            fragment.emailEdit.setEnabled(false);
                            fragment.accountEdit.clearFocus();
                            fragment.passwordEdit.clearFocus();
                            fragment.emailEdit.clearFocus();
                            StoreLoginDialog.startLogin(fragment);
                            break;
                        } else {
                            // Without privacy consent, the button is re-enabled and a reminder is
                            // shown, as in case 6.
                            fragment.loginLayout.setEnabled(true);
                            android.app.AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity());
                            alert.setMessage(R.string.privacy_agree_please)
                                    .setPositiveButton(R.string.common_confirm, null)
                                    .show();
                            break;
                        }
                    } else {
                        fragment.emailLabel.setTextColor(Color.RED);
                        fragment.loginLayout.setEnabled(true);
                        break;
                    }
                }
        }
    }
}
