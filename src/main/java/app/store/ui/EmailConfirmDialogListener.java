/*
 * Handles the confirm button of the email prompt shown before reserving an asset. The typed
 * address is checked against Android's email pattern, and an invalid address shows an error
 * dialog. A valid address is stored in the library's content info, written to the user table and
 * passed to a ReserveTask. Mode 0 treats the layout as AssetMenuView and sends its paraText; any
 * other mode treats it as AssetDetailView and sends its para.
 */
package app.store.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralrelix.domain.DrmContent;

import app.login.ReserveTask;
import app.storage.SyncDatabase;
import tw.com.jaltetix.r00.storeassetract.R;

public final class EmailConfirmDialogListener implements android.content.DialogInterface.OnClickListener {

	/**
	 * The layout is cast according to mode, so a layout of the other type throws
	 * ClassCastException.
	 */
	public final RelativeLayout layout;
	public final EditText input;
	public final DrmContent library;
	/**
	 * firstArg and secondArg are passed unchanged to ReserveTask in both modes.
	 */
	public final String firstArg;
	public final String secondArg;
	public final int mode;

	public EmailConfirmDialogListener(RelativeLayout layout, EditText input, DrmContent registerLibrary, String string2, String string3, int mode) {
		this.layout = layout;
		this.input = input;
		this.mode = mode;
		this.library = registerLibrary;
		this.firstArg = string2;
		this.secondArg = string3;

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
 
		switch (mode) {
		case 0:
			String mainStr = input.getText().toString();
			final boolean legit = Patterns.EMAIL_ADDRESS.matcher(mainStr).matches();
			final AssetMenuView amc = ((AssetMenuView) this.layout);
			// On bad input the switch breaks before anything is saved. The error dialog appears
			// only with a live, non-finishing activity.
			if (!legit || mainStr.equals("")) {
				if (amc.getContext() == null) {
					break;
				} else if (((StoreActivity) amc.getContext()).isFinishing() == true) {
					break;
				} else {
					Context mContext = amc.getContext();
					new AlertDialog.Builder(mContext).setTitle(R.string.common_error).setMessage(R.string.reserve_ask_email_error)
							.setPositiveButton(R.string.common_confirm, null).show();
					break;
				}
			}

			// The email is set on contentInfo before updateUser, so the stored row and the reserve
			// request carry the same address.
			library.contentInfo.email = mainStr;
			final SyncDatabase db = new SyncDatabase(21);
			db.updateUser(library.contentInfo);
			ReserveTask reserveTask = new ReserveTask(amc.getContext(), library, amc.assetMeta, library.drmKey, firstArg, secondArg,
					amc.paraText);
			reserveTask.execute();

			break;
		default:
			mainStr = input.getText().toString();

			final boolean legit2 = Patterns.EMAIL_ADDRESS.matcher(mainStr).matches();
			final AssetDetailView cwc = ((AssetDetailView) this.layout);

			// Same checks as mode 0, but written as if/else: only the else branch saves and
			// reserves.
			if (!legit2 || mainStr.equals("")) {
				if (cwc.getContext() == null) {
				} else if (((StoreActivity) cwc.getContext()).isFinishing() == true) {
				} else {
					Context mContext = cwc.getContext();
					new AlertDialog.Builder(mContext).setTitle(R.string.common_error).setMessage(R.string.reserve_ask_email_error)
							.setPositiveButton(R.string.common_confirm, null).show();
				}
			} else {

				library.contentInfo.email = mainStr;
				final SyncDatabase db2 = new SyncDatabase(21);
				db2.updateUser(library.contentInfo);
				ReserveTask reserveTask2 = new ReserveTask(cwc.getContext(), library, cwc.assetMeta, library.drmKey, firstArg, secondArg,
						cwc.para);
				reserveTask2.execute();
			}
			break;
		}
	}

}
