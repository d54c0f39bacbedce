/*
 * Store screen that opens assets in preview readers and guards its window against screen capture
 * and touches made through overlays. Opening an asset detail runs a signed-URL task whose entry
 * calls back into this activity; the reader and preview methods then launch a preview reader with
 * the URL, the asset and the vendor token, and finish this screen. On create it sets the language
 * before the superclass initializes, marks the window secure and starts a background timeout
 * thread.
 */
package tw.edu.fenveza.reader;

import app.batch.BatchCheckListener;

import app.store.ui.AssetDownloadClickListener;
import app.store.ui.StoreActivity;

import background.BuilderCompat;
import background.DialogClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import q1.NetConfig;
import app.reader.TimeoutThread;

import book.webview.TaskEntry;
import book.webview.SignedUrlTask;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Trial;

public class StoreAssetRactActivity extends StoreActivity {

	public StoreAssetRactActivity() {
		searchText = "";
		// Loads up to 100 items per page.
		pageSize = 100;
		categoryCode = "";
		sortField = "";
		filterText = "";
		isLoading = false;
		hasMore = true;
		currentPage = 0;
		isSearching = false;
		isEditing = false;
		isRefreshing = false;
		selectedAssetId = "";
		// The two click listeners differ only by the mode value passed in, 0 or 1.
		primaryClickListener = new AssetDownloadClickListener(this, 0);
		batchCheckListener = new BatchCheckListener(this, 2);
		secondaryClickListener = new AssetDownloadClickListener(this, 1);
	}

	@Override
	public final void openAssetDetail(AssetMeta asset) {
		// When the asset carries no trial, an empty Trial is sent with the task.
		Trial trial = new Trial();
		if (asset != null && asset.getTrial() != null) {
			trial.setMedia(asset.getTrial().getMedia());
			trial.setNode(asset.getTrial().getNode());
			trial.setPage(asset.getTrial().getPage());
			trial.setSecond(asset.getTrial().getSecond());
		}
		
		SignedUrlTask task = new SignedUrlTask(StoreActivity.getCurrentLibrary(), asset.getId(), trial, false);
		// The entry is added before execute, so it is in place when the task runs.
		task.entries.add(new TaskEntry(this, task));
		task.execute();
	}
	
	@Override
	public final void openAssetReader(Asset asset, String url) {
		Intent intent = new Intent(StoreAssetRactActivity.this, PreviewJaltetixEpubReaderActivity.class);
		intent.putExtra(d_2.k(4, ""), url);
		intent.putExtra(d_2.k(151, ""), asset);
		intent.putExtra(d_2.k(1521, ""), true);
		// The token comes from the registry entry matching the asset's vendor.
		intent.putExtra(d_2.k(3, ""), EntranceRegistry.getInstance().findById(asset.getVendor()).token);
		startActivity(intent);
		releaseMenuIcons();
		// Finishing removes the store screen from the back stack once the reader starts.
		finish();
	}
	
	@Override
	public final void openAssetPreview(Asset asset, String url) {
		// Same as openAssetReader but opens the non-EPUB preview reader.
		Intent intent = new Intent(StoreAssetRactActivity.this, PreviewJaltetixReaderActivity.class);
		intent.putExtra(e_2.c(3, ""), url);
		intent.putExtra(e_2.c(-60, ""), asset);
		intent.putExtra(e_2.c(1071, ""), true);
		intent.putExtra(e_2.c(4, ""), EntranceRegistry.getInstance().findById(asset.getVendor()).token);
		startActivity(intent);
		releaseMenuIcons();
		finish();
	}
	
	/**
	 * Set by the first obscured touch of a run and cleared by the next unobscured one, so the
	 * dialog shows once per run.
	 */
	public boolean obscuredTouchWarned = false;

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// Filter obscured touches by consuming them.
		if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0
				|| (ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
			if (!obscuredTouchWarned) {
				obscuredTouchWarned = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(d_2.k(4, ""))
						.setMessage(
								d_2.k(3, ""))
						.setPositiveButton(d_2.k(1125, ""),
								new DialogClickListener(this, 0))
						.setCancelable(false).show();
			}
			// Consumed touches never reach the views, so overlaid windows cannot trigger taps.
			return true;
		} else {
			obscuredTouchWarned = false;
			return super.dispatchTouchEvent(ev);
		}
	}
	
	
	@Override
	public void onAssetRactBtnClick(View arg0) {
		super.onAssetRactBtnClick(arg0);
		
		SharedPreferences settings = getSharedPreferences(
				d_2.k(77, ""), Context.MODE_PRIVATE);
		// Defaults to true, so the debug flag is also set when the preference was never stored.
		if (settings.getBoolean(d_2.k(80, ""), true)) {
			AppConfig.debugFlag = true;
		}
		
		Intent intent = new Intent(this, StoreZalneTorActivity.class);
		startActivity(intent);
		releaseMenuIcons();
		this.finish();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The language is set before super.onCreate so the superclass setup sees the chosen
		// locale.
		AppConfig.setLanguage(getString(R.string.language_locale));		
		NetConfig.locale = AppConfig.language;
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots and showing the window on non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Hiding overlay windows needs API level 31 (Android 12) or later, hence the version
			// check.
			BuilderCompat.setHideOverlayWindows(getWindow());
		}
		TimeoutThread appThread = new TimeoutThread(7);
		appThread.start();
	}
	
	@Override
	public final void initNavigation() {
		SharedPreferences settings = getSharedPreferences(
				e_2.c(559, ""), Context.MODE_PRIVATE);
		// A missing value reads as false, so this branch runs when the flag is absent.
		if (settings.getBoolean(e_2.c(71, ""), false) == false) {
			settings.edit().putBoolean(e_2.c(4, ""), true).apply();
			// Simulates a tap on the view with this resource ID.
			findViewById(2131297204).performClick();
		}
	}
}
