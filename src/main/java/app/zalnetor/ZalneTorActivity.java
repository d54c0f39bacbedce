/*
 * Shows the user's stored assets on tabbed shelves for borrowed, purchased, free and collected
 * items, and keeps those shelves in step with the local SQLite tables and the download manager.
 * onCreate sorts the registered entrances by drmKey to decide which tabs exist and gives them
 * consecutive page indices. It then calls reloadAssets, which queries the Collect, AssetTag,
 * Asset, AssetFormat and ReserveAsset tables for each entrance, filters the results and hands them
 * to the page adapters and the shelf pager adapter. The tab index fields, pageAdapters and
 * AppConfig.downloadState are the shared state that adapterAt and the download callbacks use to
 * find the row to refresh. The filter and settings buttons fill and open the right-hand drawer,
 * and onDestroy reverses the receiver, listener and download-manager registrations made in
 * onCreate and releases page views and image memory.
 */
package app.zalnetor;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.Collect;
import com.ralrelix.zalnetor.R;
import com.ralrelix.zalnetor.batch.BatchActivity;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.ContentDescriptor;
import com.ralrelix.domain.DomainConfig;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.UserInfo;

import app.asset.task.GeneralTask;
import app.zalnetor.menu.CollectionMenuDialog;
import app.zalnetor.menu.TagMenuDialog;
import app.zalnetor.ui.ZalneTorSetting;
import app.zalnetor.ui2.AssetListAdapter;
import app.zalnetor.ui2.BaseZalneTorActivity;
import app.download2.DownloadItem;
import app.download2.DownloadListener;
import app.download2.DownloadManager;
import app.download2.DownloadScheduler;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import app.sort.ItemComparator;
import app.storage.SyncDatabase;
import zalnetor.list.AssetFilter;
import zalnetor.list.FilterAdapter;
import zalnetor.list.FilterSettings;
import zalnetor.list.Section;
import zalnetor.list.SectionAdapter;
import zalnetor.list.SimpleFilterAdapter;
import zalnetor.list.TagFilterAdapter;
import database.DatabaseProvider;
import app.media.MediaOverlayParser;
import util.StringUtils;
import util.IoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Implements DownloadListener so the download scheduler can report progress through
 * downloadSuccessful; onCreate registers with the scheduler and onDestroy removes the
 * registration. Subclasses must supply openAsset.
 */
