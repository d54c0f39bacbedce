/*
 * Animation listener that opens or closes the store dialog's search field: mode 0 acts when its
 * animation ends, and any other mode closes the field. Opening swaps the search icon for the
 * cancel icon, hides the no-permission hint, makes the input focusable, focuses it and shows the
 * soft keyboard. Closing hides the cancel icon as soon as the animation starts and restores the
 * rest when it ends.
 */
package app.store.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

public final class FocusAnimationListener implements Animation.AnimationListener {
	public final int mode;
	public final StoreListDialog dialog;

	public FocusAnimationListener(StoreListDialog dialog, int mode) {
		this.mode = mode;
		this.dialog = dialog;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		switch (mode) {
			case 0:
				playFadeIn(animation);
				break;
			default:
				playFadeOut(animation);
				break;
		}
	}

	private final void playFadeIn(Animation animation) {
		StoreListDialog dialog = this.dialog;
		dialog.searchIcon.setVisibility(View.GONE);
		dialog.searchCancelIcon.setVisibility(View.VISIBLE);
		dialog.noPermissionView.setVisibility(View.GONE);
		View view = dialog.searchInput;
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) dialog.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(view, 0);
	}

	/**
	 * The no-permission hint comes back only when the nearby tab "99" is selected, the same
	 * condition refreshList uses; the keyboard is hidden through the input's window token before
	 * the input is made unfocusable.
	 */
	private final void playFadeOut(Animation mAnimation) {
		StoreListDialog dialog = this.dialog;
		dialog.searchIcon.setVisibility(View.VISIBLE);
		if ("99".equals(dialog.selectedType))
			dialog.noPermissionView.setVisibility(View.VISIBLE);
		View view = dialog.searchInput;
		view.clearFocus();
		InputMethodManager inputManager = (InputMethodManager) dialog.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}

	/**
	 * Repeats do nothing in either mode.
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {
		switch (mode) {
			case 0:
				playSlide(animation);
				break;
			default:
				playSlide(animation);
				break;
		}
	}

	private final void playSlide(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {
		switch (mode) {
			case 0:
				break;
			default:
				dialog.searchCancelIcon.setVisibility(View.GONE);
				break;
		}
	}
}
