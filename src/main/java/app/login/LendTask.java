/*
 * Lends an asset to the user behind a modal progress dialog and reports the outcome in an alert.
 * onPreExecute shows the dialog. doInBackground calls lendAsset; on a 403 with error -101 and a
 * non-empty sessionId it logs in again, stores the new serialId and retries once. onPostExecute
 * dismisses the dialog, runs the listeners and shows a message. A 403 with -101 and an empty
 * sessionId instead unregisters the user and clears the default library's contentInfo. All UI
 * steps are skipped once the weakly held Context is gone.
 */
package app.login;

import app.category.CategoryItemView;
import app.storage.SyncDatabase;
import app.store.ui.ActionCallback;
import app.store.ui.LibraryState;
import app.store.ui.StoreActivity;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.LoginResult;
import com.ralrelix.vo.AssetMessageVO;
import ralrelix.asset.AssetClient;
import ralrelix.asset.LoginApi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import tw.com.jaltetix.r00.storeassetract.R;

public final class LendTask extends AsyncTask<Void, Void, Void> {
	public ProgressDialog progress;
	public final DrmContent user;
	public final WeakReference contextRef;
	public final AssetMeta meta;
	public final String loanId;
	public final String libraryId;
	public String serialNo;
	public final ArrayList listeners;

	public final String tag;
	public AssetMessageVO response;
	public FirebaseCrashlytics crashlytics;

	public LendTask(Context context, DrmContent user, AssetMeta meta, String loanId, String libraryId, String tag) {
		this.listeners = new ArrayList();
		this.contextRef = new WeakReference(context);
		this.user = user;
		this.meta = meta;
		this.loanId = loanId;
		this.libraryId = libraryId;
		// The dialog is built here and only shown in onPreExecute.
		this.progress = new ProgressDialog(context);
		this.tag = tag;
		this.crashlytics = FirebaseCrashlytics.getInstance();
	}

	/**
	 * Differs from the other constructor only by taking serialNo; the other leaves it null, and
	 * null is then passed to lendAsset.
	 */
	public LendTask(Context context, DrmContent user, AssetMeta meta, String loanId, String serialNo, String libraryId, String tag) {
		this.listeners = new ArrayList();
		this.contextRef = new WeakReference(context);
		this.user = user;
		this.meta = meta;
		this.progress = new ProgressDialog(context);
		this.loanId = loanId;
		this.serialNo = serialNo;
		this.libraryId = libraryId;
		this.tag = tag;
		this.crashlytics = FirebaseCrashlytics.getInstance();
	}

	public Void doInBackground(Void... params) {
		AssetMeta meta = this.meta;
		final DrmContent user = this.user;
		
		try {
			this.response = new AssetClient(user).lendAsset(user.contentInfo.serialId, meta.getUuid(), this.loanId, this.serialNo, this.libraryId, this.tag);

			// An expired serial is renewed by logging in again, then the loan is retried.
			if (this.response != null && this.response.getResponseCode() == 403 && this.response.getErrorCode() == -101 && !"".equals(user.sessionId)) {
				// Logs in again with the stored account and password.
				LoginResult result = new LoginApi(user).login(user.contentInfo.account, user.contentInfo.password, null);

				// The retry happens only when login returns 200; otherwise response keeps the
				// first 403 reply, and onPostExecute shows it.
				if (result.getResponseCode() == 200) {
					user.contentInfo.serialId = result.getSerialId();
					// Persisting the new serialId means later requests use it, not only this
					// retry.
					new SyncDatabase(21).updateUser(user.contentInfo);

					final AssetClient client = new AssetClient(user, 0);
					client.crashlytics = FirebaseCrashlytics.getInstance();
					// If this retry throws, response still holds the earlier 403 reply; if the
					// first call throws, response stays null.
					this.response = client.lendAsset(user.contentInfo.serialId, meta.getUuid(), this.loanId, this.serialNo, this.libraryId, this.tag);
				}
			}
		}
		catch (Exception e) {
			// Adds the user's drmKey and the loan parameters to the crash report before recording
			// the exception.
			String drmKey = user.drmKey;
			FirebaseCrashlytics fbc = this.crashlytics;
			fbc.setCustomKey("", drmKey);
			fbc.setCustomKey("", meta.getUuid());
			fbc.setCustomKey("", meta.getTitle());
			fbc.setCustomKey("", this.loanId);
			fbc.setCustomKey("", this.serialNo);
			fbc.setCustomKey("", this.libraryId);
			fbc.recordException(e);
		}
		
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

			// Listeners run before any alert, whatever the outcome.
			for (Iterator i = listeners.iterator(); i.hasNext();)
				((ActionCallback) i.next()).run();

			// A null response gets the incorrect-user message, formatted with the user's token,
			// and a confirm button.
			if (this.response == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder((Context) contextRef.get());
				builder.setMessage(((Context) contextRef.get()).getString(R.string.incorrect_error, user.token));
				builder.setPositiveButton(R.string.common_confirm, null);
				builder.show();
			} else {
				String message;

				if (this.response.getResponseCode() == 200) {
					AppConfig.debugFlag = true;

					if (ref.get() != null) {
						StoreActivity store = (StoreActivity) ref.get();
						final DrmContent defaultLibrary = LibraryState.defaultLibrary;

						// After a successful loan, the store listing is fetched again only when
						// the default library's drmKey is empty and the focused category's query
						// is exactly the ReserveToLend filter.
						if (defaultLibrary != null && "".equals(defaultLibrary.drmKey)) {
							CategoryItemView currentFocusCategoryItem = store.navigationToolBar.getCurrentFocusCategoryItem();
							
							if (currentFocusCategoryItem != null && "[{\"ReserveToLend\":\"Y\"}]".equals(currentFocusCategoryItem.getPostCategory().getQueryStr()))
								store.fetchStoreInfo();
						}
					}
				}
				
				message = this.response.getUserMessage();

				// A server message that contains "Incorrect user" is replaced by the localized
				// string.
				if (message != null && message.contains("Incorrect user"))
					message = ((Context) ref.get()).getString(R.string.incorrect_error, user.token);

				// An empty sessionId means doInBackground made no relogin, so the user is
				// unregistered here and the library card button is refreshed.
				if (this.response.getResponseCode() == 403 && this.response.getErrorCode() == -101 && "".equals(user.sessionId)) {
					EntranceRegistry.getInstance().unregister(user);
					if (LibraryState.defaultLibrary != null)
						LibraryState.defaultLibrary.contentInfo = null;
					message = ((Context) ref.get()).getString(R.string.serial_error, user.token);

					if (ref.get() != null)
						((StoreActivity) ref.get()).updateLibraryCardButton();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder((Context) contextRef.get());
				builder.setMessage(message);
				builder.show();
			}
		}
	}

	public void onPreExecute() {
		if (this.contextRef.get() != null) {
			this.progress.setIndeterminate(true);
			this.progress.setTitle(R.string.common_wait);
			this.progress.setMessage(((Context) this.contextRef.get()).getString(R.string.lending) + "...");
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			this.progress.setCancelable(false);
			this.progress.show();
		}
	}
}