public abstract class ZalneTorActivity extends BaseZalneTorActivity
    implements DownloadListener {

    public static final int DEFAULT_MODE = 0;
    public LinearLayout topLayout;
    public ZalneTorClickListener freeFilterAdapterClickListener;
    public ViewPager pager;
    public ZalneTorClickListener clickListener;
    public ShelfPagerAdapter shelfAdapter;
    /**
     * Holds one adapter per visible tab, in tab order. borrowedIndex, purchasedIndex and
     * collectionIndex are positions in this list, and adapterAt reads from it; the collection page
     * holds a CollectionAdapter, while the borrowed and purchased pages hold ZalneTorAdapter
     * instances.
     */
    public ArrayList pageAdapters;
    /**
     * Parallel to pageAdapters: onCreate appends a 0.0 offset for every page it adds, so both
     * lists keep the same length.
     */
    public ArrayList pageOffsets;
    public View tabUnderline;
    /**
     * The tab that onClickFilter builds the drawer for; it is compared against the tab index
     * fields to pick the filter source and colour.
     */
    public int currentTabIndex;
    /**
     * Filter that reloadAssets applies to the free, new, borrowed and purchased lists. Its
     * hasActiveFilter result, together with a non-empty filterTags, switches the filter button to
     * its "on" icon.
     */
    public AssetFilter borrowedSection;
    /**
     * Format and type flags that reloadAssets checks when it drops collected items from the
     * collection tab.
     */
    public FilterSettings collectSection;
    /**
     * Used by onClickFilter and updateFilterSections for the borrowed tab and any other tab:
     * freeFilterAdapter supplies the section sizes, and borrowedFilterAdapter shows those rows
     * under headers.
     */
    public FilterAdapter freeFilterAdapter;
    public SectionAdapter borrowedFilterAdapter;
    /**
     * Collection tab filter: collectFilterAdapter supplies the section sizes, and
     * collectFilterListAdapter shows those rows under headers in onClickFilter.
     */
    public SimpleFilterAdapter collectFilterAdapter;
    public SectionAdapter collectFilterListAdapter;
    public RecyclerView filterRecyclerView;
    /**
     * Selected tag ids as strings. When this list is non-empty, reloadAssets narrows the purchased
     * list to assets that carry one of these tags, and it passes the ids directly as AssetTag
     * query arguments.
     */
    public List filterTags;
    public TranslateAnimation drawerSlideAnimation;
    /**
     * The last progress percent that triggered a row refresh in downloadSuccessful. It is a single
     * value shared by every download, so a change of one point or more on any item refreshes that
     * item.
     */
    public int lastDownloadPercent;
    /**
     * Maps serialId + "_" + mimetype to the wall-clock millis at which downloadSuccessful saw that
     * asset's format complete.
     */
    public HashMap completedDownloadTimes;
    public ZalneTorSetting settingsPresenter;
    /**
     * Each tab index is -1 while its tab is absent. onCreate numbers borrowed, purchased and
     * collection from 0 in that order and leaves freeIndex at -1.
     */
    public int borrowedIndex;
    public int purchasedIndex;
    public int freeIndex;
    public int collectionIndex;
    public TextView borrowedTitle;
    public TextView freeTitle;
    public TextView purchasedTitle;
    public TextView collectionTitle;
    public TextView filterTitle;
    public ImageButton filterButton;
    /**
     * Shared by showProgress, showMessage and hideProgress, and created in onCreate, so none of
     * the three may run before that.
     */
    public ProgressDialog progressDialog;
    public RelativeLayout drawerContentLayout;
    public TagMenuDialog assetMenuFragment;
    public RelativeLayout emptyLayout;
    public ActionReceiver syncReceiver;
    /**
     * Set in onSaveInstanceState, one per dialog kind, to record which dialogs were open and were
     * dismissed when state was saved.
     */
    public boolean restoreMenuAssetFlag;
    public boolean restoreTagMenuFlag;
    public boolean restoreExpiredFlag;
    public boolean restoreCollectFlag;
    public boolean restoreReserveFlag;
    /**
     * Main-thread handler for the delayed runnables posted in onCreate, onResume and
     * onRestoreInstanceState; onDestroy clears all of its pending work.
     */
    public Handler uiHandler;
    public CollectionMenuDialog collectMenuFragment;
    /**
     * Glide request manager bound to this activity and passed to each page adapter that onCreate
     * creates.
     */
    public com.bumptech.glide.RequestManager requestManager;
    public ActionReceiver mediaReceiver;
    public FirebaseCrashlytics crashlytics;
    /**
     * Window size without the system bars, filled only on API 35 and above at the end of onCreate.
     * getScreenWidth and getScreenHeight return it there when the menu dimension is zero.
     */
    public int metricsWidth;
    public int metricsHeight;
    public ZalneTorClickListener dismissListener;
    public DrawerLayout drawerLayout;
    public ZalneTorClickListener selectListener;
    public LinearLayout settingsPanel;
    public ZalneTorClickListener tagClickListener;
    public LinearLayout filterPanel;
    public ZalneTorClickListener freeFilterClickListener;
    /**
     * Used by onClickFilter for the purchased tab: freeFilterController loads the tag rows and
     * section sizes, and borrowedFilterController shows them under headers.
     */
    public TagFilterAdapter freeFilterController;
    public ZalneTorClickListener collectFilterClickListener;
    public SectionAdapter borrowedFilterController;
    public ZalneTorClickListener ecourseClickListener;

    /**
     * Removing any fragment under the same tag in the same transaction keeps at most one asset
     * menu attached. The new dialog receives the activity's menuDialog as its dismiss callback,
     * along with dismissListener, and is sized from getScreenWidth and getScreenHeight.
     */
    public static void showAssetMenu(ZalneTorActivity activity, Asset asset) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("TAG_MENU_DIALOG_FRAGMENT");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        // The back stack entry lets the back key pop this transaction and close the menu.
        transaction.addToBackStack(null);
        TagMenuDialog menu = new TagMenuDialog(0);
        activity.assetMenuFragment = menu;
        menu.asset = asset;
        menu.dismissCallback = activity.menuDialog;
        menu.dismissListener = activity.dismissListener;
        int menuWidth = (int) activity.getResources().getDimension(R.dimen.asset_box_menu_width);
        activity.getResources().getDimension(R.dimen.asset_box_menu_height);
        if (menuWidth == 0) {
            activity.drawerLayout.getWidth();
            activity.drawerLayout.getHeight();
        }
        TagMenuDialog tagMenu = activity.assetMenuFragment;
        // getScreenWidth prefers the menu dimension, so this is the fixed menu size on layouts
        // that define one. Otherwise it is the window or drawer size.
        int width = activity.getScreenWidth();
        int height = activity.getScreenHeight();
        tagMenu.windowWidth = width;
        tagMenu.windowHeight = height;
        transaction.add(activity.assetMenuFragment, "TAG_MENU_DIALOG_FRAGMENT");
        // A finishing activity gets no commit, so the prepared dialog is discarded instead of
        // being attached.
        if (!activity.isFinishing()) {
            transaction.commit();
        }
    }

    /**
     * Does nothing when collect is null. Otherwise it shows the collection menu the same way
     * showAssetMenu does, under its own fragment tag. It then starts a GeneralTask for the collect
     * on AsyncTask's shared thread pool, so the task can run alongside other tasks rather than
     * queue on the serial default executor.
     */
    public static void showCollectMenu(ZalneTorActivity activity, Collect collect) {
        if (collect != null) {
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("COLLECT_MENU_DIALOG_FRAGMENT");
            if (fragment != null) {
                transaction.remove(fragment);
            }
            transaction.addToBackStack(null);
            (activity.collectMenuFragment = new CollectionMenuDialog(0)).collect = collect;
            int menuWidth = (int) activity.getResources().getDimension(R.dimen.asset_box_menu_width);
            activity.getResources().getDimension(R.dimen.asset_box_menu_height);
            if (menuWidth == 0) {
                activity.drawerLayout.getWidth();
                activity.drawerLayout.getHeight();
            }
            CollectionMenuDialog collectMenu = activity.collectMenuFragment;
            int width = activity.getScreenWidth();
            int height = activity.getScreenHeight();
            collectMenu.windowWidth = width;
            collectMenu.windowHeight = height;
            transaction.add(activity.collectMenuFragment, "COLLECT_MENU_DIALOG_FRAGMENT");
            if (!activity.isFinishing()) {
                transaction.commit();
            }
            // ZalneTorCallback is registered as the task's listener and holds a reference back to
            // the activity. The task starts even when the activity is finishing and the menu
            // commit was skipped.
            GeneralTask task = new GeneralTask(collect);
            ZalneTorCallback callback = new ZalneTorCallback(activity, task);
            task.listeners.add(callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Picks the colours by testing borrowed, purchased and collection in that order; any other
     * index, including freeIndex, gets the free styling. Absent tabs hold -1, so an index of -1
     * matches the first absent tab in that order. For example, with no borrowed tab, passing -1
     * gives the borrowed colours.
     */
    public static void updateTabIndicator(ZalneTorActivity activity, int index) {
        if (index == activity.borrowedIndex) {
            activity.tabUnderline.setBackgroundResource(R.color.indicator_borrowed);
            activity.topLayout.setBackgroundResource(R.drawable.bs_section_borrow_bg);
        } else if (index == activity.purchasedIndex) {
            activity.tabUnderline.setBackgroundResource(R.color.indicator_buy);
            activity.topLayout.setBackgroundResource(R.drawable.bs_section_purchased_bg);
        } else if (index == activity.collectionIndex) {
            activity.tabUnderline.setBackgroundResource(R.color.indicator_collection);
            activity.topLayout.setBackgroundResource(R.drawable.bs_section_collection_bg);
        } else {
            activity.tabUnderline.setBackgroundResource(R.color.indicator_free);
            activity.topLayout.setBackgroundResource(R.drawable.bs_section_free_bg);
        }
    }

    /**
     * Builds the highlight used by every tag tutorial in showTagDemo. The colour setters take
     * resource ids rather than resolved colours, and the title and description are both white.
     * Cancelable lets a tap outside dismiss the highlight, and the target radius is 65 in
     * TapTargetView's density-independent units.
     */
    public static TapTarget buildTutorialTarget(View view, String text) {
        int white = R.color.white;
        return TapTarget.forView(view, text)
                .outerCircleColor(R.color.target_color_outer)
                .targetCircleColor(R.color.target_color_inner)
                .titleTextSize(20)
                .descriptionTextSize(10)
                .titleTextColor(white)
                .descriptionTextColor(white)
                .textTypeface(Typeface.SANS_SERIF)
                .dimColor(R.color.black)
                .drawShadow(true)
                .cancelable(true)
                .tintTarget(true)
                .transparentTarget(true)
                .targetRadius(65);
    }

    /**
     * Returns null for a negative index, which is how absent tabs (-1) are skipped, and for an
     * empty adapter list. A non-negative index must be below the list size, or get throws
     * IndexOutOfBoundsException. Example: with borrowed and purchased tabs, adapterAt(1) is the
     * purchased adapter and adapterAt(-1) is null.
     */
    public final AssetListAdapter adapterAt(int index) {
        return index > -1 && pageAdapters.size() > 0 ? (AssetListAdapter) pageAdapters.get(index) : null;
    }

    /**
     * Rebuilds every tab's content from the database. It empties the download manager's pending
     * queue, walks the registered entrances to fill six lists, attaches reading progress, moves
     * recent borrowed items into their own section and applies borrowedSection. It then hands the
     * results to the shelf and page adapters. The collection branch ends by queuing one descriptor
     * per remaining collect, so the pending queue is rebuilt on each call. It notifies
     * RecyclerView adapters, so it must run on the main thread.
     */
    public final void reloadAssets() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.running = false;
        // Clearing while holding the list's monitor keeps the clear atomic for any code that
        // synchronises on the same list.
        synchronized (downloadManager.pending) {
            downloadManager.pending.size();
            downloadManager.pending.clear();
        }
        // The filter icon shows as active when borrowedSection has a filter or at least one tag is
        // selected. For example, no section filter and a filterTags list of size 2 give the "on"
        // icon.
        if (filterButton != null) {
            boolean filtering;
            if (!borrowedSection.hasActiveFilter()) {
                List tags = filterTags;
                filtering = tags != null && tags.size() > 0;
            } else {
                filtering = true;
            }
            filterButton.setImageResource(filtering ? R.drawable.bs_filter_on : R.drawable.bs_filter);
            updateEmptyView();
        }
        // loadEntrances refreshes registry.entries before the loop. onCreate classifies the same
        // entries by drmKey to decide which tabs exist.
        EntranceRegistry registry = EntranceRegistry.getInstance();
        registry.loadEntrances();
        ArrayList entries = registry.entries;
        ArrayList freeAssets = new ArrayList<>();
        ArrayList borrowedAssets = new ArrayList<>();
        ArrayList purchasedAssets = new ArrayList<>();
        ArrayList notDownloadedAssets = new ArrayList<>();
        ArrayList reserveAssets = new ArrayList<>();
        ArrayList collects = new ArrayList<>();
        // Each DrmContent entry feeds one shelf: the free edition goes to free, "ralrelix" to
        // purchased, and any other key to borrowed, not downloaded and reserve. Collects are
        // gathered for every non-free entry.
        SyncDatabase syncDatabase = new SyncDatabase(4);
        SQLiteDatabase database = DatabaseProvider.getDatabase();
        // Creating the Collect table here lets the query below run on a fresh database. Its key is
        // vendor, userId and uuid, so a user has one row per collected uuid per vendor.
        database.execSQL("create table if not exists Collect(vendor varchar(100), uuid varchar(100), userId varchar(100), coverUrl varchar(200), title varchar(200), brn varchar(100), type varchar(50), coverSizeW int,coverSizeH int,collectedDate long,epubFormatString varchar(200),nonepubFormatString varchar(200),primary key (vendor, userId, uuid));");
        for (DrmContent content : (ArrayList<DrmContent>) entries) {
            String userId = content.contentInfo.userId;
            boolean isFree = AppConfig.freeEdition.equals(content.drmKey);
            if (!isFree) {
                String vendor = content.drmKey;
                ArrayList vendorCollects = new ArrayList<>();
                Cursor collectCursor = null;
                // Collects are read per entrance, with drmKey as the vendor. A failed query is
                // printed and leaves this entrance without collects, and the cursor is closed and
                // SQLite memory released in either case.
                try {
                    collectCursor = database.query("Collect", null, "Collect.vendor=? and Collect.userId=?",
                            new String[]{vendor, userId}, null, null, null);
                    if (collectCursor.moveToFirst()) {
                        int count = collectCursor.getCount();
                        for (int i = 0; i < count; i++) {
                            vendorCollects.add(SyncDatabase.collectFromCursor(collectCursor));
                            collectCursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collectCursor != null) {
                        collectCursor.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }
                collects.addAll(vendorCollects);
            }
            // Expiry runs only for borrowed entrances, and before findDownloadedAssets and
            // findNotDownloadedAssets are called for the same entrance further down.
            if (!AppConfig.freeEdition.equals(content.drmKey) && !"ralrelix".equals(content.drmKey)) {
                syncDatabase.expireAssets(content.drmKey, userId);
            }
            if (AppConfig.freeEdition.equals(content.drmKey)) {
                freeAssets.addAll(syncDatabase.findDownloadedAssets(content.contentInfo));
            } else if ("ralrelix".equals(content.drmKey)) {
                // With no tag selected, the purchased tab shows the entrance's downloaded assets.
                // With tags selected, it shows only assets whose latest AssetTag row for a chosen
                // tag is active, as built below.
                List tags = filterTags;
                if (tags != null && tags.size() > 0) {
                    StringBuilder builder = new StringBuilder("create table if not exists AssetTag (assetTagSerialId INTEGER,vendor varchar(200) not null,userId varchar(200) not null, brn varchar(200) not null,tagId INTEGER,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '");
                    String createSql = StringUtils.appendValue(AccountStatus.ACTIVE, builder,
                            "',primary key(assetTagSerialId));");
                    SQLiteDatabase tagDatabase = DatabaseProvider.getDatabase();
                    // The AssetTag statement is the same one onCreate runs, with the syncStatus
                    // default taken from AccountStatus.ACTIVE, so the table exists before the
                    // query even here.
                    tagDatabase.execSQL(createSql);
                    UserInfo info = content.contentInfo;
                    String vendor = info.vendor;
                    String tagUserId = info.userId;
                    List selectedTags = filterTags;
                    ArrayList activeBrns = new ArrayList<>();
                    int size = selectedTags.size();
                    // The arguments are vendor, userId and then one per tag, matching "vendor=?
                    // and userId=?" followed by one "tagId=?" per tag. Example: tags ["5", "7"]
                    // give args [vendor, userId, "5", "7"], and the clause holds "tagId=? " twice
                    // with "or " between them, because "or " is skipped at index size + 1, the
                    // last tag.
                    int argCount = size + 2;
                    String[] args = new String[argCount];
                    String tagClause = "";
                    for (int i = 0; i < argCount; i++) {
                        if (i == 0) {
                            args[i] = vendor;
                        } else if (i == 1) {
                            args[i] = tagUserId;
                        } else {
                            args[i] = (String) selectedTags.get(i - 2);
                            tagClause = StringUtils.append(tagClause, "tagId=? ");
                            if (i != size + 1) {
                                tagClause = StringUtils.append(tagClause, "or ");
                            }
                        }
                    }
                    if (tagClause.length() > 0) {
                        tagClause = StringUtils.concat(" and (", tagClause, ") ");
                    }
                    Cursor tagCursor = null;
                    try {
                        // Sorting by syncUpdateTime in descending order makes the first row seen
                        // for a brn the latest one; with a different order, an older status could
                        // decide the result.
                        tagCursor = tagDatabase.query("AssetTag", null, "vendor=? and userId=?" + tagClause, args, null,
                                null, "syncUpdateTime desc");
                        ArrayList seenBrns = new ArrayList<>();
                        if (tagCursor.moveToFirst()) {
                            for (int i = 0; i < tagCursor.getCount(); i++) {
                                String brn = tagCursor.getString(tagCursor.getColumnIndex("brn"));
                                String syncStatus = tagCursor.getString(tagCursor.getColumnIndex("syncStatus"));
                                // only the newest row of each brn decides whether it is tagged
                                if (!seenBrns.contains(brn)) {
                                    seenBrns.add(brn);
                                    // A brn whose latest row is not active stays excluded even
                                    // when an older row for it was active.
                                    if (syncStatus.equals(AccountStatus.ACTIVE.getValue())) {
                                        activeBrns.add(brn);
                                    }
                                }
                                tagCursor.moveToNext();
                            }
                        }
                    } finally {
                        if (tagCursor != null) {
                            tagCursor.close();
                        }
                        SQLiteDatabase.releaseMemory();
                    }
                    UserInfo assetInfo = content.contentInfo;
                    ArrayList assetArgs = new ArrayList<>();
                    // userId is added before vendor to match the "Asset.userId=? and
                    // Asset.vendor=?" placeholders, and each active brn follows in the order its
                    // "Asset.id=?" is appended. Example: brns [b1, b2] give args [userId, vendor,
                    // b1, b2].
                    assetArgs.add(assetInfo.userId);
                    assetArgs.add(assetInfo.vendor);
                    String idClause = "";
                    // When no brn is active, idClause matches no row, so the asset query below
                    // returns nothing.
                    for (int i = 0; i < activeBrns.size(); i++) {
                        idClause = StringUtils.append(idClause, "Asset.id=? ");
                        assetArgs.add((String) activeBrns.get(i));
                        if (i != activeBrns.size() - 1) {
                            idClause = StringUtils.append(idClause, "or ");
                        }
                    }
                    if (idClause.length() > 0) {
                        idClause = StringUtils.concat("and (", idClause, ") ");
                    } else {
                        idClause = "and 0 ";
                    }
                    ArrayList taggedAssets = new ArrayList<>();
                    Cursor assetCursor = null;
                    try {
                        // Joining on assetSerialId yields one row per asset format, and only
                        // assets with status '0' are read. A query error is printed and leaves
                        // taggedAssets empty.
                        assetCursor = syncDatabase.db.query("Asset,AssetFormat", null,
                                "Asset.userId=? and Asset.vendor=? " + idClause
                                + "and AssetFormat.assetSerialId = Asset.serialId and Asset.status='0'",
                                (String[]) assetArgs.toArray(new String[0]), null, null, null);
                        if (assetCursor.moveToFirst()) {
                            taggedAssets = syncDatabase.assetsFromCursor(assetCursor);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (assetCursor != null) {
                            assetCursor.close();
                        }
                        SQLiteDatabase.releaseMemory();
                    }
                    purchasedAssets.addAll(taggedAssets);
                } else {
                    purchasedAssets.addAll(syncDatabase.findDownloadedAssets(content.contentInfo));
                }
                // purchasedAssets accumulates across entries, so the whole list is re-sorted after
                // each "ralrelix" entry.
                Collections.sort(purchasedAssets, new ItemComparator(3));
            } else {
                // Borrowed entrances feed three lists: downloaded items go to borrowed,
                // undownloaded ones to not downloaded, and rows from ReserveAsset to reserve.
                borrowedAssets.addAll(syncDatabase.findDownloadedAssets(content.contentInfo));
                notDownloadedAssets.addAll(syncDatabase.findNotDownloadedAssets(content.contentInfo));
                SQLiteDatabase reserveDatabase = DatabaseProvider.getDatabase();
                reserveDatabase.execSQL("create table if not exists ReserveAsset(serialId INTEGER, userId varchar(200) not null, vendor varchar(200) not null,uuid varchar(200) not null, brn varchar(200) not null, refId varchar(200) not null,type varchar(200),title varchar(200),coverUrl varchar(200),coverSizeW int,coverSizeH int,reserveDate long,email varchar(200),priority int,primary key(serialId));");
                UserInfo info = content.contentInfo;
                ArrayList reserves = new ArrayList<>();
                Cursor reserveCursor = null;
                try {
                    // Reservations are ordered by ascending reserveDate, so the oldest comes first
                    // in the reserve section. A read error is printed and leaves this entrance
                    // without reserves.
                    reserveCursor = reserveDatabase.query("ReserveAsset", null, "userId=? and vendor=?",
                            new String[]{info.userId, info.vendor}, null, null, "reserveDate");
                    if (reserveCursor.moveToFirst()) {
                        int count = reserveCursor.getCount();
                        for (int i = 0; i < count; i++) {
                            reserves.add(IoUtils.readReserveAsset(reserveCursor));
                            reserveCursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reserveCursor != null) {
                        reserveCursor.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }
                reserveAssets.addAll(reserves);
            }
        }
        // Reading progress is looked up by serial id and book type: video assets pass their type
        // string directly, and the rest go through Asset.getBookType. The same lookup follows for
        // the purchased and borrowed lists, with a new SyncDatabase for each asset.
        for (AssetBase item : (ArrayList<AssetBase>) freeAssets) {
            Asset asset = (Asset) item;
            String bookType = "video".equals(asset.getType()) ? asset.getType() : Asset.getBookType(asset, false);
            asset.setReadingProgress(new SyncDatabase(16).findReadingProgressByAsset(asset.getSerialId(), bookType));
        }
        for (AssetBase item : (ArrayList<AssetBase>) purchasedAssets) {
            Asset asset = (Asset) item;
            String bookType = "video".equals(asset.getType()) ? asset.getType() : Asset.getBookType(asset, false);
            asset.setReadingProgress(new SyncDatabase(16).findReadingProgressByAsset(asset.getSerialId(), bookType));
        }
        for (AssetBase item : (ArrayList<AssetBase>) borrowedAssets) {
            Asset asset = (Asset) item;
            String bookType = "video".equals(asset.getType()) ? asset.getType() : Asset.getBookType(asset, false);
            asset.setReadingProgress(new SyncDatabase(16).findReadingProgressByAsset(asset.getSerialId(), bookType));
        }
        // borrowed assets that started within the last two days
        ArrayList newAssets = new ArrayList<>();
        for (AssetBase item : (ArrayList<AssetBase>) borrowedAssets) {
            Asset asset = (Asset) item;
            // Start dates are compared in seconds, against currentTimeMillis divided by 1000.
            // Example: at 1,000,000 s, a start of 900,000 counts as new, while 827,200 or earlier
            // does not, and a start in the future stays in borrowed.
            if (System.currentTimeMillis() / 1000L - 172800L < asset.getStartDate()
                    && System.currentTimeMillis() / 1000L > asset.getStartDate()) {
                newAssets.add(asset);
            }
        }
        // Removing the new items from borrowed keeps each asset in a single section, which the
        // section counts below rely on.
        borrowedAssets.removeAll(newAssets);
        // The filter is applied to these four lists before their sizes are counted; the reserve
        // and not-downloaded lists are not passed to it.
        borrowedSection.filterAssets(freeAssets);
        borrowedSection.filterAssets(newAssets);
        borrowedSection.filterAssets(borrowedAssets);
        borrowedSection.filterAssets(purchasedAssets);
        // The four counts follow the order in which borrowedPage is assembled, so an adapter can
        // split that flat list into sections. Example: counts [2, 5, 1, 3] put new items at
        // positions 0–1, borrowed at 2–6, reserve at 7 and not downloaded at 8–10.
        ArrayList sectionCounts = new ArrayList<>();
        sectionCounts.add(Integer.valueOf(newAssets.size()));
        sectionCounts.add(Integer.valueOf(borrowedAssets.size()));
        sectionCounts.add(Integer.valueOf(reserveAssets.size()));
        sectionCounts.add(Integer.valueOf(notDownloadedAssets.size()));
        ShelfPagerAdapter shelf = shelfAdapter;
        shelf.sections = sectionCounts;
        // Only when the shelf already has a timeline adapter are its headers and footers cleared
        // and its sections rebuilt from the new counts; the old decorations are removed before
        // buildSections runs.
        if (shelf.adapter != null) {
            TimelineDecoration decoration = shelf.timelineDecoration;
            if (decoration != null) {
                shelf.recyclerView.removeItemDecoration(decoration);
                shelf.recyclerView.removeItemDecoration(shelf.sectionDecoration);
            }
            ZalneTorAdapter2 timeline = shelf.adapter;
            timeline.headerViews.clear();
            timeline.footerViews.clear();
            shelf.adapter.notifyDataSetChanged();
            shelf.buildSections();
        }
        ArrayList borrowedPage = new ArrayList<>();
        borrowedPage.addAll(newAssets);
        borrowedPage.addAll(borrowedAssets);
        borrowedPage.addAll(reserveAssets);
        borrowedPage.addAll(notDownloadedAssets);
        // Each page is updated only when its tab exists, that is, when its index is above -1. The
        // borrowed adapter receives the section counts before the combined list.
        int borrowed = borrowedIndex;
        if (borrowed > -1) {
            AssetListAdapter adapter = adapterAt(borrowed);
            adapter.updateAssets(sectionCounts);
            adapter.setAssets(borrowedPage);
            adapter.notifyDataSetChanged();
        }
        int purchased = purchasedIndex;
        if (purchased > -1) {
            AssetListAdapter adapter = adapterAt(purchased);
            adapter.setAssets(purchasedAssets);
            adapter.notifyDataSetChanged();
        }
        int free = freeIndex;
        if (free > -1) {
            AssetListAdapter adapter = adapterAt(free);
            adapter.setAssets(freeAssets);
            adapter.notifyDataSetChanged();
        }
        // Collection filtering has two independent groups. The format group runs only when a
        // format flag is set, and the type group only when a type flag is set; each group drops a
        // collect whose class has its flag cleared, so a collect must pass both active groups to
        // stay.
        if (collectionIndex > -1) {
            FilterSettings settings = collectSection;
            ArrayList removed = new ArrayList<>();
            for (Collect collect : (ArrayList<Collect>) collects) {
                if (settings.filterPdf || settings.filterJpeg || settings.filterEpub || settings.filterAudiobook) {
                    String mimetype;
                    // The first matching test decides the format class. A first format whose
                    // mimetype contains "lpf+zip" uses filterAudiobook, a non-epub string
                    // containing "phej" uses filterPdf, any other non-video item with a non-epub
                    // string uses filterJpeg, and an epub string uses filterEpub; anything else is
                    // removed. Example: a collect with both a "phej" non-epub string and an epub
                    // string is judged by filterPdf alone.
                    if (collect != null && collect.getFormats() != null && !collect.getFormats().isEmpty()
                            && (mimetype = ((Format) collect.getFormats().get(0)).getMimetype()) != null
                            && mimetype.contains("lpf+zip")) {
                        if (!settings.filterAudiobook) {
                            removed.add(collect);
                        }
                    } else if (collect.getNonepubFormatString() != null
                            && collect.getNonepubFormatString().contains("phej")) {
                        if (!settings.filterPdf) {
                            removed.add(collect);
                        }
                    } else if (!"video".equals(collect.getType()) && collect.getNonepubFormatString() != null
                            && !collect.getNonepubFormatString().contains("phej")) {
                        if (!settings.filterJpeg) {
                            removed.add(collect);
                        }
                    } else if (collect.getEpubFormatString() != null) {
                        if (!settings.filterEpub) {
                            removed.add(collect);
                        }
                    } else {
                        removed.add(collect);
                    }
                }
                // With no type flag set, the type group is skipped for this collect.
                if (!settings.filterBook && !settings.filterMagazine && !settings.filterVideo && !settings.filterElse) {
                    continue;
                }
                if ("book".equals(collect.getType())) {
                    if (!settings.filterBook) {
                        removed.add(collect);
                    }
                    continue;
                }
                if ("magazine".equals(collect.getType())) {
                    if (!settings.filterMagazine) {
                        removed.add(collect);
                    }
                    continue;
                }
                if ("video".equals(collect.getType())) {
                    if (!settings.filterVideo) {
                        removed.add(collect);
                    }
                    continue;
                }
                String type = collect.getType();
                if (!"book".equals(type) && !"magazine".equals(type) && !"video".equals(type) && !settings.filterElse) {
                    removed.add(collect);
                }
            }
            // Removal happens after the loop, because removing from collects while iterating over
            // it would throw ConcurrentModificationException.
            for (Collect collect : (ArrayList<Collect>) removed) {
                collects.remove(collect);
            }
            CollectionAdapter collectionAdapter = (CollectionAdapter) adapterAt(collectionIndex);
            // Sorting before the adapter and the descriptors are filled makes the pending download
            // queue follow the display order.
            Collections.sort(collects, new ItemComparator(4));
            collectionAdapter.items = collects;
            ArrayList descriptors = new ArrayList<>();
            for (Collect collect : (ArrayList<Collect>) collects) {
                // Each descriptor carries the collect's identity in reused fields: id "-1", label
                // userId, path vendor, version cover URL, category collect id, and owner the epub
                // format string, or the non-epub one when there is no epub string. refreshContent
                // relies on the "-1" id, label and category to find the row again.
                ContentDescriptor descriptor = new ContentDescriptor();
                descriptor.id = "-1";
                descriptor.label = collect.getUserId();
                descriptor.path = collect.getVendor();
                descriptor.version = collect.getCoverUrl();
                descriptor.category = collect.getId();
                descriptor.owner = collect.getEpubFormatString() != null ? collect.getEpubFormatString()
                        : collect.getNonepubFormatString();
                descriptors.add(descriptor);
            }
            // The pending queue was emptied at the start of this method, so after this call it
            // holds only the current collection's descriptors.
            DownloadManager.getInstance().pending.addAll(descriptors);
            DownloadManager.getInstance().startWorkers();
            collectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Section headers sit in the same list as their items, so each header's position is the
     * previous header's position plus that section's size, plus one for the previous header row.
     * Example: titles [A, B, C] with sectionSizes [2, 3] give positions 0, 3 and 7. sectionSizes
     * must hold at least titles.length − 1 entries.
     */
    public final void updateFilterSections() {
        String[] titles = getResources().getStringArray(R.array.filter_section);
        ArrayList sections = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < titles.length; i++) {
            if (i != 0) {
                position = ((Integer) freeFilterAdapter.sectionSizes.get(i - 1)).intValue() + position + 1;
            }
            sections.add(new Section(position, titles[i]));
        }
        Section[] sectionArray = new Section[sections.size()];
        borrowedFilterAdapter.setSections((Section[]) sections.toArray(sectionArray));
        borrowedFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Shows at most one tutorial per call, checking purchased, borrowed, free and collection in
     * that order and skipping any absent tab. A key that still reads as the default in the "Box"
     * preferences marks a demo not yet shown. That key is passed to MediaOverlayParser.markShown
     * before the target appears.
     */
    public final void showTagDemo() {
        boolean showPurchased = "".equals(getSharedPreferences("Box", 0).getString("showPurchasedTagDemo", ""));
        boolean showBorrowed = "".equals(getSharedPreferences("Box", 0).getString("showBorrowedTagDemo", ""));
        boolean showFree = "".equals(getSharedPreferences("Box", 0).getString("showFreeTagDemo", ""));
        boolean showCollection = "".equals(getSharedPreferences("Box", 0).getString("showCollectionTagDemo", ""));
        if (showPurchased && purchasedIndex != -1) {
            MediaOverlayParser.markShown(this, "showPurchasedTagDemo");
            TapTargetView.showFor(this, buildTutorialTarget(purchasedTitle, getString(R.string.asset_box_click_purchased_tag_demo)), new ZalneTorDelayedCallback(this, 0));
        } else if (showBorrowed && borrowedIndex != -1) {
            MediaOverlayParser.markShown(this, "showBorrowedTagDemo");
            TapTargetView.showFor(this, buildTutorialTarget(borrowedTitle, getString(R.string.asset_box_click_borrowed_tag_demo)), new ZalneTorDelayedCallback(this, 1));
        } else if (showFree && freeIndex != -1) {
            MediaOverlayParser.markShown(this, "showFreeTagDemo");
            TapTargetView.showFor(this, buildTutorialTarget(freeTitle, getString(R.string.asset_box_click_free_tag_demo)), new ZalneTorDelayedCallback(this, 2));
        } else if (showCollection && collectionIndex != -1) {
            MediaOverlayParser.markShown(this, "showCollectionTagDemo");
            TapTargetView.showFor(this, buildTutorialTarget(collectionTitle, getString(R.string.asset_box_click_collection_tag_demo)), new ZalneTorDelayedCallback(this, 3));
        }
    }

    /**
     * AppConfig.downloadState is used here as the current page index. The empty layout becomes
     * VISIBLE only when that page's adapter exists and holds no items; a missing adapter, or one
     * with items, sets it to GONE.
     */
    public final void updateEmptyView() {
        RecyclerView.Adapter adapter = adapterAt(AppConfig.downloadState);
        if (adapter != null && adapter.getItemCount() == 0) {
            emptyLayout.setVisibility(0);
        } else {
            emptyLayout.setVisibility(8);
        }
    }

    /**
     * Both this and showMessage make the dialog non-cancelable, so the back key and outside taps
     * do not close it. This method leaves in place any title set earlier by showMessage.
     */
    @Override
    public final void showProgress(String message) {
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public final void showMessage(String title, String message) {
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismissal is skipped once the activity is finishing or flagged destroyed, and also when the
     * dialog is absent or already hidden, so repeated calls are harmless.
     */
    @Override
    public final void hideProgress() {
        if (!isFinishing() && !destroyed) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public final void downloadSuccessful(DownloadItem item) {
        Asset asset = item.asset;
        // Trial assets whose expire date is 0 are ignored, here and in refreshContent alike.
        if (AppConfig.trialEdition.equals(asset.getUserId()) && asset.getExpireDate() == 0L) {
            return;
        }
        Format format = (Format) asset.getFormats().get(0);
        // Progress comes from the asset's first format, computed in long arithmetic, so
        // totalItemOrSize must be non-zero. Example: 37 of 120 gives 3700 / 120 = 30.
        int percent = (int) (format.getDownloadedItem() * 100L / format.getTotalItemOrSize());
        if (Math.abs(percent - lastDownloadPercent) >= 1) {
            lastDownloadPercent = percent;
            // A completion time is recorded when either format string is present and its download
            // status is COMPLETED; the row is refreshed whether or not it is complete.
            if (asset.getNonepubFormatString() != null && asset.getNonepubDownloadStatus() == DownloadStatus.COMPLETED
                    || asset.getEpubFormatString() != null && asset.getEpubDownloadStatus() == DownloadStatus.COMPLETED) {
                String key = asset.getSerialId() + "_" + format.getMimetype();
                completedDownloadTimes.put(key, System.currentTimeMillis());
            }
            refreshAssetItem(asset);
        }
    }

    /**
     * Returns the adapter of the page the pager currently shows, or null when there are no pages.
     */
    @Override
    public final AssetListAdapter getAssetAdapter() {
        return adapterAt(pager.getCurrentItem());
    }

    /**
     * Uses the menu height dimension when it is non-zero. With a zero dimension, API 35 and above
     * return metricsHeight, the window height without system bars; below that, the method returns
     * the drawer's current height, which is 0 before layout.
     */
    @Override
    public final int getScreenHeight() {
        int height = (int) getResources().getDimension(R.dimen.asset_box_menu_height);
        if (height == 0 && Build.VERSION.SDK_INT >= 35) {
            return metricsHeight;
        }
        return height == 0 ? drawerLayout.getHeight() : height;
    }

    /**
     * Follows the same rule as getScreenHeight, for width: the menu width dimension first, then
     * metricsWidth on API 35 and above, otherwise the drawer width.
     */
    @Override
    public final int getScreenWidth() {
        int width = (int) getResources().getDimension(R.dimen.asset_box_menu_width);
        if (width == 0 && Build.VERSION.SDK_INT >= 35) {
            return metricsWidth;
        }
        return width == 0 ? drawerLayout.getWidth() : width;
    }

    /**
     * For each "ralrelix" entrance whose user has no tags yet, inserts one Tag row per entry of
     * the asset_box_default_tag array, numbering colours from 1. Example: three default strings
     * give rows with colours 1, 2 and 3 for that vendor and userId. Entrances that already have
     * tags are left untouched.
     */
    @Override
    public final void createDefaultTags() {
        EntranceRegistry registry = EntranceRegistry.getInstance();
        registry.loadEntrances();
        ArrayList entries = registry.entries;
        if (entries.size() == 0) {
            return;
        }
        for (DrmContent content : (ArrayList<DrmContent>) entries) {
            if ("ralrelix".equals(content.drmKey)) {
                String[] defaultTags = getResources().getStringArray(R.array.asset_box_default_tag);
                SyncDatabase tagDatabase = new SyncDatabase(20);
                if (tagDatabase.findTags(content.drmKey, content.contentInfo.userId).size() == 0) {
                    int color = 0;
                    while (color < defaultTags.length) {
                        DomainConfig tag = new DomainConfig();
                        tag.newSData();
                        tag.domainName = content.drmKey;
                        tag.setSyncUpdateTime(0L);
                        tag.channel = content.contentInfo.userId;
                        tag.secret = null;
                        // The counter is incremented before it is assigned, so the first row's
                        // colour is 1, not 0, and the loop ends after defaultTags.length rows.
                        color++;
                        tag.timeout = color;
                        try {
                            ContentValues values = new ContentValues();
                            values.put("vendor", tag.domainName);
                            values.put("userId", tag.channel);
                            values.put("tag", tag.secret);
                            values.put("color", Integer.valueOf(tag.timeout));
                            values.put("syncCreateTime", Long.valueOf(tag.getSyncCreateTime()));
                            values.put("syncUpdateTime", Long.valueOf(tag.getSyncUpdateTime()));
                            values.put("syncTime", Long.valueOf(tag.getSyncTime()));
                            values.put("syncStatus", tag.getSyncStatus().getValue());
                            // syncObjectId is written only when present, and is left unset
                            // otherwise. A failed insert is printed, and the next row is still
                            // attempted.
                            if (tag.getSyncObjectId() != null) {
                                values.put("syncObjectId", tag.getSyncObjectId());
                            }
                            tagDatabase.db.insert("Tag", null, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs a Crashlytics breadcrumb, then unregisters the free-edition entrance when one is
     * registered; with none registered, nothing else happens.
     */
    public void onClickBackStore(View view) {
        crashlytics.log("[B] CBS");
        DrmContent content = EntranceRegistry.getInstance().findById(AppConfig.freeEdition);
        if (content != null) {
            EntranceRegistry.getInstance().unregister(content);
        }
    }

    /**
     * Switches tabs with smooth scrolling and then offers any pending tutorial. With the tab
     * absent the index is -1, which ViewPager clamps to the first page.
     */
    public void onClickBorrowedTab(View view) {
        pager.setCurrentItem(borrowedIndex, true);
        showTagDemo();
    }

    public void onClickCollectionTab(View view) {
        pager.setCurrentItem(collectionIndex, true);
        showTagDemo();
    }

    public void onClickDelete(View view) {
        startActivity(new Intent(this, BatchActivity.class));
    }

    /**
     * Fills the drawer's filter list for the current tab, then hides the settings panel, shows the
     * filter panel and opens the right drawer. The purchased tab gets the tag filter, the
     * collection tab the collection filter, and any other tab the shared asset filter. Each branch
     * reloads its source, recomputes header positions as updateFilterSections does, and tints the
     * headers and title in the tab's colour.
     */
    public void onClickFilter(View view) {
        int tab = currentTabIndex;
        if (tab == purchasedIndex) {
            freeFilterController.loadTags();
            freeFilterController.notifyDataSetChanged();
            String[] titles = getResources().getStringArray(R.array.filter_tag_section);
            ArrayList sections = new ArrayList<>();
            int position = 0;
            for (int i = 0; i < titles.length; i++) {
                if (i != 0) {
                    position = ((Integer) freeFilterController.sectionSizes.get(i - 1)).intValue() + position + 1;
                }
                sections.add(new Section(position, titles[i]));
            }
            Section[] sectionArray = new Section[sections.size()];
            borrowedFilterController.setSections((Section[]) sections.toArray(sectionArray));
            borrowedFilterController.notifyDataSetChanged();
            int waterMelon = R.color.water_melon;
            borrowedFilterController.sectionColor = ContextCompat.getColor(this, waterMelon);
            filterTitle.setBackgroundColor(ContextCompat.getColor(this, waterMelon));
            filterRecyclerView.setAdapter(borrowedFilterController);
        } else if (tab == collectionIndex) {
            collectFilterAdapter.updateSections();
            collectFilterAdapter.notifyDataSetChanged();
            String[] titles = getResources().getStringArray(R.array.filter_collection_section);
            ArrayList sections = new ArrayList<>();
            int position = 0;
            for (int i = 0; i < titles.length; i++) {
                if (i != 0) {
                    position = ((Integer) collectFilterAdapter.sectionSizes.get(i - 1)).intValue() + position + 1;
                }
                sections.add(new Section(position, titles[i]));
            }
            Section[] sectionArray = new Section[sections.size()];
            collectFilterListAdapter.setSections((Section[]) sections.toArray(sectionArray));
            collectFilterListAdapter.notifyDataSetChanged();
            int indicatorCollection = R.color.indicator_collection;
            collectFilterListAdapter.sectionColor = ContextCompat.getColor(this, indicatorCollection);
            filterTitle.setBackgroundColor(ContextCompat.getColor(this, indicatorCollection));
            filterRecyclerView.setAdapter(collectFilterListAdapter);
        } else {
            freeFilterAdapter.refreshCounts();
            freeFilterAdapter.notifyDataSetChanged();
            updateFilterSections();
            int sectionColor;
            // Within the shared branch only the colour differs: the borrowed colour for the
            // borrowed tab and the free colour for every other tab.
            if (currentTabIndex == borrowedIndex) {
                sectionColor = R.color.indicator_borrowed;
            } else {
                sectionColor = R.color.indicator_free;
            }
            borrowedFilterAdapter.sectionColor = ContextCompat.getColor(this, sectionColor);
            filterTitle.setBackgroundColor(ContextCompat.getColor(this, sectionColor));
            filterRecyclerView.setAdapter(borrowedFilterAdapter);
        }
        settingsPanel.setVisibility(8);
        filterPanel.setVisibility(0);
        drawerLayout.openDrawer(drawerContentLayout);
    }

    public void onClickFreeTab(View view) {
        pager.setCurrentItem(freeIndex, true);
        showTagDemo();
    }

    public void onClickPurchasedTab(View view) {
        pager.setCurrentItem(purchasedIndex, true);
        showTagDemo();
    }

    public void onClickRefresh(View view) {
        startSync(true);
    }

    /**
     * Refreshes the space and reading totals before showing the settings panel in place of the
     * filter panel. Nothing happens until both panels have been set.
     */
    public void onClickSetting(View view) {
        if (filterPanel != null && settingsPanel != null) {
            settingsPresenter.updateSpaceInfo();
            settingsPresenter.updateReadingTotal();
            filterPanel.setVisibility(8);
            settingsPanel.setVisibility(0);
            drawerLayout.openDrawer(drawerContentLayout);
        }
    }

    /**
     * The setup order matters here. reloadAssets, called partway through, needs borrowedSection,
     * collectSection, shelfAdapter, pageAdapters and the tab indices, so all of them are set
     * before it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.asset_box);
        (crashlytics = FirebaseCrashlytics.getInstance()).log("[B] OC");
        uiHandler = new Handler();
        this.requestManager = com.bumptech.glide.Glide.with(this);
        // On API 33 and above the task-finish receiver is registered through ReceiverCompat, and
        // below that through registerReceiver; onDestroy unregisters it together with the media
        // receiver.
        syncReceiver = new ActionReceiver(this);
        IntentFilter taskFilter = new IntentFilter("broadcast.box.task.finish");
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.registerActivityReceiver(this, syncReceiver, taskFilter);
        } else {
            registerReceiver(syncReceiver, taskFilter);
        }
        // Registers for download progress and adds the activity to the manager's completed list
        // once, while holding that list's lock; onDestroy reverses both steps.
        DownloadScheduler.getInstance().addListener(this);
        DownloadManager downloadManager = DownloadManager.getInstance();
        ArrayList completed = downloadManager.completed;
        if (completed != null) {
            synchronized (completed) {
                if (!downloadManager.completed.contains(this)) {
                    downloadManager.completed.add(this);
                }
            }
        }
        com.bumptech.glide.Glide.get(this).setMemoryCategory(com.bumptech.glide.MemoryCategory.LOW);
        progressDialog = new ProgressDialog(this);
        topLayout = (LinearLayout) findViewById(R.id.asset_box_top_layout);
        tabUnderline = findViewById(R.id.asset_box_tab_underline);
        (borrowedTitle = (TextView) findViewById(R.id.asset_title_borrowed)).setOnClickListener(new ZalneTorClickListener(this, 1));
        (freeTitle = (TextView) findViewById(R.id.asset_title_free)).setOnClickListener(new ZalneTorClickListener(this, 9));
        (purchasedTitle = (TextView) findViewById(R.id.asset_title_purchased)).setOnClickListener(new ZalneTorClickListener(this, 10));
        (collectionTitle = (TextView) findViewById(R.id.asset_title_collection)).setOnClickListener(new ZalneTorClickListener(this, 11));
        borrowedSection = new AssetFilter(this);
        collectSection = new FilterSettings(this);
        LinearLayout container = topLayout;
        ZalneTorClickListener listener = clickListener;
        ShelfPagerAdapter pagerAdapter = new ShelfPagerAdapter();
        pagerAdapter.inflater = LayoutInflater.from(this);
        pagerAdapter.host = this;
        pagerAdapter.container = container;
        pagerAdapter.clickListener = listener;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        Resources resources = getResources();
        int itemWidthRes = R.dimen.asset_box_free_item_width;
        // The item width dimension must not exceed the screen width; otherwise the span is 0 and
        // the integer division for itemSpacing throws ArithmeticException.
        int otherSpan = screenWidth / (int) resources.getDimension(itemWidthRes);
        pagerAdapter.otherSpan = otherSpan;
        // 14.0 * x + (span - 1) * x + 4.0 * x = width
        double itemBaseSize = screenWidth * 1.0 / (int) (otherSpan * 14.0 + (otherSpan - 1) + 4.0);
        // Example: a width of 1080 and an item width of 300 give otherSpan 3 and a base of 1080 /
        // 48 = 22.5, so the item size is 315, the gap 22, the default gap 45 and the spacing 1080
        // / 3 − 315 = 45.
        int otherSpanDefault = pagerAdapter.otherSpanDefault = (int) (itemBaseSize * 14.0);
        pagerAdapter.itemGap = (int) itemBaseSize;
        pagerAdapter.itemGapDefault = (int) (itemBaseSize * 2.0);
        pagerAdapter.itemSpacing = screenWidth / otherSpan - otherSpanDefault;
        int timeLineShift = (int) getResources().getDimension(R.dimen.asset_box_time_line_bound_shift);
        // The header row's width excludes the time line's shift. Example: width 1080, shift 80 and
        // item width 300 give lineWidth 1000, headerSpan 3, a base of 1000 / 46 ≈ 21.7, header
        // size 304, firstSpan 21 and firstSpanDefault (1000 + 80) / 3 − 304 = 56.
        int lineWidth = getResources().getDisplayMetrics().widthPixels - timeLineShift;
        int headerSpan = lineWidth / (int) getResources().getDimension(itemWidthRes);
        pagerAdapter.headerSpan = headerSpan;
        // 14.0 * x + (span - 1) * x + 2.0 * x = width without the time line
        double headerBaseSize = lineWidth * 1.0 / (int) (headerSpan * 14.0 + (headerSpan - 1) + 2.0);
        int headerSpanDefault = pagerAdapter.headerSpanDefault = (int) (14.0 * headerBaseSize);
        pagerAdapter.firstSpan = (int) headerBaseSize;
        pagerAdapter.firstSpanDefault = (lineWidth + timeLineShift) / headerSpan - headerSpanDefault;
        shelfAdapter = pagerAdapter;
        // Creates the AssetFormat, Tag and AssetTag tables before any query uses them. AssetFormat
        // rows reference their Asset with cascading delete, and the Tag and AssetTag syncStatus
        // columns default to AccountStatus.ACTIVE's text.
        DatabaseProvider.getDatabase()
                .execSQL("create table if not exists AssetFormat(assetSerialId Integer not null, mimetype varchar(200) not null,size Integer default 0,downloadedItem Integer default 0, totalItemOrSize Integer default 0, isNewFile Integer default 0,lastReadTime long default 0,primary key(assetSerialId, mimetype, isNewFile),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
        StringBuilder builder = new StringBuilder("create table if not exists Tag (tagSerialId INTEGER,userId varchar(200) not null,vendor varchar(200) not null,tag varchar(200),color INTEGER,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '");
        AccountStatus active = AccountStatus.ACTIVE;
        String tagSql = StringUtils.appendValue(active, builder, "',primary key(tagSerialId));");
        DatabaseProvider.getDatabase().execSQL(tagSql);
        String assetTagSql = StringUtils.appendValue(active,
                new StringBuilder("create table if not exists AssetTag (assetTagSerialId INTEGER,vendor varchar(200) not null,userId varchar(200) not null, brn varchar(200) not null,tagId INTEGER,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '"),
                "',primary key(assetTagSerialId));");
        DatabaseProvider.getDatabase().execSQL(assetTagSql);
        pageAdapters = new ArrayList<>();
        EntranceRegistry registry = EntranceRegistry.getInstance();
        registry.loadEntrances();
        boolean hasBorrowed = false;
        boolean hasPurchased = false;
        // This uses the same classification as reloadAssets: "ralrelix" means purchased, any other
        // non-free entry means borrowed, and free entries give no tab.
        for (DrmContent content : (ArrayList<DrmContent>) registry.entries) {
            if ("ralrelix".equals(content.drmKey)) {
                hasPurchased = true;
                continue;
            }
            if (!AppConfig.freeEdition.equals(content.drmKey)) {
                hasBorrowed = true;
            }
        }
        borrowedTitle.setVisibility(8);
        purchasedTitle.setVisibility(8);
        freeTitle.setVisibility(8);
        collectionTitle.setVisibility(8);
        // lastIndex tracks the last assigned page so tabs get consecutive indices: borrowed alone
        // gets 0, purchased alone gets 0, both together get 0 and 1, and a collection tab takes
        // the next index after them.
        int lastIndex = -1;
        borrowedIndex = -1;
        purchasedIndex = -1;
        freeIndex = -1;
        collectionIndex = -1;
        if (hasBorrowed) {
            ZalneTorAdapter adapter = new ZalneTorAdapter(this, requestManager);
            pageAdapters.add(adapter);
            pageOffsets.add(Float.valueOf(0.0F));
            borrowedIndex = 0;
            borrowedTitle.setVisibility(0);
            lastIndex = 0;
        }
        if (hasPurchased) {
            ZalneTorAdapter adapter = new ZalneTorAdapter(this, requestManager);
            pageAdapters.add(adapter);
            pageOffsets.add(Float.valueOf(0.0F));
            lastIndex++;
            purchasedIndex = lastIndex;
            purchasedTitle.setVisibility(0);
        }
        if ("nlpi".equals(AppConfig.appDirName) && (hasBorrowed || hasPurchased)) {
            CollectionAdapter adapter = new CollectionAdapter(this, requestManager);
            pageAdapters.add(adapter);
            pageOffsets.add(Float.valueOf(0.0F));
            collectionIndex = lastIndex + 1;
            collectionTitle.setVisibility(0);
        }
        // The underline becomes INVISIBLE, keeping its space, only when the borrowed, purchased
        // and free indices are all -1, since that is the only way they sum to -3.
        if (borrowedIndex + purchasedIndex + freeIndex == -3) {
            tabUnderline.setVisibility(4);
        }
        reloadAssets();
        emptyLayout = (RelativeLayout) findViewById(R.id.asset_box_no_asset_layout);
        (pager = (ViewPager) findViewById(R.id.asset_box_pager)).setOffscreenPageLimit(2);
        pager.setAdapter(shelfAdapter);
        pager.addOnPageChangeListener(new PagerPageListener(this));
        drawerContentLayout = (RelativeLayout) findViewById(R.id.asset_box_right_drawer_layout);
        (drawerLayout = (DrawerLayout) findViewById(R.id.drawer)).setDrawerLockMode(1, drawerContentLayout);
        drawerLayout.addDrawerListener(new DrawerLockListener(this));
        // readyState records how many pages the previous setup had. When the count changes,
        // downloadState, which updateEmptyView uses as a page index, is reset to 0 so it does not
        // point past the new pages.
        if (pageAdapters.size() != AppConfig.readyState) {
            AppConfig.downloadState = 0;
            AppConfig.readyState = pageAdapters.size();
        }
        // Three runnables run at 100 ms intervals after setup; onDestroy removes any that have not
        // run yet.
        uiHandler.postDelayed(new ZalneTorRunnable(this, 2), 100L);
        uiHandler.postDelayed(new ZalneTorRunnable(this, 3), 200L);
        uiHandler.postDelayed(new ZalneTorRunnable(this, 4), 300L);
        mediaReceiver = new ActionReceiver(this, 0);
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        // The media mount broadcasts carry file URIs, so the filter must name the "file" scheme
        // for them to match.
        mediaFilter.addDataScheme("file");
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33) {
            ReceiverCompat.registerActivityActionReceiver(this, mediaReceiver, mediaFilter);
        } else {
            registerReceiver(mediaReceiver, mediaFilter);
        }
        // On API 35 and above the usable height excludes the top and bottom system-bar insets,
        // whether or not the bars are showing. Example: bounds of 1080 × 2400 with insets of 80 at
        // the top and 48 at the bottom give 1080 × 2272.
        if (sdk >= 35) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            metricsWidth = windowMetrics.getBounds().width();
            metricsHeight = windowMetrics.getBounds().height() - insets.top
                    - insets.bottom;
        }
    }

    /**
     * Removing the handler's callbacks first keeps the delayed runnables from running against a
     * destroyed activity. The receivers, scheduler listener and completed-list entry are then
     * removed in turn.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        unregisterReceiver(syncReceiver);
        unregisterReceiver(mediaReceiver);
        DownloadScheduler.getInstance().removeListener(this);
        DownloadManager downloadManager = DownloadManager.getInstance();
        ArrayList completed = downloadManager.completed;
        if (completed != null) {
            synchronized (completed) {
                if (downloadManager.completed.contains(this)) {
                    downloadManager.completed.remove(this);
                }
            }
        }
        pager.clearOnPageChangeListeners();
        // Each pager child is treated as a RecyclerView page, paired with adapterAt at the same
        // index. getChildAt is tried for every adapter position, but only attached children exist,
        // so the null check skips the rest; cover images and parallax headers are released before
        // adapters and pools are cleared.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            int itemCount = page.getAdapter().getItemCount();
            for (int j = 0; j < itemCount; j++) {
                View child = page.getChildAt(j);
                if (child != null && child.getParent() != null) {
                    RecyclerView.ViewHolder holder = page.getChildViewHolder(child);
                    if (holder instanceof BoxItemDetailHolder) {
                        ((BoxItemDetailHolder) holder).recycleCover();
                    }
                    if (holder instanceof ParallaxHeaderHolder) {
                        ((ParallaxHeaderHolder) holder).clearHeader();
                    }
                }
            }
            adapterAt(i).refreshView();
            adapterAt(i).onDetachedFromRecyclerView(page);
            page.getRecycledViewPool().clear();
            page.setAdapter(null);
            page.removeAllViews();
        }
        pager.setAdapter(null);
        pager.removeAllViews();
        pager.clearDisappearingChildren();
        // Glide's memory cache and bitmap pool are emptied last, after the views that used them
        // have been removed.
        com.bumptech.glide.Glide.get(this).clearMemory();
        com.bumptech.glide.Glide.get(this).getBitmapPool().clearMemory();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press (code 4) that is not a repeat first closes the open right drawer;
        // otherwise it runs onClickBackStore. Both paths return true, consuming the key, while
        // repeats and other keys go to the superclass.
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            if (drawerLayout.isDrawerOpen(drawerContentLayout)) {
                drawerLayout.closeDrawer(drawerContentLayout);
                return true;
            }
            onClickBackStore(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reopens at most one dialog: the first key present in the order menuAsset, tagMenuAsset,
     * expMenuAsset, collectMenuAsset, reserveMenuAsset, which are the keys onSaveInstanceState
     * writes. The reopen waits 300 ms on uiHandler, and without a handler nothing is reopened.
     */
    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (uiHandler != null) {
            if (bundle != null && bundle.getSerializable("menuAsset") != null) {
                uiHandler.postDelayed(new ZalneTorMenuRunnable(this, bundle, 0), 300L);
            } else if (bundle != null && bundle.getSerializable("tagMenuAsset") != null) {
                uiHandler.postDelayed(new ZalneTorMenuRunnable(this, bundle, 1), 300L);
            } else if (bundle != null && bundle.getSerializable("expMenuAsset") != null) {
                uiHandler.postDelayed(new ZalneTorMenuRunnable(this, bundle, 2), 300L);
            } else if (bundle != null && bundle.getSerializable("collectMenuAsset") != null) {
                uiHandler.postDelayed(new ZalneTorMenuRunnable(this, bundle, 3), 300L);
            } else if (bundle != null && bundle.getSerializable("reserveMenuAsset") != null) {
                uiHandler.postDelayed(new ZalneTorMenuRunnable(this, bundle, 4), 300L);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        crashlytics.log("[B] OR");
        uiHandler.postDelayed(new ZalneTorRunnable(this, 0), 100L);
        uiHandler.postDelayed(new ZalneTorRunnable(this, 1), 800L);
    }

    /**
     * All flags are cleared first so none carries over from an earlier save. Each visible dialog
     * then has its subject stored under its key, its flag set and the dialog dismissed. Several
     * dialogs can be stored together, though onRestoreInstanceState reopens only one.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        restoreMenuAssetFlag = false;
        restoreTagMenuFlag = false;
        restoreExpiredFlag = false;
        restoreCollectFlag = false;
        restoreReserveFlag = false;
        if (menuDialog != null && menuDialog.isVisible()) {
            restoreMenuAssetFlag = true;
            bundle.putSerializable("menuAsset", menuDialog.asset);
            menuDialog.dismiss();
        }
        if (assetMenuFragment != null && assetMenuFragment.isVisible()) {
            restoreTagMenuFlag = true;
            bundle.putSerializable("tagMenuAsset", assetMenuFragment.asset);
            assetMenuFragment.dismiss();
        }
        if (expiredDialog != null && expiredDialog.isVisible()) {
            restoreExpiredFlag = true;
            bundle.putSerializable("expMenuAsset", expiredDialog.asset);
            expiredDialog.dismiss();
        }
        if (collectMenuFragment != null && collectMenuFragment.isVisible()) {
            restoreCollectFlag = true;
            bundle.putSerializable("collectMenuAsset", collectMenuFragment.collect);
            collectMenuFragment.dismiss();
        }
        if (reserveDialog != null && reserveDialog.isVisible()) {
            restoreReserveFlag = true;
            bundle.putSerializable("reserveMenuAsset", reserveDialog.reserveAsset);
            reserveDialog.dismiss();
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Collected items are found by matching userId against label and collect id against category,
     * the fields reloadAssets writes into the descriptor. The first match is updated, and an
     * IllegalStateException from that update is dropped; with no collection tab or no match,
     * nothing happens. Other descriptors are loaded through findAsset using id and owner and then
     * refreshed.
     */
    public final void refreshContent(ContentDescriptor descriptor) {
        // "-1" marks a collected item rather than a stored asset
        if ("-1".equals(descriptor.id)) {
            int index = collectionIndex;
            if (index > -1) {
                CollectionAdapter adapter = (CollectionAdapter) adapterAt(index);
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (((Collect) adapter.items.get(i)).getUserId().equals(descriptor.label)
                            && ((Collect) adapter.items.get(i)).getId().equals(descriptor.category)) {
                        try {
                            adapter.onItemUpdated(i, null);
                            return;
                        } catch (IllegalStateException e) {
                            return;
                        }
                    }
                }
                return;
            }
        } else {
            Asset asset = new SyncDatabase(4).findAsset(descriptor.id, descriptor.owner);
            if (AppConfig.trialEdition.equals(asset.getUserId()) && asset.getExpireDate() == 0L) {
                return;
            }
            refreshAssetItem(asset);
        }
    }

    public abstract void openAsset(Asset asset);
}
