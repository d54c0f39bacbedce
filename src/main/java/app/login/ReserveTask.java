/*
 * Reserves an asset behind a blocking progress dialog. onPreExecute builds and shows the dialog,
 * and doInBackground calls reserveAsset once, with no relogin retry. onPostExecute dismisses the
 * dialog, runs the listeners and shows the server's message. As in LendTask, each UI step depends
 * on the weakly held Context still being alive.
 */
package app.login;

import app.store.ui.ActionCallback;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.vo.AssetMessageVO;
import ralrelix.asset.AssetClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import tw.com.jaltetix.r00.storeassetract.R;

public final class ReserveTask extends AsyncTask<Void, Void, Void> {
	public ProgressDialog progress;
	public final DrmContent user;
	public final WeakReference contextRef;
	public final AssetMeta meta;
	public final String loanId;
	public final String libraryId;
	public final String serialNo;
	public final ArrayList listeners;

	public final String tag;
	public AssetMessageVO response;

	public ReserveTask(Context context, DrmContent user, AssetMeta meta, String loanId, String serialNo, String libraryId, String tag) {
		this.listeners = new ArrayList();
		this.contextRef = new WeakReference(context);
		this.user = user;
		this.meta = meta;
		this.loanId = loanId;
		this.serialNo = serialNo;
		this.libraryId = libraryId;
		this.tag = tag;
	}

	public Void doInBackground(Void... params) {
		final DrmContent user = this.user;
		// The reply is kept in response for onPostExecute; a null reply leads to the
		// incorrect-user alert there.
		this.response = new AssetClient(user).reserveAsset(user.contentInfo.serialId, this.meta.getUuid(), this.loanId, this.serialNo, this.libraryId, this.tag);

		return null;
	}

	public void onPostExecute(Void result) {
		WeakReference ref = contextRef;

		if (ref.get() != null) {
			ProgressDialog progress = this.progress;
			// The field is cleared before dismissing, so the task stops referencing the dialog.
			this.progress = null;
			progress.dismiss();

			ArrayList listeners = this.listeners;
			final DrmContent user = this.user;

			for (Iterator i = listeners.iterator(); i.hasNext();)
				((ActionCallback) i.next()).run();

			if (this.response == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder((Context) contextRef.get());
				builder.setMessage(((Context) contextRef.get()).getString(R.string.incorrect_error, user.token));
				builder.setPositiveButton(R.string.common_confirm, null);
				builder.show();
			} else {
				// Any non-null reply sets debugFlag, whatever its response code; LendTask sets it
				// only on 200.
				AppConfig.debugFlag = true;

				String message = this.response.getUserMessage();

				// A server message that contains "Incorrect user" is replaced by the localized
				// string, formatted with the user's token.
				if (message != null && message.contains("Incorrect user"))
					message = ((Context) ref.get()).getString(R.string.incorrect_error, user.token);

				AlertDialog.Builder builder = new AlertDialog.Builder((Context) contextRef.get());
				builder.setMessage(message);
				builder.show();
			}
		}
	}

	public void onPreExecute() {
		WeakReference ref = contextRef;

		if (ref.get() != null) {
			// The dialog is created here, not in the constructor, and is tied to the Context alive
			// at this moment.
			this.progress = new ProgressDialog((Context) ref.get());
			this.progress.setIndeterminate(true);
			this.progress.setTitle(R.string.common_wait);
			this.progress.setMessage(((Context) ref.get()).getString(R.string.reserving) + "...");
			this.progress.setCancelable(false);
			this.progress.show();
		}
	}
}
