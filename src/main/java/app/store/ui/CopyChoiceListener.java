package app.store.ui;

import android.view.View;

public final class CopyChoiceListener implements View.OnClickListener {
	public final CopiesPopupHost owner;
	public final int copyIndex;

	public CopyChoiceListener(CopiesPopupHost h, int i) {
		this.owner = h;
		this.copyIndex = i;
	}

	@Override
	public void onClick(View paramView) {
		// This cast assumes the owner's popup is a CopiesPopupWindow; the index is set before
		// dismiss.
		CopiesPopupWindow v = (CopiesPopupWindow) this.owner.popupWindow;
		v.selectedIndex = copyIndex;
		v.dismiss();
	}
}
