/*
 * Runs deferred setup and restore steps for the asset-box activity, chosen by kind. Kind 0 reloads
 * assets, shows any copying or syncing progress, and reopens the menu that was showing. Kind 1
 * runs a one-time sync, kind 2 builds the settings panel, and kind 3 builds the filter panel and
 * its adapters. Any other kind switches to the tab stored in AppConfig.downloadState and refreshes
 * the storage path in the settings.
 */
package app.zalnetor;

import com.ralrelix.zalnetor.R;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.MyGridLayoutManager;
import com.ralrelix.domain.AppConfig;

import app.zalnetor.ui.ZalneTorSetting;
import app.reader.ui.ClickDispatcher;
import zalnetor.list.FilterAdapter;
import zalnetor.list.SectionAdapter;
import zalnetor.list.SimpleFilterAdapter;
import zalnetor.list.TagFilterAdapter;

import tw.edu.fenveza.reader.StoreZalneTorActivity;

public final class ZalneTorRunnable implements Runnable {
    public final int kind;
    public final ZalneTorActivity activity;

    public ZalneTorRunnable(ZalneTorActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ZalneTorActivity activity = this.activity;
                activity.reloadAssets();
                // The copying message is shown only while the network flag is set and the settings
                // presenter exists but is not changing folders.
                if (AppConfig.networkFlag && activity.settingsPresenter != null && !activity.settingsPresenter.folderChanging) {
                    activity.showProgress(activity.getString(R.string.asset_box_copying) + "...");
                }
                // The syncing message appears only when no progress dialog is already set.
                if (AppConfig.syncFlag && activity.progressDialog == null) {
                    activity.showProgress(activity.getString(R.string.asset_box_syncing));
                }
                // Reopen whichever menu was showing before
                if (activity.restoreMenuAssetFlag) {
                    activity.showMenuDialog(activity.menuDialog.asset);
                    return;
                } else if (activity.restoreTagMenuFlag) {
                    ZalneTorActivity.showAssetMenu(activity, activity.assetMenuFragment.asset);
                    return;
                } else if (activity.restoreExpiredFlag) {
                    activity.showExpiredDialog(activity.expiredDialog.asset);
                    return;
                } else if (activity.restoreCollectFlag) {
                    ZalneTorActivity.showCollectMenu(activity, activity.collectMenuFragment.collect);
                    return;
                } else if (activity.restoreReserveFlag) {
                    activity.showReserveDialog(activity.reserveDialog.reserveAsset);
                    return;
                } else {
                    return;
                }
            }
            case 1:
                if (AppConfig.debugFlag) {
                    // The flag is cleared before the sync starts, so this sync runs only once even
                    // if the runnable is posted again.
                    AppConfig.debugFlag = false;
                    this.activity.startSync(false);
                    return;
                }
                return;
            case 2:
                this.activity.settingsPanel = (LinearLayout) this.activity.findViewById(R.id.asset_box_setting_layout);
                ZalneTorActivity zalneTorActivity = this.activity;
                // The activity is cast to StoreZalneTorActivity, so this kind only works when the
                // runtime activity is that subtype.
                zalneTorActivity.settingsPresenter = new ZalneTorSetting(zalneTorActivity, zalneTorActivity.settingsPanel, new ClickDispatcher((StoreZalneTorActivity) zalneTorActivity, 19));
                return;
            case 3:
                // createDefaultTags runs before any filter view is looked up or any adapter is
                // built.
                this.activity.createDefaultTags();
                this.activity.filterButton = (ImageButton) this.activity.findViewById(R.id.asset_filter);
                this.activity.filterPanel = (LinearLayout) this.activity.findViewById(R.id.asset_box_filter_layout);
                this.activity.filterTitle = (TextView) this.activity.findViewById(R.id.asset_box_filter_title);
                this.activity.filterRecyclerView = (RecyclerView) this.activity.findViewById(R.id.asset_box_filter_recycle);
                // The filter list uses a single-column grid layout.
                this.activity.filterRecyclerView.setLayoutManager(new MyGridLayoutManager(this.activity, 1));
                this.activity.freeFilterController = new TagFilterAdapter(this.activity, this.activity.freeFilterClickListener);
                ZalneTorActivity zalneTorActivity2 = this.activity;
                // Each filter adapter is wrapped in its own SectionAdapter on the same recycler
                // view. A headerCount of 0 means the sections start with no header rows.
                zalneTorActivity2.borrowedFilterController = new SectionAdapter(zalneTorActivity2, zalneTorActivity2.filterRecyclerView, this.activity.freeFilterController);
                zalneTorActivity2.borrowedFilterController.headerCount = 0;
                this.activity.freeFilterAdapter = new FilterAdapter(this.activity, this.activity.freeFilterAdapterClickListener);
                ZalneTorActivity zalneTorActivity3 = this.activity;
                zalneTorActivity3.borrowedFilterAdapter = new SectionAdapter(zalneTorActivity3, zalneTorActivity3.filterRecyclerView, this.activity.freeFilterAdapter);
                zalneTorActivity3.borrowedFilterAdapter.headerCount = 0;
                this.activity.collectFilterAdapter = new SimpleFilterAdapter(this.activity, this.activity.collectFilterClickListener);
                ZalneTorActivity zalneTorActivity4 = this.activity;
                zalneTorActivity4.collectFilterListAdapter = new SectionAdapter(zalneTorActivity4, zalneTorActivity4.filterRecyclerView, this.activity.collectFilterAdapter);
                zalneTorActivity4.collectFilterListAdapter.headerCount = 0;
                // updateFilterSections runs only once all three pairs of adapters exist. The list then
                // starts out showing the borrowed-filter sections.
                this.activity.updateFilterSections();
                this.activity.filterRecyclerView.setAdapter(this.activity.borrowedFilterAdapter);
                return;
            default: {
                String sdPath = null;
                if (AppConfig.downloadState == 0) {
                    // A state of 0 also moves the tab indicator to position 0.
                    ZalneTorActivity.updateTabIndicator(this.activity, 0);
                }
                // The tab indices are compared in order: borrowed, purchased, then collection. A
                // state that matches none of them opens the free tab.
                if (AppConfig.downloadState == this.activity.borrowedIndex) {
                    this.activity.onClickBorrowedTab(null);
                } else if (AppConfig.downloadState == this.activity.purchasedIndex) {
                    this.activity.onClickPurchasedTab(null);
                } else if (AppConfig.downloadState == this.activity.collectionIndex) {
                    this.activity.onClickCollectionTab(null);
                } else {
                    this.activity.onClickFreeTab(null);
                }
                try {
                    // If this lookup throws, the stack trace is printed and the path stays null.
                    sdPath = com.bumptech.glide.d_2.d(this.activity, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.activity.settingsPresenter != null) {
                    this.activity.settingsPresenter.sdCardPath = sdPath;
                    // 0 is View.VISIBLE; the folder picker is reopened only if the settings detail
                    // layout is showing, so it picks up the new path.
                    if (this.activity.settingsPresenter.detailLayout.getVisibility() == 0) {
                        ZalneTorSetting zalneTorSetting = this.activity.settingsPresenter;
                        zalneTorSetting.showFolderPicker();
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
