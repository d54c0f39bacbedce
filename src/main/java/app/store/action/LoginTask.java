/*
 * Handles two callbacks, selected by kind. Kind 0 finishes a login on the store activity: it hides
 * the loading bar and reloads the store list. Then, by response code, it either opens the
 * device-removal flow, records the user in the entrance registry and the local database, or builds
 * a failure message, and shows the result in a dialog that cannot be cancelled. Kind 1 reports a
 * successful removal to the delete-device dialog, and every other kind, 2 included, does nothing
 * in run().
 */
package app.store.action;

import app.store.ui.ActionCallback;
import app.store.ui.DeleteDeviceDialog;
import app.store.ui.LibraryState;
import app.store.ui.StoreActivity;

import app.zalnetor.ActionReceiver;
import app.zalnetor.ReceiverCompat;

import app.storage.SyncDatabase;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.LoginResult;
import com.ralrelix.domain.UserInfo;
import com.ralrelix.vo.DeviceVO;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import tw.com.jaltetix.r00.storeassetract.R;
import tw.edu.fenveza.reader.NlpiApplication;

public final class LoginTask implements ActionCallback {
	/**
	 * Points to a StoreActivity for kind 0 and to a DeleteDeviceDialog for kind 1; the casts in
	 * run() rely on this pairing.
	 */
	public final WeakReference ref;
	public final int kind;

	public LoginTask(StoreActivity activity, int kind) {
		this.kind = kind;
		// Both branches store the same reference, so kind affects only what run() does.
		switch (kind) {
		case 2:
			ref = new WeakReference<>(activity);
			return;
		default:
			ref = new WeakReference<>(activity);
			return;
		}
	}

	public LoginTask(DeleteDeviceDialog dialog) {
		this.kind = 1;
		this.ref = new WeakReference<>(dialog);
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			Reference ref = this.ref;
			if (ref.get() != null) {
				StoreActivity activity = (StoreActivity) ref.get();
				// With no login task on the activity the callback ends silently, and no dialog
				// appears.
				if (activity.loginTask != null) {
					View loadingBar = activity.loadingBar;
					if (loadingBar != null) {
						loadingBar.setVisibility(View.GONE);
					}

					activity.storeListController.reloadList();
					LoginResult result = activity.loginTask.result;
					String msg;
					// A null result leaves msg empty, and no later branch changes it, so an empty
					// message is shown.
					if (result != null) {
						msg = result.getUserMessage();
					} else {
						msg = "";
					}

					// The inner response code is checked only when the result's own code is 200;
					// any other inner code keeps the server's message.
					if (result != null && 200 == result.getResponseCode()) {
						String responseCode = activity.loginTask.responseCode;
						if ("413".equals(responseCode)) {
							// The device limit is reached: let the user remove a registered device first.
							activity.scanTask = new ActionReceiver(activity, 3);
							IntentFilter filter = new IntentFilter("remove.device.broadcast");
							if (Build.VERSION.SDK_INT >= 33) {
								ReceiverCompat.registerFragmentReceiver(activity, activity.scanTask, filter);
							} else {
								activity.registerReceiver(activity.scanTask, filter);
							}

							// Returns before the message dialog, so the user sees only the device
							// dialog, filled from the parsed response body.
							activity.showDeleteDeviceDialog(
									(DeviceVO) new Gson().fromJson(activity.loginTask.responseBody, DeviceVO.class),
									LibraryState.defaultLibrary);
							return;
						}

						if ("200".equals(responseCode)) {
							app.login.LoginTask loginTask = activity.loginTask;
							String provider = loginTask.provider;
							String ownerName = loginTask.owner;
							String channel = loginTask.channel;
							DrmContent entrance = activity.storeListController.findByVendor(activity.vendorCode);
							AppConfig.debugFlag = true;
							SyncDatabase database = new SyncDatabase(21);
							UserInfo userInfo = new UserInfo();
							userInfo.account = activity.loginAccount;
							userInfo.userId = result.getUserId();
							userInfo.password = activity.loginPassword;
							userInfo.vendor = provider;
							userInfo.serialId = result.getSerialId();
							userInfo.nickname = null;
							userInfo.owner = ownerName;
							userInfo.channel = channel;
							// Example: vendor "abc" and user id "U12" give the key "abc-u12";
							// LogoutTask hashes this key into a push topic.
							userInfo.domainId = provider + "-" + result.getUserId().toLowerCase();
							EntranceRegistry.getInstance().register(entrance, userInfo);
							// Insert or update, looked up by user id and vendor, so repeated
							// logins keep one row per user.
							if (database.findUser(userInfo.userId, userInfo.vendor) == null) {
								database.insertUser(userInfo);
							} else {
								database.updateUser(userInfo);
							}

							activity.navigationToolBar.findViewById(R.id.libraryCardBtn)
									.setSelected(StoreActivity.isInFavorites(StoreActivity.getCurrentLibrary()));
							// A pending uuid or blankParam replays the primary click with a null
							// view.
							if (activity.uuid != null || activity.blankParam != null) {
								activity.primaryClickListener.onClick(null);
							}

							// The server's message is kept when present; the success text is used
							// only when it is null.
							if (msg == null) {
								msg = activity.getString(R.string.store_login_message_login_success);
							}
						} else if ("0".equals(responseCode)) {
							msg = activity.getString(R.string.store_login_message_device_fail) + ":"
									+ ((NlpiApplication) activity.getApplication()).decodeMessage(activity.loginTask.errorMessage);
						}
					} else if (result != null && (msg == null || msg.length() == 0)) {
						msg = activity.getString(R.string.store_login_message_fail);
					}

					new AlertDialog.Builder(activity).setCancelable(false).setMessage(msg)
							.setPositiveButton(R.string.common_confirm, null).show();
				}
			}
			return;
		}
		// Tells the dialog that the removal succeeded; nothing happens once the dialog has been
		// collected.
		case 1: {
			Reference ref = this.ref;
			if (ref.get() != null) {
				((DeleteDeviceDialog) ref.get()).sendRemoveResult(true);
			}
			return;
		}
		default:
			return;
		}
	}
}
