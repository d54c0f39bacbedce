/*
 * Text watcher whose behaviour depends on mode. Mode 0 watches the store dialog's search field:
 * after each edit it stores the full text in searchText and reloads the list in search mode. Any
 * other mode watches the login view's account and password inputs and swaps the login image on
 * each change.
 */
package app.store.ui;

import android.text.Editable;
import android.text.TextWatcher;

import tw.com.jaltetix.r00.storeassetract.NeedLoginView;
import tw.com.jaltetix.r00.storeassetract.R;

public final class SearchTextWatcher implements TextWatcher {
    public final int mode;
    public final Object target;

    public SearchTextWatcher(Object target, int mode){
        this.mode = mode;
        this.target = target;
    }

	@Override
	public final void afterTextChanged(Editable editable) {
		switch (mode) {
			case 0:
				onEditableUpdate(editable);
				break;
			default:
				break;
		}
	}

	private final void onEditableUpdate(Editable editable) {
		final String inputText = editable.toString();
        StoreListDialog dialog = (StoreListDialog) target;
        dialog.searchText = inputText;
		dialog.refreshList(true);
	}

	/**
	 * beforeTextChanged does nothing in either mode.
	 */
	@Override
	public final void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
		switch (mode) {
			case 0:
				onPreTextChange(charsequence, start, count, after);
				break;
			default:
				onTextCommit(charsequence, start, count, after);
				break;
		}
	}

	private final void onPreTextChange(CharSequence charsequence, int start, int count, int after) {

	}

	private final void onTextCommit(CharSequence charsequence, int start, int count, int after) {

	}

	/**
	 * The image is lc_login_default while either field is empty and lc_login_loading_1 once both
	 * hold text; for example, typing the first password character after an account has been
	 * entered switches it.
	 */
	@Override
	public final void onTextChanged(CharSequence charsequence, int start, int count, int after) {
		switch (mode) {
			case 0:
				onTextDelta(charsequence, start, count, after);
				break;
			default:
				NeedLoginView view = (NeedLoginView)target;

				if (view.accountInput.getText().toString().length() == 0
						|| view.pwdInput.getText().toString().length() == 0)
					view.loginImage.setImageDrawable(view.imageHelper.getDrawable(R.drawable.lc_login_default));
				else
					view.loginImage.setImageDrawable(view.imageHelper.getDrawable(R.drawable.lc_login_loading_1));
				break;
		}
	}

	private final void onTextDelta(CharSequence charsequence, int start, int count, int after) {

	}
}
