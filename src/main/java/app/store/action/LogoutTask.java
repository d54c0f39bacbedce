/*
 * Completes a logout for the store login dialog, acting only while the dialog exists,
 * notifyEnabled is false, and its activity is not finishing. If the dialog's store has a
 * registered entrance, it unsubscribes the user's push topic and starts StoreLoginRunnable on a
 * new thread. It then clears the login state and refreshes the store list. If the current library
 * requires login and is not a favorite, it reopens the login panel and dismisses the dialog.
 */
package app.store.action;

import app.store.ui.ActionCallback;
import app.store.ui.LibraryState;
import app.store.ui.StoreActivity;

import app.drm.CryptoUtils;
import app.drm.DrmClient;

import tw.com.jaltetix.storeassetract.login.StoreLoginDialog;
import tw.com.jaltetix.storeassetract.login.StoreLoginRunnable;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.UserInfo;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class LogoutTask implements ActionCallback {
	public final boolean notifyEnabled;

	public final WeakReference loginRef;

	public LogoutTask(boolean notifyEnabled, StoreLoginDialog dialog) {
		this.notifyEnabled = notifyEnabled;
		this.loginRef = new WeakReference<>(dialog);
	}

	@Override
	public final void run() {
		Reference loginRef = this.loginRef;
		if (loginRef.get() != null && !notifyEnabled) {
			StoreLoginDialog dialog = (StoreLoginDialog) loginRef.get();
			if (dialog.getActivity() != null && !dialog.getActivity().isFinishing()) {
				if (dialog.store != null && EntranceRegistry.getInstance().findById(dialog.store.drmKey) != null) {
					// The key hashed below is the "vendor-lowercased user id" value that LoginTask
					// stores as domainId.
					UserInfo userInfo = EntranceRegistry.getInstance().findById(dialog.store.drmKey).contentInfo;
					if (userInfo != null) {
						// The push topic is the lower-case hex SHA-256 of the user's key.
						FirebaseMessaging.getInstance()
								.unsubscribeFromTopic(DrmClient.toHex(CryptoUtils.sha256(userInfo.domainId.toLowerCase())).toLowerCase());
					}

					new Thread(new StoreLoginRunnable(dialog, 0)).start();
				}

				// Runs whether or not an entrance was registered, so the form is always unlocked
				// and the login task dropped.
				dialog.loginLayout.setEnabled(true);
				dialog.loginTask = null;
				((StoreActivity) dialog.getActivity()).refreshStoreList();
				EntranceRegistry.getInstance().unregister(dialog.store);
				LibraryState.defaultLibrary.contentInfo = null;
				dialog.resetLoginForm();
				// loginRequired is compared as the string "true", not as a boolean.
				if (StoreActivity.getCurrentLibrary().loginRequired.equals("true")
						&& !StoreActivity.isInFavorites(StoreActivity.getCurrentLibrary())) {
					((StoreActivity) dialog.getActivity()).showLoginPanel(true);
					dialog.dismiss();
				}
			}
		}
	}
}
