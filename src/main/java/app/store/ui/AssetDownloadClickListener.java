/*
 * Handles two kinds of store-screen click, chosen by mode. Mode 0 disables the tapped view and
 * starts a DownloadTask on the thread pool, with an AssetMenuTask listening for its result. Any
 * other mode reads a list position from the view's tag and looks up the asset in the activity's
 * adapter. For the "video" library it then plays the asset's trial media full screen. Otherwise it
 * stores the asset as a trial download in SyncDatabase and opens it in the reader or the preview.
 */
package app.store.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.login.DownloadTask;
import app.storage.SyncDatabase;
import tw.com.jaltetix.r00.storeassetract.FullScreenMediaPlayerActivity;
import util.IoUtils;

public final class AssetDownloadClickListener implements View.OnClickListener {

	public final StoreActivity activity;
	public final int mode;

	public AssetDownloadClickListener(StoreActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;

	}

	@Override
	public final void onClick(View v) {

		switch (mode) {
		case 0:
			// Taps are ignored while the loading bar is visible, so a second task cannot start
			// over a running one.
			if (activity.loadingBar != null && activity.loadingBar.getVisibility() == View.VISIBLE) {
				return; // 載入畫面顯示中則不處理
			} else {
				if (v != null) {
					v.setEnabled(false);
				}
				final DownloadTask downloadTask = new DownloadTask(activity);
				final AssetMenuTask task2 = new AssetMenuTask(this, downloadTask, v);
				// The listener is added before the task starts, so it is in place for anything the
				// task reports.
				downloadTask.listeners.add(task2);
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
			break;
		default:
			final int i = (int) v.getTag();
			final AssetMenuBaseAdapter aa = activity.assetAdapter;

			Asset asset = null;

			if (aa.items != null) {
				// The tag position is shifted by extraCount - 1 to reach the data list; for
				// example, with extraCount 2, a tag of 5 selects item 4.
				asset = (Asset) aa.items.get(i - (aa.extraCount - 1));
			}
			// Video assets only stream their trial media from position 0, with expansion off, and
			// stop here; nothing is written to the database.
			if ("video".equals(LibraryState.libraryId)) {

				String mediaUrl = asset.getTrial().getMedia();
				Intent i2 = new Intent(activity, FullScreenMediaPlayerActivity.class);
				i2.putExtra("mediaUrl", mediaUrl);
				i2.putExtra("currentPosition", 0);
				i2.putExtra("showExpand", false);
				activity.startActivityForResult(i2, activity.assetRequestCode);
				break;
			}

			// The same freeEdition and trialEdition pair is used for the UserInfo lookup below, so
			// the stored row can be found again.
			asset.setVendor(AppConfig.freeEdition);
			asset.setUserId(AppConfig.trialEdition);
			// download
			String formatString = "";
			List<Format> formatList = new ArrayList<Format>();
			long totalItemOrSize = 0;
			// 放最長的那一種
			for (int k = 0; k < asset.getFormats().size(); k++) {
				Format format = asset.getFormats().get(k);
				if (format.getMimetype().length() > formatString.length()) {
					formatString = format.getMimetype();
					totalItemOrSize = format.getSize();
				}
			}
			Format format = new Format();
			format.setMimetype(formatString);
			format.setSize(totalItemOrSize);
			format.setTotalItemOrSize(totalItemOrSize);
			formatList.add(format);
			// The asset's format list is replaced by this single summary format, which the path
			// building and the mimetype check below read.
			asset.setFormats(formatList);
			asset.setFormatString(formatString);
			if (formatString.contains("epub+zip")) {

				asset.setEpubDownloadStatus(DownloadStatus.UN_DOWNLOAD);
			} else {

				asset.setNonepubDownloadStatus(DownloadStatus.UN_DOWNLOAD);
			}
			asset.setContentServer(LibraryState.defaultLibrary.contentCode);
			asset.setContentType(LibraryState.defaultLibrary.retryCount);
			SyncDatabase downloadDb = new SyncDatabase(4);
			// Nothing is opened unless the insert succeeds.
			boolean success = downloadDb.insertAsset(asset);
			if (success) {
				// check serialId
				UserInfo info = new UserInfo();
				info.userId = AppConfig.trialEdition;
				info.vendor = AppConfig.freeEdition;
				List<Asset> downloadedList = downloadDb.findDownloadedAssets(info);
				// Copies the serial id from the first downloaded row whose id and uuid both match
				// the asset.
				for (int j = 0, N = downloadedList.size(); j < N; j++) {
					AssetBase bookInfo = downloadedList.get(j);
					if (bookInfo.getId().equals(asset.getId()) && bookInfo.getUuid().equals(asset.getUuid())) {
						asset.setSerialId(bookInfo.getSerialId());
						break;
					}

				}
				// Any exception while resolving the entrance or building the path ends the click
				// without opening anything.
				try {
					DrmContent fileServerLibrary = EntranceRegistry.getInstance()
							.findById(AppConfig.freeEdition);
					// The path is appFolderPath + entrance drmKey + / + delegate user id + / +
					// asset id with its mime suffix + /.
					final String bookPath = AppConfig.appFolderPath + fileServerLibrary.drmKey + File.separator
							+ asset.getDelegateUserId() + File.separator
							+ IoUtils.appendMimeSuffix(asset.getId(), asset.getFormats().get(0).getMimetype()) + File.separator;
					DownloadStatus nonepubDownloadStatus = asset.getNonepubDownloadStatus();
					// formatExtra only decides whether anything opens. The choice between reader
					// and preview below depends only on whether the mimetype contains "epub+zip".
					String formatExtra = null;
					// 依已下載的格式決定開啟方式
					if (nonepubDownloadStatus != DownloadStatus.NOUSE
							&& asset.getNonepubFormatString() != null && asset.getNonepubFormatString().contains(
									"phej")) {
						formatExtra = "phej";

					} else if (asset.getNonepubDownloadStatus() != DownloadStatus.NOUSE
							&& asset.getNonepubFormatString() != null && !asset.getNonepubFormatString().contains(
									"phej")) {
						formatExtra = "hej";

					} else if (asset.getEpubDownloadStatus() != DownloadStatus.NOUSE) {
						formatExtra = "epub";

					}
					if (formatExtra != null) {
						String mimetype = asset.getFormats().get(0).getMimetype();
						if (mimetype.contains("epub+zip")) {
							activity.openAssetReader(asset, bookPath);
						} else {
							activity.openAssetPreview(asset, bookPath);
						}
					}
				} catch (Exception e) {
					e.toString();
				}
			}
		}

	}
}
