/*
 * Validates the account field as it is typed. It acts only when no login task is running, a store
 * is selected that has no stored account, the text is non-empty and the dialog has contact info.
 * It then clears the error label, shows the error and disables the login layout if any character
 * falls outside the allowed set.
 */
package tw.com.jaltetix.storeassetract.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.jaltetix.r00.storeassetract.R;

public final class AccountTextWatcher implements TextWatcher {
    public final StoreLoginDialog fragment;
    /**
     * Matches exactly one character: a letter, a digit, '@', '.', '-' or '_'. The pattern is
     * applied to each character in turn, not to the whole text.
     */
    public final Pattern p;

    public AccountTextWatcher(StoreLoginDialog fragment) {
        this.fragment = fragment;
        this.p = Pattern.compile("[A-Za-z0-9@\\.\\-_]");
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        StoreLoginDialog storeLoginDialog = this.fragment;
        if (storeLoginDialog.loginTask != null || storeLoginDialog.store == null || StoreLoginDialog.hasStoredAccount(storeLoginDialog.store)) {
            return;
        }

        if (!TextUtils.isEmpty(s) && storeLoginDialog.hasContactInfo) {
            storeLoginDialog.accountErrorLabel.setText("");
            boolean an = false;

            for (int i = 0; i < s.length(); i++) {
                String c = String.valueOf(s.charAt(i));
                Matcher m = this.p.matcher(c);
                if (!m.matches()) {
                    storeLoginDialog.accountErrorLabel.setText(storeLoginDialog.getString(R.string.store_login_account_error));
                    an = true;
                    break;
                }
            }

            storeLoginDialog.loginLayout.setEnabled(!an);
        }

    }
}
