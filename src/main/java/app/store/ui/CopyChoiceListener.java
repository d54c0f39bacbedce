/*
 * Row click handler that stores its copy index as the popup's selection before dismissing the
 * popup, so the index is already set when dismiss callbacks run.
 */
package app.store.ui;

import android.view.View;

public final class CopyChoiceListener implements View.OnClickListener {
	public final ListDataAdapter owner;
	public final int copyIndex;

	public CopyChoiceListener(ListDataAdapter h, int i) {
		this.owner = h;
		this.copyIndex = i;
	}

	@Override
	public void onClick(View paramView) {
		// owner.source must be the CopiesPopupWindow, or this cast throws ClassCastException.
		CopiesPopupWindow v = (CopiesPopupWindow) this.owner.source;
		v.selectedIndex = copyIndex;
		v.dismiss();
	}
}
