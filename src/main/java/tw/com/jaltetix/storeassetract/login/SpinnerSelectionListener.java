/*
 * Updates the login dialog when a store is picked in the account spinner. It makes that store
 * current and, if no login account is set, fills the title and intro text. It then either fills
 * the form with the store's stored account, masked and locked, or resets the form. Nothing happens
 * when the dialog's store list is null or empty.
 */
package tw.com.jaltetix.storeassetract.login;

import app.store.ui.LibraryState;
import com.ralrelix.domain.DrmContent;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import tw.com.jaltetix.r00.storeassetract.R;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final StoreLoginDialog fragment;

    public SpinnerSelectionListener(StoreLoginDialog storeLoginDialog) {
        this.fragment = storeLoginDialog;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view,
                                     int position, long id) {
        StoreLoginDialog storeLoginDialog = this.fragment;
        if (storeLoginDialog.stores != null) {
            List<DrmContent> stores = storeLoginDialog.stores;
            if (stores.size() > 0) {
                // The position argument is replaced by the spinner's own selected position, which
                // indexes the dialog's stores list.
                position = storeLoginDialog.accountSpinner.getSelectedItemPosition();
                DrmContent store = (DrmContent) stores.get(position);
                storeLoginDialog.store = store;
                if (storeLoginDialog.loginAccount == null) {
                    storeLoginDialog.titleText.setText(store.token);
                    storeLoginDialog.introLabel.setText(((DrmContent) storeLoginDialog.store).seed);
                }
                if (StoreLoginDialog.hasStoredAccount(storeLoginDialog.store)) {
                    String account;
                    int start;
                    // The store is swapped for the matching stored-account entry, whose
                    // contentInfo supplies the account and email shown.
                    DrmContent storeAccount = StoreLoginDialog.findMatchingAccount(storeLoginDialog.store);
                    storeLoginDialog.store = storeAccount;
                    account = storeAccount.contentInfo.account;
                    int length = account.length();
                    // Masks the middle third of the stored account name.
                    StringBuffer sb = new StringBuffer();
                    int i = 0;
                    while (i < length) {
                        // Example: a 9-character account gives start 3 and end 6. Indexes 0 to 3
                        // and 6 to 8 are kept and 4 and 5 become stars, so abcdefghi becomes
                        // abcd**ghi.
                        start = length / 3;
                        int end = (length * 2) / 3;
                        if (i <= start || i >= end) {
                            sb.append(account.charAt(i));
                        } else {
                            sb.append("*");
                        }
                        i++;
                    }
                    account = sb.toString();
                    storeLoginDialog.accountEdit.setText(account);
                    storeLoginDialog.emailEdit.setText(storeAccount.contentInfo.email);
                    // The fields are disabled so the masked values cannot be edited, and the image
                    // and text switch to the logged-in state.
                    storeLoginDialog.accountEdit.setEnabled(false);
                    storeLoginDialog.passwordEdit.setEnabled(false);
                    storeLoginDialog.emailEdit.setEnabled(false);
                    storeLoginDialog.loginImage.setImageDrawable(storeLoginDialog.drawableProvider.getDrawable(R.drawable.lc_login_success));
                    storeLoginDialog.loginText.setText(storeLoginDialog.getString(R.string.store_login_message_out));
                    // The matched store becomes LibraryState.currentLibrary only when a login
                    // account is set. Every path through this branch returns before
                    // resetLoginForm.
                    if (storeLoginDialog.loginAccount != null) {
                        DrmContent componentName = storeLoginDialog.store;
                        if (componentName != null) {
                            LibraryState.currentLibrary = componentName;
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Reached only for a store with no stored account.
                storeLoginDialog.resetLoginForm();
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
