/*
 * A dialog button listener that borrows the copy it was built with by calling
 * AssetMenuView.borrowCopy.
 */
package app.store.ui;

import android.content.DialogInterface;

import com.ralrelix.domain.AssetMeta;

public final class CopiesDialogClickListener implements android.content.DialogInterface.OnClickListener {
	
	public final AssetMenuView detail;
	public final AssetMeta.Copies copies;

	public CopiesDialogClickListener(AssetMenuView detail, AssetMeta.Copies copies) {
		this.detail = detail;
		this.copies =copies;

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is not read, so every button using this listener borrows.
		detail.borrowCopy(copies);

	}
}
