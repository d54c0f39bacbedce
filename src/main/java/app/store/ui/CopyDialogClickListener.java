/*
 * Dialog button handler that asks the detail view to borrow the copy it was built with; the
 * pressed button index is ignored, so any button wired to it borrows.
 */
package app.store.ui;

import android.content.DialogInterface;

import com.ralrelix.domain.AssetMeta;

public final class CopyDialogClickListener implements DialogInterface.OnClickListener {
	public final AssetMeta.Copies copies;
	public final AssetDetailView detail;

	public CopyDialogClickListener(AssetDetailView acc, AssetMeta.Copies copies) {
		this.detail = acc;
		this.copies = copies;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.detail.borrowCopy(this.copies);
	}
}
