/*
 * Switches the login image on each text change. It shows the default drawable while either the
 * account or the password field is empty, and the loading drawable once both hold text.
 */
package tw.com.jaltetix.storeassetract.login;

import android.text.Editable;
import android.text.TextWatcher;

import tw.com.jaltetix.r00.storeassetract.R;

public final class PasswordTextWatcher implements TextWatcher {
    public final StoreLoginDialog fragment;

    public PasswordTextWatcher(StoreLoginDialog storeLoginDialog) {
        this.fragment = storeLoginDialog;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
        StoreLoginDialog storeLoginDialog = this.fragment;
        // Both fields are read directly and s is ignored, so the image reflects both fields, not
        // only the changed text. Length counts spaces, so a single space counts as text.
        if (storeLoginDialog.accountEdit.getText().toString().length() == 0
                || storeLoginDialog.passwordEdit.getText().toString().length() == 0) {
            storeLoginDialog.loginImage.setImageDrawable(storeLoginDialog.drawableProvider.getDrawable(R.drawable.lc_login_default));
        } else {
            storeLoginDialog.loginImage.setImageDrawable(storeLoginDialog.drawableProvider.getDrawable(R.drawable.lc_login_loading_1));
        }
    }
}
