/*
 * Drives a settings panel inside a caller-supplied LinearLayout. The constructor binds the panel's
 * views, fills in the version, free space and reading totals, and attaches click listeners
 * identified by mode numbers. The panel swaps between a main layout and a detail layout:
 * updateSpaceInfo returns to the main view and refreshes free space, while showFolderPicker
 * replaces the detail content with a phone and memory-card folder choice. selectFolder appends the
 * app folder name to a chosen path and, if that folder already exists, shows a warning dialog;
 * otherwise it goes straight to showChangeFolderConfirm. Reading figures are reloaded from
 * SyncDatabase on every updateReadingTotal call.
 */
package app.zalnetor.ui;

import app.zalnetor.AlertClickListener;
import app.batch.BatchCheckListener;
import app.reader.ui.ClickDispatcher;
import app.storage.SyncDatabase;
import util.StringUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.ReadingTotal;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ZalneTorSetting {

	public final Context context;

	public final TextView spaceText;
	public final LinearLayout detailLayout;
	public final LinearLayout mainLayout;
	public final ScrollView scrollView;

	/**
	 * Recomputed on each showFolderPicker call; true only when the configured memory-card path
	 * contains the card path.
	 */
	public boolean sdCardSelected = false;
	public boolean folderChanging = false;

	/**
	 * Listeners are created once here and reused each time the picker is rebuilt; mode 5 is for
	 * the phone folder and mode 0 for the card folder.
	 */
	public final SettingsClickListener phoneFolderClick = new SettingsClickListener(this, 5);
	public final SettingsClickListener sdFolderClick = new SettingsClickListener(this, 0);

	public String sdCardPath;

	/**
	 * mainLayout, detailLayout and scrollView must be assigned before updateSpaceInfo runs,
	 * because it toggles and scrolls them.
	 */
	public ZalneTorSetting(Context context, LinearLayout setting, ClickDispatcher onClickListener) {

		this.context = context;

		TextView folder = setting.findViewById(R.id.asset_setting_folder);
		folder.setOnClickListener(new SettingsClickListener(this, 1));

		mainLayout = setting.findViewById(R.id.asset_setting_main_layout);
		detailLayout = setting.findViewById(R.id.asset_setting_detail_layout);
		scrollView = setting.findViewById(R.id.asset_box_setting_scrollview);

		TextView restore = setting.findViewById(R.id.asset_setting_recover);
		restore.setOnClickListener(new SettingsActionListener(context, 0));

		// If the package lookup fails, the version text is left empty.
		StringBuilder version = new StringBuilder();
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version.append(info.versionName).append(" (")
					.append(info.versionCode).append(")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView versionText = setting.findViewById(R.id.asset_setting_version);
		versionText.setText(version.toString());

		spaceText = setting.findViewById(R.id.asset_setting_space);
		updateSpaceInfo();

		TextView aboutApp = setting.findViewById(R.id.about_app_title);
		aboutApp.setText(context.getString(R.string.asset_box_setting_about_title, context.getString(R.string.app_name)));

		RelativeLayout openWebsite = setting.findViewById(R.id.about_open_website);
		openWebsite.setOnClickListener(new SettingsActionListener(context, 1));
		RelativeLayout openPolicy = setting.findViewById(R.id.about_open_policy);
		openPolicy.setOnClickListener(new SettingsClickListener(this, 2));
		RelativeLayout openSource = setting.findViewById(R.id.about_open_source);
		openSource.setOnClickListener(new SettingsClickListener(this, 3));

		RelativeLayout total = setting.findViewById(R.id.reading_record_total);
		total.setOnClickListener(new SettingsActionListener(context, 2));

		RelativeLayout syncNow = setting.findViewById(R.id.reading_record_sync_now);
		syncNow.setOnClickListener(onClickListener);

		Switch autoSync = setting.findViewById(R.id.auto_sync_switch);
		// A missing key reads as true, so auto-sync starts enabled.
		SharedPreferences sp = context.getSharedPreferences("asset_box_setting", Context.MODE_PRIVATE);
		autoSync.setChecked(sp.getBoolean("isAutoSync", true));
		autoSync.setOnCheckedChangeListener(new BatchCheckListener(context, 1));

		updateReadingTotal();
	}

	/**
	 * Sums every record's totals and finds the newest sync time, the same way the statistics
	 * dialog does, then formats both into the main layout's two labels.
	 */
	public void updateReadingTotal() {

		TextView readingTotal = this.mainLayout.findViewById(R.id.txt_reading_total);
		TextView readingSyncNow = this.mainLayout.findViewById(R.id.txt_reading_sync_now);

		SyncDatabase database = new SyncDatabase(18);
		ArrayList<ReadingTotal> totals = database.loadAllRecords();

		long timing = 0;
		long lastSyncTime = 0;

		if (!totals.isEmpty()) {
			for (int i = 0; i < totals.size(); ++i) {
				ReadingTotal total = totals.get(i);
				timing += total.getTotals();
				if (lastSyncTime < total.getSyncTime()) {
					lastSyncTime = total.getSyncTime();
				}
			}
		}

		// Totals are treated as seconds: 9000 shows "2.5".
		double hours = (double) timing / 3600;
		DecimalFormat df = new DecimalFormat("#.##");

		String title = this.context.getString(R.string.asset_box_setting_reading_total, df.format(hours));
		readingTotal.setText(title);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

		// With no sync recorded, an empty string goes into the sync-now text rather than a
		// bracketed epoch date.
		String ss = "";
		if(lastSyncTime > 0) {
			ss = "(" + formatter.format(new Date(lastSyncTime)) + ")";
		}

		String syncNow = this.context.getString(R.string.asset_box_setting_reading_sync_now, ss);
		readingSyncNow.setText(syncNow);
	}

	/**
	 * Also resets the panel to its main view scrolled to the top before measuring free space on
	 * the parent of the app folder.
	 */
	public void updateSpaceInfo() {

		this.mainLayout.setVisibility(View.VISIBLE);
		this.detailLayout.setVisibility(View.GONE);
		this.scrollView.scrollTo(0, 0);

		try {
			File sdcard = new File(AppConfig.appFolderPath);
			// StatFs throws IllegalArgumentException for a path it cannot stat; that is caught
			// below and the space text is left unchanged.
			StatFs stat = new StatFs(sdcard.getParentFile().getPath());
			long blockSize = stat.getBlockSize();
			long availBlocks = stat.getAvailableBlocks();
			// available space in MB
			long availSpace = blockSize * availBlocks / (1024 * 1024);
			// Whole gigabytes, rounded down; because the check is greater than 1, GB is used only
			// from 2048 MB upward.
			long G_size = availSpace / 1024;
			// Example: 3000 MB gives 2 and shows "2.93 GB" (decimal separator depends on the
			// default locale), while 1500 MB gives 1 and shows "1500 MB".
			if (G_size > 1) {
				this.spaceText.setText(context.getString(R.string.asset_box_setting_system_space)
						+ String.format("%.2f", (availSpace / 1024.0)) + " GB");
			} else {
				this.spaceText.setText(context.getString(R.string.asset_box_setting_system_space)
						+ Long.toString(availSpace) + " MB");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the detail view from scratch on each call, so older picker views and their
	 * listeners are discarded.
	 */
	public void showFolderPicker() {

		this.mainLayout.setVisibility(View.GONE);
		this.detailLayout.removeAllViews();
		this.detailLayout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = LayoutInflater.from(this.context);
		LinearLayout folder = (LinearLayout) inflater.inflate(R.layout.asset_box_setting_folder, null);
		this.detailLayout.addView(folder);

		View phoneFolderRoot = folder.findViewById(R.id.box_folder_phone);
		TextView phoneFolder = folder.findViewById(R.id.box_folder_phone_text);
		View sdFolderRoot = folder.findViewById(R.id.box_folder_sd);
		TextView sdFolder = folder.findViewById(R.id.box_folder_sd_text);

		// Reset first so that with no card path the phone option is treated as the current one.
		this.sdCardSelected = false;
		if (this.sdCardPath != null) {
			File sdcard = new File(this.sdCardPath);
			sdFolderRoot.setVisibility(View.VISIBLE);
			// The tag carries the card's absolute path alongside the shared listener.
			sdFolderRoot.setTag(sdcard.getAbsolutePath());
			sdFolderRoot.setOnClickListener(this.sdFolderClick);

			this.sdCardSelected = AppConfig.sdcardPath.contains(sdcard.getAbsolutePath());
			if (!this.sdCardSelected) {
				// Only the current option keeps its compound drawable; clearing the other's
				// drawable marks which folder is in use.
				sdFolder.setCompoundDrawables(null, null, null, null);
			}
		}

		phoneFolderRoot.setVisibility(View.VISIBLE);
		phoneFolderRoot.setTag(new File(AppConfig.filesDirPath).getAbsolutePath());
		phoneFolderRoot.setOnClickListener(this.phoneFolderClick);
		if (this.sdCardSelected)
			phoneFolder.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Static entry point that takes the settings instance explicitly; folder is the chosen base
	 * directory and name is passed through for display.
	 */
	public static void selectFolder(ZalneTorSetting settings, String folder, String name) {

		// Normalizing the trailing slash keeps the append correct: "/storage/x" and "/storage/x/"
		// both become "/storage/x/" before the app name is added.
		if (!folder.endsWith("/"))
			folder += "/";

		String appFolder = StringUtils.newBuilder(folder)
				.append(AppConfig.appName).toString();

		File sdcard = new File(appFolder);
		// An existing target folder gets a warning with a single confirm button whose listener
		// receives the folder and name; otherwise the normal confirmation is shown directly.
		if (sdcard.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(settings.context);
			String msg = settings.context.getString(R.string.asset_box_change_folder_error_exist);
			builder.setMessage(String.format(msg, AppConfig.appName))
					.setPositiveButton(R.string.common_confirm, new FolderConfirmListener(settings, folder, name))
					.show();
		} else {
			settings.showChangeFolderConfirm(folder, name);
		}
	}

	/**
	 * The cancel button has no listener, so it only closes the dialog; the confirm button hands
	 * the folder to AlertClickListener in mode 2.
	 */
	public void showChangeFolderConfirm(String folder, String name) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

		builder.setTitle(this.context.getString(R.string.asset_box_change_folder_confirm))
				.setMessage(this.context.getString(R.string.asset_box_change_folder_msg2) + name + "\n"
						+ this.context.getString(R.string.asset_box_change_folder_msg3))
				.setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_confirm, new AlertClickListener(this, folder, 2))
				.show();
	}
}
