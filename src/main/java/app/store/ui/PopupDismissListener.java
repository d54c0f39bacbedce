/*
 * Dismiss listener shared by two popups, with mode choosing which one. Mode 0 handles the store
 * region popup: it sets the tab strip back to full opacity, hides the mask, copies the popup's
 * selected index into selectedRegion, updates the region label and button icon, and reloads the
 * list. Other modes finish a note edit, removing the note through the sticker handler if it was
 * deleted or saving its trimmed text otherwise.
 */
package app.store.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.reader.note.NoteEditPopup;
import app.reader.note.StickerHandler;

import com.ralrelix.domain.TextTriplet;

import java.util.ArrayList;

import tw.com.jaltetix.r00.storeassetract.R;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
	public final int mode;
	public final Object dialog;
	public final Object target;

	public PopupDismissListener(Object dialog, Object target, int mode) {
		this.mode = mode;
		this.dialog = dialog;
		this.target = target;
	}

	@Override
	public final void onDismiss() {
		switch (mode) {
			case 0:
				StoreListDialog storeDialog = (StoreListDialog) dialog;
				storeDialog.typeScrollView.setAlpha(1.0F);
				storeDialog.maskView.setVisibility(View.GONE);
				int selectedIndex = ((CopiesPopupWindow) target).selectedIndex;
				storeDialog.selectedRegion = selectedIndex;
				TextView regionText = storeDialog.regionText;
				String regionName;
				// Popup row 0 is the "choose area" row, so row k names regions[k-1]; for example
				// row 2 shows the second region's name.
				if (selectedIndex == 0) {
					regionName = ((StoreListDialog) dialog).getString(R.string.lib_list_choose_area);
				} else {
					ArrayList regions = storeDialog.regions;
					regionName = ((TextTriplet) regions.get(selectedIndex-1)).second;
				}
				regionText.setText(regionName);
				ImageButton regionButton = storeDialog.regionButton;
				// The button shows its "on" icon only while a region filter is active.
				int resId = storeDialog.selectedRegion == 0 ? R.drawable.ll_region_select : R.drawable.ll_region_select_on;
				regionButton.setImageResource(resId);
				((StoreListDialog)dialog).refreshList(false);
				break;
			default:
				NoteEditPopup notePopup = (NoteEditPopup) dialog;
				boolean deleted = notePopup.deleted;
				StickerHandler handler = (StickerHandler) target;
				if (deleted) {
					handler.removeSticker(notePopup.note);
				} else {
					notePopup.note.memoText = notePopup.editText.getEditableText().toString().trim();
					handler.commitSticker(notePopup.note);
				}
				break;
		}
	}
}
