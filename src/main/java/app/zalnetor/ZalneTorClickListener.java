/*
 * Handles taps on the asset-box screen. The kind fixed at construction picks the action: re-check
 * the tag filter after editing an asset's tags, open menus, switch tabs, start a download, or
 * toggle one filter entry. Filter toggles are stored as boolean flags in SharedPreferences files
 * named by filter section. After a toggle, both list sections reload their preferences and the
 * assets are reloaded. The three filter adapters are then notified so the panel redraws.
 */
package app.zalnetor;

import com.ralrelix.zalnetor.R;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.ralrelix.Collect;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.ContentItem;

import java.util.ArrayList;
import java.util.List;

import app.asset.task.GeneralTask;
import app.zalnetor.menu.ActionCallback;
import app.storage.SyncDatabase;
import zalnetor.list.FilterAdapter;
import zalnetor.list.SimpleFilterAdapter;
import zalnetor.list.TagFilterAdapter;
import database.DatabaseProvider;
import util.StringUtils;

public final class ZalneTorClickListener implements View.OnClickListener {
    public final int kind;
    public final ZalneTorActivity activity;

    public ZalneTorClickListener(ZalneTorActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kind 11 and any other kind not listed fall through to the collection tab.
        switch (this.kind) {
            case 0: {
                List filterTag = this.activity.filterTags;
                // Runs only while a tag filter is active; with no filter tags there is nothing to
                // re-check.
                if (filterTag != null && filterTag.size() > 0) {
                    AssetBase asset = this.activity.assetMenuFragment.asset;
                    SyncDatabase syncDatabase = new SyncDatabase(6);
                    // The Tag table is created if it does not exist yet, so the tag lookup below
                    // has a table to query. The syncStatus default in the statement is completed
                    // from AccountStatus.ACTIVE using StringUtils.appendAndBuild.
                    StringBuilder builder = new StringBuilder("create table if not exists Tag (tagSerialId INTEGER,userId varchar(200) not null,vendor varchar(200) not null,tag varchar(200),color INTEGER,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '");
                    String sql = StringUtils.appendAndBuild(AccountStatus.ACTIVE, builder, "',primary key(tagSerialId));");
                    DatabaseProvider.getDatabase().execSQL(sql);
                    // Looks up the active tag ids for the asset shown in the tag menu, by its
                    // vendor, user and id.
                    ArrayList tags = syncDatabase.findActiveTagIds(asset.getVendor(), asset.getUserId(), asset.getId());
                    // Keep the filter while the asset still carries one of its tags
                    for (int i = 0; i < tags.size(); i++) {
                        String tag = (String) tags.get(i);
                        if (this.activity.filterTags.contains(tag)) {
                            return;
                        }
                    }
                    // When the purchased list holds exactly one item, the filter tags are cleared,
                    // so the following reload runs unfiltered.
                    if (this.activity.adapterAt(this.activity.purchasedIndex).getItemCount() == 1) {
                        this.activity.filterTags.clear();
                    }
                    this.activity.reloadAssets();
                    return;
                }
                return;
            }
            case 1:
                this.activity.onClickBorrowedTab(view);
                return;
            case 2:
                ZalneTorActivity.showAssetMenu(this.activity, this.activity.menuDialog.asset);
                return;
            case 3: {
                Asset asset = this.activity.menuDialog.asset;
                // The progress message is shown and the menu dismissed before the task starts. The
                // menu's asset is read first, so it is still available to the task.
                this.activity.showProgress(this.activity.getString(R.string.processing));
                this.activity.menuDialog.dismiss();
                // The task takes the asset as its input, and ActionCallback handles its result.
                GeneralTask task = new GeneralTask(1);
                task.input = asset;
                task.listeners = new ArrayList<>();
                GeneralTask generalTask = task;
                generalTask.listeners.add(new ActionCallback(this.activity, task));
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of waiting in the serial queue.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            case 4: {
                // The view's tag holds its adapter position.
                int i = (Integer) view.getTag();
                // A null section name marks a tag row. A non-null name is the preferences file
                // that the row's flag is stored in.
                String str = this.activity.freeFilterController.sectionName(i);
                TagFilterAdapter controller = this.activity.freeFilterController;
                String str2;
                // Rows map to arrays using section offsets. Example: with section starts 3, 6 and
                // 9, position 4 maps to formatNames[1] and position 7 maps to typeNames[1].
                // Positions below the first start, or at the fourth start and beyond, get no key.
                if (i >= controller.sectionStart(0)) {
                    if (i < controller.sectionStart(1)) {
                        str2 = controller.formatNames[i - controller.sectionStart(0)];
                    } else if (i < controller.sectionStart(2)) {
                        str2 = controller.typeNames[i - controller.sectionStart(1)];
                    } else if (i < controller.sectionStart(3)) {
                        str2 = controller.downloadNames[i - controller.sectionStart(2)];
                    } else {
                        str2 = null;
                    }
                } else {
                    str2 = null;
                }
                if (str == null) {
                    TagFilterAdapter tagAdapter = this.activity.freeFilterController;
                    String tag = ((ContentItem) tagAdapter.tags.get(i)).note;
                    // Tapping a tag toggles it in the adapter's selected list. The activity then
                    // holds that same list as its filter.
                    ArrayList arrayList = tagAdapter.selectedTags;
                    if (arrayList.contains(tag)) {
                        arrayList.remove(tag);
                    } else {
                        arrayList.add(tag);
                    }
                    this.activity.filterTags = arrayList;
                    this.activity.reloadAssets();
                } else {
                    SharedPreferences sharedPreferences = this.activity.getSharedPreferences(str, 0);
                    if (sharedPreferences != null) {
                        boolean z = sharedPreferences.getBoolean(str2, false);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        // Flips the stored flag. A key that is missing counts as false, so the
                        // first tap sets it to true.
                        edit.putBoolean(str2, !z);
                        // apply writes the change in the background. The in-memory value is
                        // updated at once, so loadPreferences below sees it.
                        edit.apply();
                    }
                    this.activity.borrowedSection.loadPreferences();
                    this.activity.collectSection.loadPreferences();
                    this.activity.reloadAssets();
                }
                // All three filter adapters are notified whichever branch ran, so every panel
                // shows the new selection.
                this.activity.freeFilterAdapter.notifyDataSetChanged();
                this.activity.freeFilterController.notifyDataSetChanged();
                this.activity.collectFilterAdapter.notifyDataSetChanged();
                return;
            }
            case 5: {
                int i = (Integer) view.getTag();
                String str = this.activity.freeFilterAdapter.sectionName(i);
                // This adapter has no tag section, so format rows start at position 0. Example:
                // with section starts 4 and 7, position 2 maps to formatNames[2] and position 5
                // maps to typeNames[1].
                FilterAdapter filterAdapter = this.activity.freeFilterAdapter;
                String key;
                if (i < filterAdapter.sectionStart(0)) {
                    key = filterAdapter.formatNames[i];
                } else if (i < filterAdapter.sectionStart(1)) {
                    key = filterAdapter.typeNames[i - filterAdapter.sectionStart(0)];
                } else if (i < filterAdapter.sectionStart(2)) {
                    key = filterAdapter.downloadNames[i - filterAdapter.sectionStart(1)];
                } else {
                    key = null;
                }
                // A null section name means the row is not a filter entry, so no preference is
                // changed and nothing is reloaded.
                if (str != null) {
                    SharedPreferences sharedPreferences = this.activity.getSharedPreferences(str, 0);
                    if (sharedPreferences != null) {
                        boolean z2 = sharedPreferences.getBoolean(key, false);
                        SharedPreferences.Editor edit2 = sharedPreferences.edit();
                        edit2.putBoolean(key, !z2);
                        edit2.apply();
                    }
                    this.activity.borrowedSection.loadPreferences();
                    this.activity.collectSection.loadPreferences();
                    this.activity.reloadAssets();
                }
                this.activity.freeFilterAdapter.notifyDataSetChanged();
                this.activity.freeFilterController.notifyDataSetChanged();
                this.activity.collectFilterAdapter.notifyDataSetChanged();
                return;
            }
            case 6: {
                int i = (Integer) view.getTag();
                SimpleFilterAdapter simpleAdapter = this.activity.collectFilterAdapter;
                String key = null;
                String prefsName;
                // The preferences file is chosen by position: format rows use FILTER_FORMAT and
                // type rows use FILTER_TYPE. Positions from the second section start onward get no
                // file, so nothing is toggled for them.
                if (i < simpleAdapter.sectionStart(0)) {
                    prefsName = "FILTER_FORMAT";
                } else if (i < simpleAdapter.sectionStart(1)) {
                    prefsName = "FILTER_TYPE";
                } else {
                    prefsName = null;
                }
                SimpleFilterAdapter collectAdapter = this.activity.collectFilterAdapter;
                if (i < collectAdapter.sectionStart(0)) {
                    key = collectAdapter.formatNames[i];
                } else if (i < collectAdapter.sectionStart(1)) {
                    key = collectAdapter.typeNames[i - collectAdapter.sectionStart(0)];
                }
                if (prefsName != null) {
                    SharedPreferences sharedPreferences = this.activity.getSharedPreferences(prefsName, 0);
                    if (sharedPreferences != null) {
                        boolean z3 = sharedPreferences.getBoolean(key, false);
                        SharedPreferences.Editor edit3 = sharedPreferences.edit();
                        edit3.putBoolean(key, !z3);
                        edit3.apply();
                    }
                    this.activity.borrowedSection.loadPreferences();
                    this.activity.collectSection.loadPreferences();
                    this.activity.reloadAssets();
                }
                this.activity.freeFilterAdapter.notifyDataSetChanged();
                this.activity.freeFilterController.notifyDataSetChanged();
                this.activity.collectFilterAdapter.notifyDataSetChanged();
                return;
            }
            case 7: {
                int i = (Integer) view.getTag(R.id.asset_cover_tag);
                // The position is stored under asset_cover_tag. If the current list is not a
                // CollectionAdapter, showCollectMenu receives null.
                ZalneTorActivity.showCollectMenu(this.activity, this.activity.getAssetAdapter() instanceof CollectionAdapter ? (Collect) ((CollectionAdapter) this.activity.getAssetAdapter()).items.get(i) : null);
                return;
            }
            case 8:
                // The view's tag holds the Asset itself; it is passed with false as the second
                // argument.
                this.activity.promptDownload((Asset) view.getTag(), false);
                return;
            case 9:
                this.activity.onClickFreeTab(view);
                return;
            case 10:
                this.activity.onClickPurchasedTab(view);
                return;
            default:
                this.activity.onClickCollectionTab(view);
                return;
        }
    }
}
