/*
 * Applies the result of an asset load to the store screen, but only while the activity is still
 * alive. It copies a stored ISBN onto the loaded metadata, re-enables the view that started the
 * load and hides the menu loading bar. If the metadata has no id, it closes the menu, shows one of
 * two dialogs depending on whether a paper URL exists, and stops. Otherwise it stores the metadata
 * on the activity and in the shared LibraryState, then passes it to the video menu controller or
 * the general menu controller, chosen by media type.
 */
package app.store.action;

import app.store.ui.ActionCallback;
import app.store.ui.LibraryState;
import app.store.ui.StoreActivity;

import app.zalnetor.AlertClickListener;

import app.asset.task2.AssetLoadTask;

import android.app.AlertDialog;
import android.view.View;

import com.ralrelix.domain.AssetMeta;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import tw.com.jaltetix.r00.storeassetract.R;

public final class BookOpenTask implements ActionCallback {
	/**
	 * Held weakly so a pending task does not keep a closed activity alive; run() does nothing once
	 * the reference is cleared.
	 */
	public final WeakReference activityRef;
	public final String mediaType;
	public View view;
	public final AssetLoadTask loadTask;
	public String isbn;

	/**
	 * Used when a view started the load; that view is re-enabled when the result arrives, and isbn
	 * stays null so the loaded ISBN is kept.
	 */
	public BookOpenTask(View view, AssetLoadTask loadTask, StoreActivity activity, String mediaType) {
		this.view = view;
		this.loadTask = loadTask;
		this.activityRef = new WeakReference<>(activity);
		this.mediaType = mediaType;
	}

	/**
	 * Used with no triggering view; the media type is fixed to "book" so the general menu
	 * controller gets the result, and the given isbn replaces the loaded one.
	 */
	public BookOpenTask(AssetLoadTask loadTask, StoreActivity activity, String isbn) {
		this.loadTask = loadTask;
		this.activityRef = new WeakReference<>(activity);
		this.mediaType = "book";
		this.isbn = isbn;
	}

	@Override
	public final void run() {
		Reference activityRef = this.activityRef;
		if (activityRef.get() != null) {
			AssetMeta meta = (AssetMeta) loadTask.payload;
			String isbn = this.isbn;
			if (isbn != null && meta != null) {
				meta.setIsbn(isbn);
			}

			StoreActivity activity = (StoreActivity) activityRef.get();
			View view = this.view;
			if (view != null) {
				view.setEnabled(true);
			}

			View menuLoadingBar = activity.menuLoadingBar;
			if (menuLoadingBar != null) {
				menuLoadingBar.setVisibility(View.GONE);
			}

			// A null payload skips both dialogs and still reaches the assignments below, so null
			// becomes the current asset.
			if (meta != null) {
				String paperUrl = meta.getPaperUrl();
				if (meta.getId() == null && paperUrl != null) {
					// No e-book, but the library holds a paper copy: offer to open its page.
					activity.menuViewController.closeMenu(true);
					new AlertDialog.Builder(activity).setTitle(R.string.common_message)
							.setMessage("\u6b64\u66f8\u7121\u96fb\u5b50\u66f8\uff0c\u4f46\u6709\u7d19\u672c\u66f8\u9928\u85cf\uff0c\u662f\u5426\u8981\u958b\u555f\u5916\u90e8\u9023\u7d50\u81f3\u7d19\u672c\u66f8\u9928\u85cf\u8cc7\u8a0a\u9801\u9762\uff1f")
							.setNegativeButton(R.string.common_cancel, null)
							.setPositiveButton(R.string.common_confirm, new AlertClickListener(activity, paperUrl, 6)).show();
					return;
				}

				// Reached only with a null id and no paper URL; this dialog offers just a confirm
				// button and no link.
				if (meta.getId() == null && paperUrl == null) {
					activity.menuViewController.closeMenu(true);
					new AlertDialog.Builder(activity).setTitle(R.string.common_message)
							.setMessage("\u5f88\u62b1\u6b49\uff0c\u6b64\u5716\u66f8\u9928\u7121\u6536\u85cf\u6b64\u66f8\u3002\u82e5\u60a8\u6709\u95b1\u8b80\u9700\u6c42\u8acb\u5411\u60a8\u7684\u5716\u66f8\u9928\u5efa\u8b70\u63a1\u8cfc\u3002")
							.setPositiveButton(R.string.common_confirm, null).show();
					return;
				}
			}

			// Stored both on this activity and in the static LibraryState, so code reading
			// LibraryState.cachedAsset sees the same object.
			activity.assetMeta = meta;
			LibraryState.cachedAsset = meta;
			// Only the exact string "video" selects the video controller; any other value, null
			// included, goes to the general menu controller.
			if ("video".equals(mediaType)) {
				activity.videoMenuController.updateAssetMeta(meta);
			} else {
				activity.menuViewController.updateAssetMeta(meta);
			}
		}
	}
}
