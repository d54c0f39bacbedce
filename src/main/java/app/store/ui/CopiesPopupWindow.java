/*
 * Popup window that holds a list of items, a ListView and the index of the chosen entry, and
 * releases the row images when it closes.
 */
package app.store.ui;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import app.ui.ImageRecycler;
import tw.com.jaltetix.r00.storeassetract.R;

public final class CopiesPopupWindow
extends PopupWindow
implements PopupWindow.OnDismissListener {
	public ArrayList items;
	public ListView listView;
	public int selectedIndex;

	@Override
	public void onDismiss() {
		// Only rows currently attached as children of the list are visited, and each one's
		// regionBtn image goes to ImageRecycler.releaseImage; a null list skips the loop.
		ViewGroup listView = (ViewGroup) this.listView;
		if (listView != null) {
			int i = 0;
			for (int count = listView.getChildCount(); i < count; ++i) {
				ImageRecycler.releaseImage((ImageView) listView.getChildAt(i).findViewById(R.id.regionBtn));
			}
		}
	}
}
