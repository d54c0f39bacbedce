/*
 * Runs the main store screen for library content (books, magazines or videos). It checks runtime
 * permissions, builds the views and the favourite-library drawer, picks a current library, and
 * loads that library's categories, assets and announcements through background tasks and two
 * loaders. Startup runs checkAndRequestPermissions, then initViews, initNavigation,
 * parseIntentData and openIntentLibrary, either from onCreate or from onRequestPermissionsResult
 * once permissions arrive. The current library is kept in the static LibraryState.defaultLibrary
 * and read through getCurrentLibrary, which prefers the instance held by EntranceRegistry. Loader
 * 1 refreshes the library list, and loader 2 syncs announcements into a local Marquee table before
 * it updates the toolbar.
 */
package app.store.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Marquee;
import com.ralrelix.domain.NamePair;
import com.ralrelix.domain.UserInfo;
import com.ralrelix.ui.SwipeBackLayout;
import com.ralrelix.vo.DeviceVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.sqlite.database.sqlite.SQLiteDatabase;

import app.zalnetor.ui.ActionDialogListener;
import app.rights.AgentDatabase;
import app.asset.task2.AssetLoadTask;
import app.asset.task2.ReserveTask;
import app.batch.BatchCheckListener;
import app.asset.task.BuyBookTask;
import app.asset.task.GeneralTask;
import app.store.action.BookOpenTask;
import app.store.action.CategoryUpdateTask;
import app.category.CategoryItemView;
import cells.CellFactory;
import app.context.ServiceRedirectContext;
import database.DatabaseProvider;
import app.zalnetor.ActionReceiver;
import app.zalnetor.AlertClickListener;
import app.zalnetor.DialogDismissListener;
import dialogs.DialogHelper;
import app.drm.CryptoUtils;
import app.drm.DrmClient;
import epub.reader.ui.MemoDismissListener;
import app.storage.SyncDatabase;
import store.ui.EntranceLoader;
import store.ui.FavoriteAdapter;
import store.ui.StoreDrawerListener;
import store.ui.StoreDrawerToggle;
import store.ui.StoreItemClickListener;
import store.ui.StoreItemLongClickListener;
import store.ui.StoreListController;
import store.ui.StoreToolbarClickListener;
import app.login.DownloadTask;
import app.login.LoginTask;
import app.login.SearchTask;
import util.StringUtils;
import tw.com.jaltetix.r00.store.StoreDrawerLayout;
import tw.com.jaltetix.r00.storeassetract.NavigationToolBar;
import tw.com.jaltetix.r00.storeassetract.NeedLoginView;
import tw.com.jaltetix.r00.storeassetract.NpaStaggeredGridLayoutManager;
import tw.com.jaltetix.r00.storeassetract.QRCodeScanActivity;
import tw.com.jaltetix.r00.storeassetract.R;
import tw.com.jaltetix.r00.storeassetract.SearchBar;
import tw.com.jaltetix.r00.storeassetract.StoreAssetRectRecyclerView;
import tw.com.jaltetix.r00.storeassetract.category.CategoryList;
import tw.com.jaltetix.storeassetract.login.StoreLoginDialog;
import tw.edu.fenveza.reader.NlpiApplication;
import app.ui.DrawableCache;
import app.ui.HeightAnimation;
import app.ui.ImageRecycler;
import util.IoUtils;

public abstract class StoreActivity extends Activity implements LoaderManager.LoaderCallbacks {
    /**
     * Request codes: 101 selects the permission-result branch that finishes startup, 102 marks the
     * QR scan activity result, and 103 marks the camera permission result that retries the scan.
     */
    private static final int REQUEST_PERMISSIONS = 101;
    private static final int REQUEST_CODE_SCAN = 102;
    private static final int REQUEST_CAMERA_PERMISSION = 103;
    /**
     * Name of the SharedPreferences file that holds the one-time flags whose keys follow
     * (REQUEST_PERMISSION, CHANGE_TOPIC, LOGIN_LIBRARY_SUCCESS).
     */
    private static final String FIRST_TIME = "FIRST_TIME";
    /**
     * Set true once storage permission is granted below API 33. While it is true,
     * checkAndRequestPermissions skips the explanation dialog. A denied request in
     * onRequestPermissionsResult sets it back to false.
     */
    private static final String REQUEST_PERMISSION = "REQUEST_PERMISSION";
    /**
     * Marks that the push-topic re-subscription in onCreate has run, so it runs only on the first
     * launch that has permissions.
     */
    private static final String CHANGE_TOPIC = "CHANGE_TOPIC";
    private static final String DELETE_DEVICE_FRAGMENT = "DELETE_DEVICE_FRAGMENT";
    /**
     * Tag that showMarqueeFragment uses to find and remove an earlier announcement web dialog
     * before it adds a new one.
     */
    protected static final String VIEW_BORROW_MARQUEE_FRAGMENT = "Borrow_Marquee_Fragment";
    /**
     * Tag for the login dialog in onClickLoginBtn, so that only one instance stays attached.
     */
    private static final String STORE_MENU_FRAGMENT = "STORE_MENU_FRAGMENT";
    /**
     * Set the first time the current library is found logged in, so the tooltip in
     * updateLibraryCardButton appears only once.
     */
    private static final String LOGIN_LIBRARY_SUCCESS = "LOGIN_LIBRARY_SUCCESS";

    public int gridPaddingTop;
    public int gridPaddingBottom;
    public SyncDatabase libraryDao;
    /**
     * Action values compared with the deep-link action in openIntentLibrary. actionOpenLibrary
     * must be non-null whenever a vendor code was parsed, because equals is called on it, and
     * actionOpenBook must be non-null when the action differs.
     */
    public String actionOpenLibrary;
    public String actionOpenBook;
    public String referral;
    public String vendorCode;
    public String action;
    public String uuid;
    public String type;
    public String key;
    public String para;
    public String blankParam;
    public String tagParam;
    /**
     * Marks a tag query parameter as encrypted login data. Both parseIntentData and
     * openIntentLibrary require the tag to start with it, so it must be non-null whenever a tag is
     * present.
     */
    public String tagPrefix;
    /**
     * True while the no-network or login-required overlay is on screen. showNoNetwork and
     * showLoginPanel keep it in step.
     */
    public boolean needLoginShown;
    public NeedLoginView needLoginView;
    /**
     * Filled from the result extras of an asset screen in onActivityResult. hasActivityResult is
     * set true at the same time to mark them as fresh.
     */
    public boolean isStopped;
    public int currentPosition;
    public boolean hasActivityResult;
    public EntranceLoader assetLoader;
    /**
     * Null until loader 2 first finishes. applyCurrentLibrary uses it to choose between initLoader
     * and restartLoader.
     */
    public MarqueeLoader marqueeLoader;
    /**
     * Holds the result of checkAndRequestPermissions and is later set true by
     * onRequestPermissionsResult. onResume refreshes data only while it is true.
     */
    public boolean permissionsGranted;
    public RequestManager glideManager;
    /**
     * Records in onPause whether the top video menu was playing, so that onResume can click play
     * again.
     */
    public boolean wasVideoPlaying;
    public DrawableCache imageManager;
    public View rootView;
    public boolean destroyed;
    public StoreDrawerLayout drawerLayout;
    public WebViewDialogFragment borrowMarqueeFragment;
    public RelativeLayout storeListLayout;
    public LoginTask loginTask;
    public StoreDrawerToggle drawerToggle;
    public String loginAccount;
    public String loginPassword;
    public StoreListController storeListController;
    public DialogHelper dialogHelper;
    public NavigationToolBar navigationToolBar;
    public StoreAssetRectRecyclerView assetRecyclerView;
    public FirebaseCrashlytics crashlytics;
    public SwipeRefreshLayout swipeRefreshLayout;
    public StoreSessionHelper sessionHelper;
    public CellFactory cellFactory;
    public ImageButton filterButton;
    /**
     * Built by initAdapter for the current library type. updateLayoutParams rebinds it with the
     * current grid gap.
     */
    public AssetMenuBaseAdapter assetAdapter;
    public String searchQuery;
    public AssetMeta assetMeta;
    /**
     * initAdapter copies this listener, secondaryClickListener and batchCheckListener into the
     * adapter, so they must be assigned before initViews runs or the adapter receives nulls.
     * openIntentLibrary also calls onClick(null) on this listener directly.
     */
    public AssetDownloadClickListener primaryClickListener;
    public ProgressBar loadingBar;
    public BatchCheckListener batchCheckListener;
    /**
     * Preference key under which ImageRecycler stores the current search keyword. Searches, the
     * search bar and deep links all read and write it.
     */
    public String searchKeywordKey;
    public AssetDownloadClickListener secondaryClickListener;
    public SearchBar searchBar;
    /**
     * Request code that onActivityResult matches for results returned from an asset screen.
     */
    public int assetRequestCode;
    public RelativeLayout menuContainer;
    public AssetMenuManager menuViewController;
    public SlideMenuManager videoMenuController;
    public ProgressBar menuLoadingBar;
    public StoreListDialog swipeBackHelper;
    /**
     * The spacing decoration currently attached. It is kept so that updateLayoutParams can remove
     * it before adding a new one.
     */
    public GridSpacingDecoration itemDecoration;
    /**
     * Set by calculateLayoutSizes. coverWidth receives the column count and is used as the grid's
     * span count. gridGap and the two item heights come from a single spacing unit. columnCount
     * receives a per-column pixel width minus the gap.
     */
    public int coverWidth;
    public int gridGap;
    public int itemHeightSmall;
    public int itemHeightLarge;
    public int columnCount;
    public String searchText;
    public int pageSize;
    public String categoryCode;
    public String sortField;
    public String filterText;
    public boolean isLoading;
    public boolean hasMore;
    public int currentPage;
    public boolean isSearching;
    public boolean isEditing;
    public boolean isRefreshing;
    public String selectedAssetId;
    public SyncPopup categoryUpdater;
    public ActionReceiver scanTask;

    /**
     * Builds the TapTarget style for the first-login hint: a cancelable, dimmed overlay around the
     * anchor with white sans-serif title and description text and a tinted, transparent target.
     * The caller passes the result to TapTargetView.showFor.
     */
    public static TapTarget createTooltip(View anchor, String text) {
        int white = R.color.white;
        return TapTarget.forView(anchor, text)
                .outerCircleColor(R.color.category_magazine_color)
                .targetCircleColor(R.color.category_book_color)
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
     * Resolves the library the screen shows. When a default is set, the registry entry with the
     * same drmKey is returned, because that instance carries the contentInfo that login checks
     * rely on. If the registry has no such entry, the LibraryState object itself is returned. With
     * no default set, the result is null.
     */
    public static DrmContent getCurrentLibrary() {
        DrmContent library = null;
        if (LibraryState.defaultLibrary != null) {
            library = EntranceRegistry.getInstance().findById(LibraryState.defaultLibrary.drmKey);
        }
        if (library == null) {
            library = LibraryState.defaultLibrary;
        }
        return library;
    }

    /**
     * Reloads the registry, then reports whether any registered entry has the same drmKey. The
     * rest of the activity uses this as its "logged in to this library" test. The argument must be
     * non-null. Example: with entries keyed A and B, a library keyed B gives true and one keyed C
     * gives false.
     */
    public static boolean isInFavorites(DrmContent drmContent) {
        EntranceRegistry registry = EntranceRegistry.getInstance();
        registry.loadEntrances();
        ArrayList entries = registry.entries;
        int size = entries.size();
        for (int index = 0; index < size; ++index) {
            if (((DrmContent) entries.get(index)).drmKey.equals(drmContent.drmKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the spinner over the asset menu. menuLoadingBar stays null until initViews, so the
     * call does nothing before then.
     */
    public final void showMenuLoading() {
        if (this.menuLoadingBar != null) {
            this.menuLoadingBar.setVisibility(View.VISIBLE);
            this.menuLoadingBar.bringToFront();
        }
    }

    /**
     * Both branches disable pull-to-refresh. Showing the panel first releases the login images and
     * hides the login section, so only the no-signal section is visible on top. Hiding is left to
     * NeedLoginView.hideLoginViews.
     */
    public final void showNoNetwork(boolean show) {
        if (show) {
            this.needLoginShown = true;
            NeedLoginView view = this.needLoginView;
            ImageRecycler.releaseImage(view.loginImage);
            ImageRecycler.releaseImage((ImageView) view.findViewById(R.id.img));
            view.findViewById(R.id.needLoginRL).setVisibility(View.GONE);
            view.noNetworkImage.setImageResource(R.drawable.nosignal_image);
            view.findViewById(R.id.noNetworkRL).setVisibility(View.VISIBLE);
            view.findViewById(R.id.noNetworkRL).bringToFront();
            this.needLoginView.setVisibility(View.VISIBLE);
            this.needLoginView.bringToFront();
            this.disableSwipeRefresh();
        } else {
            this.needLoginShown = false;
            this.needLoginView.hideLoginViews();
            this.disableSwipeRefresh();
        }
    }

    /**
     * Loads the store front for the current library through a ReserveTask. The StoreUiTask
     * listener registered on it receives the result and updates this activity. The loading bar is
     * shown first, and the library may be null when no default is set.
     */
    public final void fetchStoreInfo() {
        this.showLoading();
        ImageRecycler.scopeValue = ImageRecycler.getString(this, "SCOPE_VALUE");
        DrmContent library = getCurrentLibrary();
        // The saved scope string is also cached in ImageRecycler.scopeValue. An empty value falls
        // back to scope 2; any other value is parsed, so "5" gives scope=5 in the query, and a
        // non-numeric value throws NumberFormatException.
        int scope = ImageRecycler.scopeValue.equals("") ? 2 : Integer.parseInt(ImageRecycler.scopeValue);
        ReserveTask localTask = new ReserveTask(1);
        localTask.mContextRef = "";
        localTask.mSendRequest = library;
        // Requests one item sorted by rank with large covers from offset 0 and the listed fields,
        // so with scope 2 the query ends in "&limit=1&scope=2".
        localTask.mContextRef = new StringBuffer("fields=title,publishDate,issue,trial,formats&offset=0&sort=rank&coverSize=l&limit=1&scope=").append(scope).toString();
        ArrayList listeners = new ArrayList();
        localTask.mListenerList = listeners;
        listeners.add(new StoreUiTask(localTask, this));
        localTask.execute();
    }

    /**
     * Searches the category that has focus in the toolbar. If no category has focus, it returns
     * before showing the spinner. The query combines the category's query string, the saved
     * keyword and getSearchQuery. CategoryUpdateTask gets the item and the refresh flag, with
     * false where loadAllCategories passes true.
     */
    public final void loadCategoryAssets(boolean refresh) {
        String query = this.getSearchQuery();
        CategoryItemView item = this.navigationToolBar.getCurrentFocusCategoryItem();
        if (item == null) {
            return;
        }
        this.showLoading();

        String keyword = ImageRecycler.getString(this, this.searchKeywordKey);
        SearchTask task = new SearchTask(getCurrentLibrary(), 0, LibraryState.libraryId,
                item.getPostCategory().getQueryStr(), keyword, query);
        CategoryUpdateTask callback = new CategoryUpdateTask(task, this, item, false, refresh);
        task.listeners.add(callback);
        task.execute();
    }

    /**
     * Opens the QR scanner (result code 102) when camera access is granted. Otherwise it requests
     * the permission with code 103, and onRequestPermissionsResult calls this method again once
     * access is granted.
     */
    public final void onSearchBarButtonClick() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, QRCodeScanActivity.class);
            this.startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Shows the library card button and marks it selected while the library is logged in. On the
     * first logged-in visit, LOGIN_LIBRARY_SUCCESS is saved before the tooltip appears, so the
     * tooltip never repeats even if it is dismissed.
     */
    public final void updateLibraryCardButton() {
        this.navigationToolBar.findViewById(R.id.libraryCardBtn).setVisibility(View.VISIBLE);
        this.navigationToolBar.findViewById(R.id.libraryCardBtn).setSelected(isInFavorites(getCurrentLibrary()));

        if (isInFavorites(getCurrentLibrary())) {
            SharedPreferences preferences = this.getSharedPreferences(FIRST_TIME, MODE_PRIVATE);
            boolean loginSuccess = preferences.getBoolean(LOGIN_LIBRARY_SUCCESS, false);
            if (!loginSuccess) {
                preferences.edit().putBoolean(LOGIN_LIBRARY_SUCCESS, true).apply();
                TapTargetView.showFor(this,
                        createTooltip(this.navigationToolBar.getBoxButton(), this.getString(R.string.hint_login_success_title)),
                        new ScrollTouchListener(this, 1));
            }
        }
    }

    /**
     * Adds a permission that is not granted to deniedPermissions. Returns false only when the
     * permission is missing and Android reports no rationale to show, as on a first request or
     * after "don't ask again". A granted permission, or a missing one with a rationale, returns
     * true.
     */
    public final boolean checkPermission(String permission, ArrayList deniedPermissions) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 在 Activity 附加基础上下文时被调用
     *
     * @param newBase 基础上下文对象
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context in ServiceRedirectContext before super attaches it, so later
        // context calls made by this activity go through that wrapper.
        ServiceRedirectContext serviceRedirectContext = new ServiceRedirectContext(newBase, 0);
        // 调用父类方法处理上下文
        super.attachBaseContext(serviceRedirectContext);
    }

    /**
     * 检查并请求应用必要的系统权限
     * 根据Android系统版本动态申请不同权限，包括通知、位置、存储等权限
     *
     * @return 返回布尔值，表示权限检查结果
     * - true: 表示所有必要权限已获得或已处理
     * - false: 表示缺少关键权限且需要进一步处理或等待权限回调
     */
    public final boolean checkAndRequestPermissions() {
        ArrayList<String> incompleteFlags = new ArrayList<>();
        ArrayList<String> failedPermissions = new ArrayList<>();
        SharedPreferences preferences = this.getSharedPreferences(FIRST_TIME, MODE_PRIVATE);
        // On API 33+ only the notification permission is checked, and its result matters only
        // through the denied list. Below API 33 storage is checked, and REQUEST_PERMISSION is
        // saved as true once storage is granted, which suppresses the explanation dialog from then
        // on.
        if (Build.VERSION.SDK_INT >= 33) {
            this.checkPermission(Manifest.permission.POST_NOTIFICATIONS, failedPermissions);
        } else {
            if (!this.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, failedPermissions)) {
                incompleteFlags.add("");
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                preferences.edit().putBoolean(REQUEST_PERMISSION, true).commit();
            }
        }
        // Fine location is checked only when the coarse check returns false, so both can end up in
        // the denied list.
        if (!this.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, failedPermissions)) {
            if (!this.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, failedPermissions)) {
                incompleteFlags.add("");
            }
        }
        // The dialog appears only while REQUEST_PERMISSION is false, and its confirm listener
        // receives the denied list. Returning false makes onCreate skip initViews, and that work
        // then runs from onRequestPermissionsResult for code 101. Example: a first run on API 30
        // with nothing granted lists storage, coarse and fine, then returns false.
        if (failedPermissions.size() > 0 && !preferences.getBoolean(REQUEST_PERMISSION, false)) {
            if (!this.isFinishing()) {
                new AlertDialog.Builder(this)
                        .setMessage(this.getString(R.string.check_permission_explain, this.getString(R.string.app_name)))
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_confirm, new AlertClickListener(this, failedPermissions, 8))
                        .show();
            }

            return false;
        }

        return true;
    }

    /**
     * Logs into a library with the account and password parsed from the deep link. The task is
     * kept in loginTask, and its listener uses mode 0, unlike mode 2 for the trial login in
     * initViews.
     */
    public final void loginToLibrary(DrmContent library) {
        LoginTask task = this.loginTask = new LoginTask(library, this.loginAccount, this.loginPassword);
        app.store.action.LoginTask callback = new app.store.action.LoginTask(this, 0);
        task.listeners.add(callback);
        this.loginTask.execute();
    }

    /**
     * Runs DownloadTask and starts the library-list loader (id 1) unless that loader is already
     * started, so repeated resumes do not stack loads. The pending flag is raised only when a new
     * load starts, and results arrive in onLoadFinished.
     */
    public final void refreshData() {
        DownloadTask downloadTask = new DownloadTask(this);
        StoreUiTask uiTask = new StoreUiTask(this, downloadTask, 0);
        downloadTask.listeners.add(uiTask);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (this.assetLoader == null || !this.assetLoader.isStarted()) {
            LibraryState.pendingFlag = true;
            this.assetLoader = (EntranceLoader) this.getLoaderManager().initLoader(1, null, this);
            this.assetLoader.forceLoad();
        }
    }

    /**
     * Derives the grid metrics from the screen width and the minimum cover width for the library
     * type. Example: a 1080 px screen and a 300 px minimum give 3 columns. Then unit = 1080 /
     * (3·14 + 2 + 4) = 22.5, gridGap = 315, itemHeightSmall = 22, itemHeightLarge = 45, and
     * columnCount = 1080 / 3 − 315 = 45.
     */
    public final void calculateLayoutSizes() {
        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        float coverMiniWidth;
        if ("book".equals(LibraryState.libraryId)) {
            coverMiniWidth = this.getResources().getDimension(R.dimen.store_book_cover_mini_width);
        } else if ("magazine".equals(LibraryState.libraryId)) {
            coverMiniWidth = this.getResources().getDimension(R.dimen.store_magazine_cover_mini_width);
        } else {
            coverMiniWidth = this.getResources().getDimension(R.dimen.store_video_cover_mini_width);
        }

        // Integer division truncates, so a 1000 px screen with a 300 px minimum also gives 3
        // columns.
        int columns = widthPixels / (int) coverMiniWidth;
        this.coverWidth = columns;
        // The divisor counts 14 units per column, one unit per inner gap (columns − 1) and 4 extra
        // units. The double result is truncated only when each field is assigned.
        double unit = widthPixels * 1.0d / (int) (columns * 14.0d + (columns - 1) + 4.0d);
        this.gridGap = (int) (14.0d * unit);
        this.itemHeightSmall = (int) unit;
        this.itemHeightLarge = (int) (unit * 2.0d);
        this.columnCount = widthPixels / columns - this.gridGap;
    }

    /**
     * Closes the asset menu drawer first. BuyBookTask starts only when the registry entry for the
     * library has contentInfo. In that case a null asset id does nothing and the method returns.
     * Any other library gets a dialog asking the user to log in, naming library.token.
     */
    public final void openAsset(AssetMeta meta, DrmContent library) {
        DrawerLayout drawer = this.drawerLayout;
        if (drawer != null && drawer.isDrawerOpen(this.menuContainer)) {
            this.drawerLayout.closeDrawer(this.menuContainer);
        }

        DrmContent registered = EntranceRegistry.getInstance().findById(library.drmKey);
        if (registered != null && registered.contentInfo != null) {
            String assetId = meta.getId();
            if (assetId != null) {
                BuyBookTask task = new BuyBookTask(registered, this.referral, assetId);
                StoreUiTask callback = new StoreUiTask(task, this);
                task.listeners.add(callback);
                task.execute();
            }
            return;
        }

        if (!this.isFinishing()) {
            new AlertDialog.Builder(this).setTitle(R.string.common_message)
                    .setMessage(this.getString(R.string.common_login_first, library.token))
                    .setPositiveButton(R.string.common_confirm, null).show();
        }
    }

    /**
     * Works like loadCategoryAssets but always uses the toolbar's all-category item and passes
     * true for both CategoryUpdateTask flags. It expects that item to exist and always shows the
     * loading bar.
     */
    public final void loadAllCategories() {
        this.showLoading();
        String query = this.getSearchQuery();
        CategoryItemView allCategoryItem = this.navigationToolBar.getAllCategoryItem();
        String keyword = ImageRecycler.getString(this, this.searchKeywordKey);
        SearchTask task = new SearchTask(getCurrentLibrary(), 0, LibraryState.libraryId, allCategoryItem.getPostCategory().getQueryStr(), keyword, query);
        CategoryUpdateTask callback = new CategoryUpdateTask(task, this, allCategoryItem, true, true);
        task.listeners.add(callback);
        task.execute();
    }

    public final void disableSwipeRefresh() {
        this.swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Returns the filter text only while the filter button is not GONE; a hidden button gives "".
     * filterButton is assigned at the end of initViews, so this method must not run earlier.
     */
    public final String getSearchQuery() {
        String result = this.searchQuery;
        if (this.filterButton.getVisibility() == View.GONE) {
            result = "";
        }

        return result;
    }

    /**
     * Reads deep-link data. The first path segment is the vendor code. Query parameters are read
     * only when there are two or three segments, with the last segment taken as authority.
     * Example: path /V1/X sets vendorCode V1 and reads action, key, uuid and the rest; /V1 alone
     * sets only vendorCode. Fields from earlier intents are overwritten only when the new intent
     * supplies them.
     */
    public final void parseIntentData() {
        if (getIntent().getData() != null) {
            int size = getIntent().getData().getPathSegments().size();
            String decrypted = null;
            String authority;
            if (size == 1) {
                this.vendorCode = getIntent().getData().getPathSegments().get(0);
                authority = null;
            } else if (size == 2) {
                this.vendorCode = getIntent().getData().getPathSegments().get(0);
                authority = getIntent().getData().getPathSegments().get(1);
            } else if (size == 3) {
                this.vendorCode = getIntent().getData().getPathSegments().get(0);
                String middleSegment = getIntent().getData().getPathSegments().get(1);
                authority = getIntent().getData().getPathSegments().get(2);
            } else {
                authority = null;
            }

            if (authority != null) {
                this.action = getIntent().getData().getQueryParameter("action");
                this.key = getIntent().getData().getQueryParameter("key");
                this.uuid = getIntent().getData().getQueryParameter("uuid");
                this.type = getIntent().getData().getQueryParameter("type");
                this.referral = getIntent().getData().getQueryParameter("referral");
                this.para = getIntent().getData().getQueryParameter("para");
                this.blankParam = getIntent().getData().getQueryParameter("");
                this.tagParam = getIntent().getData().getQueryParameter("tag");
                // A tag that starts with tagPrefix carries encrypted login data. All occurrences
                // of the prefix are removed, and the secret for SecretKeySpec comes from e_2.g
                // applied to the trimmed vendor-code bytes. The remainder is decoded by
                // ImageRecycler.decode and decrypted with AES/CBC (mode 2 is DECRYPT_MODE). Any
                // failure is logged and sets tagParam to null, which turns off the tag branch in
                // openIntentLibrary.
                if (!TextUtils.isEmpty(this.tagParam) && this.tagParam.startsWith(this.tagPrefix)) {
                    String encrypted = this.tagParam.replace(this.tagPrefix, "");
                    String secret = com.bumptech.glide.e_2.g(this.vendorCode.trim().getBytes());
                    try {
                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        SecretKeySpec keySpec = new SecretKeySpec(secret.getBytes(), "AES");
                        byte[] iv = new byte[16];
                        cipher.init(2, keySpec, new IvParameterSpec(iv));
                        byte[] plain = cipher.doFinal(ImageRecycler.decode(encrypted));
                        decrypted = new String(plain, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.tagParam = null;
                    }

                    // The plaintext is split into "&"-separated name=value pairs, and only account
                    // and password are kept. Pairs without "=" or with other names are ignored,
                    // and a value is cut at its next "=". Example: "account=a1&x=9&password=p2=q"
                    // sets loginAccount to a1 and loginPassword to p2.
                    if (!TextUtils.isEmpty(decrypted)) {
                        String[] pairs = decrypted.split("&");
                        for (String pair : pairs) {
                            List<String> parts = Arrays.asList(pair.split("="));
                            if (parts.size() > 1 && "account".equals(parts.get(0))) {
                                this.loginAccount = parts.get(1);
                            }

                            if (parts.size() > 1 && "password".equals(parts.get(0))) {
                                this.loginPassword = parts.get(1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the screen and its local data. It must run before initNavigation, parseIntentData and
     * openIntentLibrary, which use the controller, toolbar and DAOs created here. It also seeds
     * the free-edition entrance, removes it from the registry and makes sure the trial user is
     * registered.
     */
    public final void initViews() {
        // GeneralTask runs only while LibraryState.resetFlag is false.
        if (!LibraryState.resetFlag) {
            GeneralTask task = new GeneralTask(this);
            ResetFlagCallback callback = new ResetFlagCallback();
            task.listeners.add(callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        AppConfig.setLanguage(this.getString(R.string.language));
        DrmContent freeEntrance = null;
        Cursor cursor = null;
        this.rootView = View.inflate(this, R.layout.activity_main, null);
        this.setContentView(this.rootView);
        NlpiApplication application = (NlpiApplication) this.getApplication();
        // Location updates start only when both coarse and fine location are granted. The network
        // provider is preferred and GPS is used only when network is absent. Updates use the
        // application's interval and a 10 m minimum distance and are delivered to the application
        // object.
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            application.locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
            boolean hasNetworkProvider = application.locationManager.getAllProviders().contains("network");
            int interval = application.locationInterval;
            if (hasNetworkProvider) {
                application.locationManager.requestLocationUpdates("network", interval, 10.0F, application);
            } else if (application.locationManager.getAllProviders().contains("gps")) {
                application.locationManager.requestLocationUpdates("gps", interval, 10.0F, application);
            }
        }

        this.cellFactory = new CellFactory(7);
        this.imageManager = new DrawableCache(this);
        // Pull-to-refresh is disabled from the start, and every overlay change disables it again.
        this.swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
        this.disableSwipeRefresh();
        this.swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
        this.needLoginView = (NeedLoginView) this.findViewById(R.id.needLoginView);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.loadingPb);
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
        this.navigationToolBar = (NavigationToolBar) this.findViewById(R.id.navigationBar);
        this.navigationToolBar.setImageManager(this.imageManager);
        RelativeLayout contentView = (RelativeLayout) this.findViewById(R.id.content_view);
        this.searchBar = (SearchBar) this.findViewById(R.id.searchBar);
        this.searchBar.setActivity(this);
        this.drawerLayout = (StoreDrawerLayout) this.findViewById(R.id.drawer);
        this.drawerLayout.setHorizontalId(R.id.store_type_layout);
        this.drawerToggle = new StoreDrawerToggle(this, this.drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.drawerToggle.contentLayout = contentView;
        this.drawerToggle.syncState();
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        this.drawerLayout.setDrawerLockMode(StoreDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.drawerLayout.addDrawerListener(new LibraryDrawerListener(this));

        // Wires the favourite-library drawer. StoreListController receives its views, the toolbar
        // and item listeners (each built with its own mode number), two DAOs and the first list of
        // entrances, and is then stored in storeListController.
        RelativeLayout listLayout = (RelativeLayout) this.findViewById(R.id.store_list_layout);
        this.storeListLayout = listLayout;
        StoreDrawerLayout drawer = this.drawerLayout;
        StoreListController controller = new StoreListController();
        controller.editMode = false;
        controller.context = this;
        controller.drawerPanel = listLayout;
        controller.drawer = drawer;
        drawer.addDrawerListener(new StoreDrawerListener(controller, this));
        controller.bottomBar = (RelativeLayout) listLayout.findViewById(R.id.storeTitleRL);
        controller.bottomBar.setElevation(5.0F);
        controller.headerText = (TextView) listLayout.findViewById(R.id.store_title_tv);
        controller.actionButton = (Button) listLayout.findViewById(R.id.editLibraryBtn);
        controller.actionButton.setOnClickListener(new StoreToolbarClickListener(controller, 0));
        controller.editButton = (ImageButton) listLayout.findViewById(R.id.deleteLibraryBtn);
        controller.editButton.setOnClickListener(new StoreToolbarClickListener(controller, 1));
        controller.listView = (ListView) listLayout.findViewById(R.id.store_favorite_view);
        FavoriteAdapter favoriteAdapter = controller.adapter = new FavoriteAdapter(this);
        controller.listView.setAdapter(favoriteAdapter);
        controller.listView.setOnItemClickListener(new StoreItemClickListener(controller, 0));
        controller.listView.setOnItemLongClickListener(new StoreItemLongClickListener(controller));
        controller.editArea = (RelativeLayout) listLayout.findViewById(R.id.addStoreRL);
        controller.editArea.setOnClickListener(new StoreToolbarClickListener(controller, 2));
        // Gives the add area the theme's selectable-item background. The TypedArray is recycled
        // right after the resource id is read.
        TypedArray array = this.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int resourceId = array.getResourceId(0, 0);
        controller.editArea.setBackgroundResource(resourceId);
        array.recycle();
        TextView addStoreText = (TextView) listLayout.findViewById(R.id.addStoreTV);
        addStoreText.setOnClickListener(new StoreToolbarClickListener(controller, 3));
        controller.storeDao = new SyncDatabase(11);
        controller.entranceDao = new SyncDatabase(9);
        // Area and MultiEntrance are created if missing before queryEntrances fills the adapter.
        // openIntentLibrary later joins MultiEntrance.
        DatabaseProvider.getDatabase()
                .execSQL("create table if not exists Area(cid varchar(20),codeName varchar(20),sort INTEGER,primary key(cid));");
        DatabaseProvider.getDatabase()
                .execSQL("create table if not exists MultiEntrance(vendor varchar(200) not null,language varchar(30) not null,multiHelp varchar(200), multiDescription varchar(200),primary key(vendor, language));");
        ArrayList favorites = controller.queryEntrances();
        controller.adapter.updateItems(favorites);
        controller.adapter.notifyDataSetChanged();
        this.storeListController = controller;

        this.menuContainer = (RelativeLayout) this.findViewById(R.id.menuContainer);
        this.menuLoadingBar = (ProgressBar) this.findViewById(R.id.menuLoading);
        this.assetRecyclerView = (StoreAssetRectRecyclerView) this.findViewById(R.id.assetRecyclerView);
        this.assetRecyclerView.setNavigationToolBar(this.navigationToolBar);
        // initAdapter reads the click listeners and glideManager at this point, so they must
        // already be set. onCreate assigns glideManager before calling initViews.
        this.initAdapter();
        this.libraryDao = new SyncDatabase(9);
        // Seeds an Entrance row for the free edition the first time the DAO cannot find one; every
        // value is fixed.
        if (this.libraryDao.findEntrance(AppConfig.freeEdition) == null) {
            SyncDatabase entranceDao = new SyncDatabase(9);
            DrmContent entrance = new DrmContent();
            entrance.setVendor(AppConfig.freeEdition);
            entrance.contentId = com.bumptech.glide.e_2.c(5, "");
            entrance.seed = "";
            entrance.token = com.bumptech.glide.e_2.c(2301, "");
            entrance.licenseUrl = com.bumptech.glide.e_2.c(4, "");
            entrance.deviceId = com.bumptech.glide.e_2.c(20, "");
            entrance.sessionId = com.bumptech.glide.e_2.c(120, ">6(6");
            entrance.userKey = "3";
            entrance.accountId = com.bumptech.glide.e_2.c(5, "<?>1");
            entrance.bookTitle = "0";
            entrance.bookAuthor = "0";
            entrance.publisherName = "6";
            entrance.isbnCode = "1";
            entrance.coverUrl = "0";
            entrance.expireDate = "";
            entrance.loginRequired = com.bumptech.glide.e_2.c(-2, "");
            entrance.contentCode = com.bumptech.glide.e_2.c(837, "");
            entrance.retryCount = 3;
            entrance.status = com.bumptech.glide.e_2.c(6, "");
            entrance.copyright = com.bumptech.glide.e_2.c(-62, " ,+.");
            entrance.rightsInfo = "3";
            entranceDao.insertEntrance(entrance);
        }

        // The free edition is removed from the registry each time the views are built.
        DrmContent registeredFree = EntranceRegistry.getInstance().findById(AppConfig.freeEdition);
        if (registeredFree != null) {
            EntranceRegistry.getInstance().unregister(registeredFree);
        }

        SQLiteDatabase database = DatabaseProvider.getDatabase();
        // Creates the Entrance schema if absent, then loads the free-edition row. freeEntrance
        // stays null when no row matches.
        database.execSQL("create table if not exists Entrance(vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50),sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),ralrelixType varchar(200),  disable varchar(10) default '0', loginAPI varchar(200), loginRequire varchar(50) default '0',serviceEndpoint varchar(200), assetType varchar(50), serviceVersion varchar(200),colibs varchar(300), areaStr varchar(200), isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");
        String freeVendor = AppConfig.freeEdition;
        try {
            cursor = database.query("Entrance", null, "vendor=?", new String[]{freeVendor}, null, null, null);
            if (cursor.moveToFirst()) {
                freeEntrance = SyncDatabase.entranceFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor is closed and SQLite memory released even when the query throws.
            SQLiteDatabase.releaseMemory();
        }

        // With a stored trial user, the registry is scanned for an entry that already pairs the
        // free edition with the trial account. Only when none is found is the free entrance
        // registered, the user marked logged in and saved. Without a stored user, a trial
        // LoginTask runs on the thread pool with listener mode 2.
        SyncDatabase userDao = new SyncDatabase(21);
        UserInfo trialUser = userDao.findUser(AppConfig.trialEdition, AppConfig.freeEdition);
        if (trialUser != null) {
            EntranceRegistry registry = EntranceRegistry.getInstance();
            registry.loadEntrances();
            ArrayList entries = registry.entries;
            int index = 0;
            while (true) {
                if (index >= entries.size()) {
                    EntranceRegistry.getInstance().register(freeEntrance, trialUser);
                    trialUser.loggedIn = true;
                    userDao.updateUser(trialUser);
                    break;
                }
                DrmContent entry = (DrmContent) entries.get(index);
                if (AppConfig.freeEdition.equals(entry.drmKey)
                        && AppConfig.trialEdition.equals(entry.contentInfo.account)) {
                    break;
                }
                index++;
            }
        } else {
            LoginTask trialLogin = new LoginTask(freeEntrance, AppConfig.trialEdition, AppConfig.sharedKey);
            app.store.action.LoginTask callback = new app.store.action.LoginTask(this, 2);
            trialLogin.listeners.add(callback);
            trialLogin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The book-style and video menus share the menu container, the drawer and the Glide
        // manager. The drawer toggle is given both.
        this.menuViewController = new AssetMenuManager(this, this.menuContainer, this.drawerLayout, this.glideManager);
        this.videoMenuController = new SlideMenuManager(this, this.menuContainer, this.drawerLayout, this.glideManager);
        this.drawerToggle.shelfGroupHolder = this.menuViewController;
        this.drawerToggle.shelfPanel = this.videoMenuController;
        this.filterButton = (ImageButton) this.findViewById(R.id.filterBtn);
    }

    /**
     * Applies LibraryState.defaultLibrary to the toolbar and content, then starts the announcement
     * loader. The default is first swapped for the adapter's object with the same drmKey, so later
     * code shares the list's instance. Libraries that need login show the login panel; otherwise
     * content loads through one of three paths.
     */
    public final void applyCurrentLibrary() {
        if (LibraryState.defaultLibrary != null) {
            DrmContent library = LibraryState.defaultLibrary;
            List items = this.storeListController.adapter.items;
            int count = items != null ? items.size() : 0;
            for (int index = 0; index < count; index++) {
                DrmContent item = (DrmContent) items.get(index);
                if (library.drmKey.equals(item.drmKey)) {
                    library = item;
                    break;
                }
            }
            LibraryState.defaultLibrary = library;

            this.navigationToolBar.getLibraryNameTV().setText(getCurrentLibrary().token);
            this.navigationToolBar.findViewById(R.id.libraryCardBtn).setContentDescription(this.getString(R.string.store_login_btn_des) + getCurrentLibrary().token);
            // Libraries keyed "cooctp" always show the login panel and hide the card button.
            if ("cooctp".equals(getCurrentLibrary().drmKey)) {
                this.navigationToolBar.findViewById(R.id.libraryCardBtn).setVisibility(View.GONE);
                this.showLoginPanel(true);
            } else {
                this.updateLibraryCardButton();

                // loginRequired must be non-null. A library that needs login but has no registry
                // entry shows the login panel instead of content.
                if (getCurrentLibrary().loginRequired.equals("true") && !isInFavorites(getCurrentLibrary())) {
                    this.showLoginPanel(true);
                } else {
                    this.showLoginPanel(false);
                    // A pending deep-link search (research "true" with a saved keyword) restores
                    // the categories, toggles the search bar and reruns the focused-category
                    // search. Otherwise a non-zero saved category index reloads that category, and
                    // failing that the store front is fetched. research is then reset to "false"
                    // so the search runs once.
                    String research = ImageRecycler.getString(this, "research");
                    String keyword = ImageRecycler.getString(this, this.searchKeywordKey);
                    if ("true".equals(research) && keyword.length() != 0) {
                        this.navigationToolBar.setNewCategoryVOs(LibraryState.categories);
                        ArrayList categoryList = LibraryState.categoryList;
                        if (categoryList != null) {
                            this.navigationToolBar.setPostCategory(categoryList);
                        }

                        this.onSearchBtnClick(null);
                        this.loadCategoryAssets(true);
                    } else {
                        LibraryState.categoryList = null;
                        if (LibraryState.categoryIndex != 0) {
                            this.navigationToolBar.setNewCategoryVOs(LibraryState.categories);
                            this.loadCategoryAssets(true);
                        } else {
                            this.fetchStoreInfo();
                        }
                    }

                    ImageRecycler.putString(this, "research", "false");
                }
            }
        }

        // initLoader would reuse an existing loader built for the previous library. So once a
        // result has arrived (marqueeLoader set), restartLoader creates a new loader for the
        // current library.
        if (this.marqueeLoader == null) {
            this.getLoaderManager().initLoader(2, null, this).forceLoad();
        } else {
            this.getLoaderManager().restartLoader(2, null, this).forceLoad();
        }
    }

    /**
     * Handles results from asset screens and the QR scanner. A result with no data intent is
     * ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle extras = data.getExtras();
            if (requestCode == this.assetRequestCode) {
                this.currentPosition = extras.getInt("currentPosition");
                this.isStopped = extras.getBoolean("isStop");
                this.hasActivityResult = true;
            } else if (requestCode == REQUEST_CODE_SCAN) {
                String webUrl = extras.getString("WebUrl");
                if (webUrl != null) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW");
                    viewIntent.setData(Uri.parse(webUrl));
                    this.startActivity(viewIntent);
                } else if (extras.getString("") != null) {
                    String code = extras.getString("");
                    // A scanned code opens the asset menu with that code. An AssetLoadTask then
                    // fetches it as "book" from the current library, and BookOpenTask handles the
                    // result.
                    this.showMenuLoading();
                    this.drawerToggle.translating = false;
                    this.drawerLayout.openDrawer(this.menuContainer);
                    LibraryState.loadedFlag = true;
                    this.menuViewController.openMenu(null, (int) this.getResources().getDimension(R.dimen.store_menu_width), null, null, code);
                    DrmContent library = LibraryState.getCurrentLibrary();
                    AssetLoadTask assetLoadTask = new AssetLoadTask();
                    assetLoadTask.vendor = library;
                    assetLoadTask.asset = "book";
                    assetLoadTask.request = code;
                    assetLoadTask.listeners = new ArrayList();
                    BookOpenTask bookOpenTask = new BookOpenTask(assetLoadTask, this, code);
                    assetLoadTask.listeners.add(bookOpenTask);
                    assetLoadTask.execute();
                } else {
                    String host = extras.getString("host");
                    extras.getString("");
                    String assetType = extras.getString("type");
                    String assetId = extras.getString("uuid");
                    String assetPara = extras.getString("para");
                    // A host different from the current library's contentId host means the asset
                    // belongs to another library. The favourites are searched first, then the
                    // Entrance table for a homepage containing "/host". If a library is found, a
                    // confirm dialog passes position, library and asset details to
                    // SwitchLibraryListener; position stays -1 for a database match. The same host
                    // opens the menu directly.
                    if (!host.equals(Uri.parse(getCurrentLibrary().contentId).getHost())) {
                        int position = this.storeListController.indexOfHost(host);
                        Cursor cursor = null;
                        String message;
                        DrmContent library;
                        if (position != -1) {
                            library = this.storeListController.adapter.getEntrance(position);
                            if (library == null) {
                                message = null;
                            } else {
                                message = StringUtils.join(new StringBuilder("\u662f\u5426\u8981\u5207\u63db\u81f3 "), library.token, " ?");
                            }
                        } else {
                            SQLiteDatabase database = DatabaseProvider.getDatabase();
                            database.execSQL("create table if not exists Entrance(vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50),sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),ralrelixType varchar(200),  disable varchar(10) default '0', loginAPI varchar(200), loginRequire varchar(50) default '0',serviceEndpoint varchar(200), assetType varchar(50), serviceVersion varchar(200),colibs varchar(300), areaStr varchar(200), isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");
                            try {
                                cursor = database.query("Entrance", null, "homepage like ?",
                                        new String[]{"%/" + host + "%"}, null, null, null);
                                if (cursor.moveToFirst()) {
                                    library = SyncDatabase.entranceFromCursor(cursor);
                                } else {
                                    library = null;
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                SQLiteDatabase.releaseMemory();
                            }
                            if (library == null) {
                                message = null;
                            } else {
                                message = StringUtils.join(new StringBuilder(""), library.token, "");
                            }
                        }

                        if (!this.isFinishing() && library != null) {
                            new AlertDialog.Builder(this).setTitle(R.string.common_message).setMessage(message)
                                    .setPositiveButton(R.string.common_confirm,
                                            new SwitchLibraryListener(this, position, library, host, assetType, assetId, assetPara))
                                    .setNegativeButton(R.string.common_cancel, null).show();
                        }
                    } else {
                        this.openAssetMenu(assetType, assetId, assetPara);
                    }
                }
            }
        }
    }

    /**
     * Removes the free-edition entry from the registry when present.
     */
    public void onAssetRactBtnClick(View view) {
        DrmContent freeEntrance = EntranceRegistry.getInstance().findById(AppConfig.freeEdition);
        if (freeEntrance != null) {
            EntranceRegistry.getInstance().unregister(freeEntrance);
        }
    }

    /**
     * Never calls super, so Back never finishes the activity directly. With neither loadedFlag nor
     * busyFlag set, it closes a visible search bar or asks before exiting. Otherwise it closes
     * whichever of the two drawers is open.
     */
    @Override
    public final void onBackPressed() {
        if (!LibraryState.loadedFlag && !LibraryState.busyFlag) {
            if (this.searchBar != null && this.searchBar.getVisibility() == View.VISIBLE) {
                this.onSearchBtnClick(null);
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.common_message)
                        .setMessage(this.getString(R.string.common_exit_app, this.getString(R.string.app_name)))
                        .setPositiveButton(R.string.common_confirm, new DialogDismissListener(4))
                        .setNegativeButton(R.string.common_cancel, null).show();
            }
            return;
        }

        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(this.menuContainer)) {
            this.drawerLayout.closeDrawer(this.menuContainer);
        }

        if (this.storeListController != null) {
            DrawerLayout controllerDrawer = this.storeListController.drawer;
            if (controllerDrawer != null) {
                RelativeLayout drawerPanel = this.storeListController.drawerPanel;
                if (controllerDrawer.isDrawerOpen(drawerPanel)) {
                    controllerDrawer.closeDrawer(drawerPanel);
                }
            }
        }
    }

    /**
     * 公告关闭按钮点击事件处理方法
     * 用于处理公告关闭按钮的点击事件，同时记录当前图书馆的公告显示状态
     * @param v 触发点击事件的视图，若为null则不会处理图书馆状态记录
     */
    public void onBtnAnnounceCloseClick(View v) {
        if (this.navigationToolBar != null) {
            // 当视图非空时，记录当前图书馆的公告显示状态
            if (v != null) {
                String currentLibraryId = getCurrentLibrary().drmKey;
                if (currentLibraryId != null) {
                    // onLoadFinished keeps the announcement hidden whenever
                    // LibraryState.getCategoryIndex returns 2 for this library. Calls with a null
                    // view only hide the bar and record nothing.
                    LibraryState.categoryIndexMap.put(currentLibraryId, 2);
                }
            }
            // 隐藏公告
            this.navigationToolBar.setShowAnnounce(false);

            // 更新资产RecyclerView的样式
            if (this.assetRecyclerView != null) {
                this.assetRecyclerView.setNavigationToolBar(this.navigationToolBar);
                // updateLayoutParams resets the toolbar margins and rebuilds the grid decoration
                // and layout manager around the new toolbar state.
                this.updateLayoutParams();
            }
        }
    }

    /**
     * 处理登录按钮点击事件，启动登录对话框并配置登录界面
     * @param v 触发登录事件的视图
     */
    public void onClickLoginBtn(final View v) {
        // 检查当前是否选择了有效的库系统
        if (getCurrentLibrary() == null) {
            return;
        }

        // 如果搜索栏可见，则隐藏软键盘并关闭搜索
        if (this.searchBar != null && this.searchBar.getVisibility() == View.VISIBLE) {
            SearchBar bar = this.searchBar;
            bar.clearFocus();
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(bar.getWindowToken(), 0);
            bar.setFocusable(false);
            bar.setFocusableInTouchMode(true);

            String defaultKeyword = ImageRecycler.getString(this, this.searchKeywordKey);
            // The bar is collapsed only when no keyword is saved, so an active search keeps its
            // bar open.
            if (this.searchBar != null && this.searchBar.getVisibility() == View.VISIBLE && defaultKeyword.length() == 0) {
                ImageRecycler.collapseView(this.searchBar);
            }
        }

        // Any earlier login dialog with the same tag is removed in the same transaction, and the
        // transaction is added to the back stack.
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        Fragment fragment = this.getFragmentManager().findFragmentByTag(STORE_MENU_FRAGMENT);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);

        // 创建新的登录对话框并设置参数
        StoreLoginDialog loginDialog = new StoreLoginDialog();
        loginDialog.drawableProvider = this.imageManager;

        // 根据当前库系统类型配置登录选项
        ArrayList libraryList = new ArrayList();
        if (getCurrentLibrary().isbnCode.equals("3")) {
            // 该类型的库系统需按章节列表匹配可登录的图书馆
            List pairs = getCurrentLibrary().chapterList;
            libraryList = new ArrayList();
            ArrayList allLibraries = this.libraryDao.loadEntrances(AppConfig.language);

            // Matches keep chapterList order. A name with no matching entrance is skipped, and the
            // inner break keeps only the first match. Example: pairs [A, C] checked against
            // entrances [A, B] give [A].
            for (int count = 0; count < pairs.size(); ++count) {
                NamePair pair1 = (NamePair) pairs.get(count);
                for (int index = 0; index < allLibraries.size(); ++index) {
                    if (pair1.first.equals(((DrmContent) allLibraries.get(index)).drmKey)) {
                        libraryList.add((DrmContent) allLibraries.get(index));
                        break;
                    }
                }
            }
            loginDialog.loginAccount = getCurrentLibrary();
        } else {
            libraryList.add(getCurrentLibrary());
        }
        loginDialog.stores = libraryList;

        // 设置登录对话框的窗口尺寸
        int dialogWidth = (int) this.getResources().getDimension(R.dimen.store_login_width);
        int dialogHeight = (int) this.getResources().getDimension(R.dimen.store_login_height);
        // When the login dimension resolves to 0, the dialog takes the drawer's full size. The
        // drawer size is also passed separately in either case.
        if (dialogWidth == 0) {
            dialogWidth = this.drawerLayout.getWidth();
            dialogHeight = this.drawerLayout.getHeight();
        }
        int drawerWidth = this.drawerLayout.getWidth();
        int drawerHeight = this.drawerLayout.getHeight();
        loginDialog.tabIndexF = drawerWidth;
        loginDialog.tabCountG = drawerHeight;
        loginDialog.windowWidth = dialogWidth;
        loginDialog.windowHeight = dialogHeight;

        // 添加登录对话框到界面并提交事务
        transaction.add(loginDialog, STORE_MENU_FRAGMENT);
        // While the activity is finishing, the commit is skipped and the dialog is never shown.
        if (!this.isFinishing()) {
            transaction.commit();
        }
    }

    /**
     * 处理用户点击存储列表按钮的事件
     * 设置忙碌状态标志并将点击事件转发到存储列表控制器
     *
     * @param v 被点击的视图对象，即存储列表按钮
     */
    public void onClickStoreListBtn(View v) {
        // Setting busyFlag makes onBackPressed close drawers instead of offering to exit.
        LibraryState.busyFlag = true;
        this.drawerToggle.translating = true;

        // 将点击事件转发给存储列表控制器处理具体的业务逻辑
        this.storeListController.onClickStoreListBtn(v);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen width can change here, so the grid metrics and decoration are rebuilt.
        this.updateLayoutParams();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews creates any DAO.
        AgentDatabase.dbPath = this.getFilesDir().getAbsolutePath();

        if (this.getResources().getBoolean(R.bool.portrait_only)) {
            // 1 is SCREEN_ORIENTATION_PORTRAIT.
            this.setRequestedOrientation(1);
        }

        // Must exist before initViews, which passes it to the adapters and menu managers.
        this.glideManager = Glide.with(this);
        this.permissionsGranted = this.checkAndRequestPermissions();
        // While permissions are missing, startup waits for onRequestPermissionsResult. crashlytics
        // is still obtained below in either case.
        if (this.permissionsGranted) {
            this.initViews();
            this.initNavigation();
            this.parseIntentData();
            this.openIntentLibrary();
            SharedPreferences preferences = this.getSharedPreferences(FIRST_TIME, Context.MODE_PRIVATE);
            // One-time push-topic update, saved before it runs. For each registered library except
            // key "free", two topic names derived from the user id are unsubscribed, and the
            // lowercase hex SHA-256 of the lowercased user id is subscribed.
            if (!preferences.getBoolean(CHANGE_TOPIC, false)) {
                preferences.edit().putBoolean(CHANGE_TOPIC, true).apply();
                EntranceRegistry registry = EntranceRegistry.getInstance();
                registry.loadEntrances();
                ArrayList entries = registry.entries;
                int size = entries.size();
                for (int index = 0; index < size; index++) {
                    DrmContent entry = (DrmContent) entries.get(index);
                    if (entry.drmKey.equals("free")) {
                        continue;
                    }

                    UserInfo info = EntranceRegistry.getInstance().findById(entry.drmKey).contentInfo;
                    if (info != null) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(com.bumptech.glide.e_2.g(info.userId.getBytes()).toLowerCase());
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(DrmClient.toHex(CryptoUtils.sha256(info.userId.toLowerCase())));
                        FirebaseMessaging.getInstance().subscribeToTopic(DrmClient.toHex(CryptoUtils.sha256(info.userId.toLowerCase())).toLowerCase());
                    }
                }
            }
        }

        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // Id 1 loads the library list. Id 2 loads announcements for the library that is current
        // when the loader is created, which is why applyCurrentLibrary restarts it on each switch.
        // Any other id returns null.
        if (id == 1) {
            return new EntranceLoader(this);
        }
        if (id == 2) {
            DrmContent library = getCurrentLibrary();
            MarqueeLoader loader = new MarqueeLoader(this);
            loader.marquees = null;
            loader.request = library;
            return loader;
        }

        return null;
    }

    @Override
    public final void onDestroy() {
        // 标记活动已销毁
        this.destroyed = true;

        // 释放导航工具栏资源
        NavigationToolBar toolBar = this.navigationToolBar;
        try {
            // Drawable callbacks are detached and backgrounds cleared so the drawables stop
            // referencing these views. Any exception is only logged, and cleanup continues below.
            View background = toolBar.bgImg;
            if (background != null) {
                if (background.getBackground() != null) {
                    background.getBackground().setCallback(null);
                }
                background.setBackgroundResource(0);
            }
            ImageRecycler.releaseBackground(toolBar.libraryCardButton);
            ImageRecycler.releaseBackground(toolBar.storeListButton);
            ImageRecycler.releaseBackground(toolBar.searchButton);
            ImageRecycler.releaseBackground(toolBar.zalneTorButton);
            CategoryList categoryList = toolBar.categoryList;
            if (categoryList != null) {
                ViewGroup container = categoryList.categoryContainer;
                int childCount = container.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View childAt = container.getChildAt(index);
                    if (childAt != null) {
                        if (childAt.getBackground() != null) {
                            childAt.getBackground().setCallback(null);
                        }
                        childAt.setBackgroundResource(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 清理资产回收视图的适配器和持有者
        if (this.assetRecyclerView != null && this.assetRecyclerView.getAdapter() instanceof StoreAssetAdapter) {
            // Only a StoreAssetAdapter has its listeners cleared; every adapter is detached below.
            StoreAssetAdapter adapter = (StoreAssetAdapter) this.assetRecyclerView.getAdapter();
            if (adapter.onItemClick != null) {
                adapter.onItemClick = null;
            }

            if (adapter.onActionClick != null) {
                adapter.onActionClick = null;
            }
        }

        if (this.assetRecyclerView != null) {
            this.assetRecyclerView.getRecycledViewPool().clear();
            this.assetRecyclerView.setAdapter(null);
            this.assetRecyclerView.removeAllViews();
        }

        // 释放登录视图资源
        NeedLoginView view = this.needLoginView;
        if (view != null) {
            ImageRecycler.releaseImage(view.noNetworkImage);
            ImageRecycler.releaseImage((ImageView) view.findViewById(R.id.img));
            ImageRecycler.releaseImage(view.loginImage);
            ImageRecycler.releaseBackground(view.findViewById(R.id.needLoginRL));
            ImageRecycler.releaseBackground(view.findViewById(R.id.noNetworkRL));
            view.pendingListener = null;
            view.loginButtonSection.setOnClickListener(null);
        }

        // 清理Glide图片加载资源
        Glide.get(this).clearMemory();
        // Together with the clearMemory call before it, this empties Glide's shared memory cache
        // and bitmap pool, which every Glide user in the process shares.
        Glide.get(this).getBitmapPool().clearMemory();

        super.onDestroy();
    }

    /**
     * For loader 1, needUpdate false shows the no-network panel. Otherwise the list reloads and,
     * if no default library exists yet, the first entry becomes the default and is applied. Loader
     * 2 syncs announcements.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == 1) {
            if (!((EntranceLoader) loader).needUpdate) {
                this.showNoNetwork(true);
            } else {
                this.storeListController.reloadList();
                if (LibraryState.defaultLibrary == null) {
                    LibraryState.defaultLibrary = this.storeListController.adapter.getEntrance(0);
                    this.applyCurrentLibrary();
                }
            }
        } else if (loader.getId() == 2) {
            // Kept so that applyCurrentLibrary restarts loader 2 instead of reusing it.
            this.marqueeLoader = (MarqueeLoader) loader;
            Marquee[] marquees = this.marqueeLoader.marquees;
            // Syncs the local Marquee table for the current library. Stored rows that match no
            // remote item are deleted, each remote item is inserted or updated, and then the
            // unread count and the latest announcement update the toolbar. Null marquees leave the
            // table and toolbar unchanged.
            if (marquees != null) {
                ArrayList remoteMarquees = new ArrayList();
                remoteMarquees.addAll(Arrays.asList(marquees));
                SyncDatabase localDatabase = new SyncDatabase(12);
                ArrayList storedMarquees = localDatabase.findMarquees(getCurrentLibrary().drmKey);
                SQLiteDatabase db = localDatabase.db;

                // 删除服务器已不再返回的公告
                for (int i = 0; i < storedMarquees.size(); ++i) {
                    Marquee stored = (Marquee) storedMarquees.get(i);
                    int remoteCount = remoteMarquees.size();
                    int i2 = 0;
                    while (true) {
                        if (i2 >= remoteCount) {
                            db.delete("Marquee", "uuid=?", new String[]{stored.getUuid()});
                            break;
                        }
                        Marquee remote = (Marquee) remoteMarquees.get(i2);
                        // A stored row survives only when some remote item has the same
                        // publishDate and msg; the break skips the delete.
                        if (stored.getPublishDate().equals(remote.getPublishDate())
                                && stored.getMsg().equals(remote.getMsg())) {
                            break;
                        }
                        i2++;
                    }
                }

                int remoteCount = remoteMarquees.size();
                for (int i = 0; i < remoteCount; ++i) {
                    Marquee marquee = (Marquee) remoteMarquees.get(i);
                    marquee.setVendor(getCurrentLibrary().drmKey);
                    // The uuid is the library key followed by the publish date, so a given
                    // announcement maps to one row per library.
                    marquee.setUuid(getCurrentLibrary().drmKey + marquee.getPublishDate());
                    String uuid = marquee.getUuid();
                    Cursor cursor = null;
                    boolean exists;
                    try {
                        cursor = localDatabase.db.query("Marquee", null, "uuid=?", new String[]{uuid}, null, null, "publishDate desc");
                        exists = cursor.moveToFirst();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        SQLiteDatabase.releaseMemory();
                    }
                    // Updates leave checked alone, so a read announcement stays read; inserts take
                    // checked from the downloaded item. Insert and update errors are logged and
                    // the loop goes on.
                    if (exists) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("vendor", marquee.getVendor());
                            values.put("msg", marquee.getMsg());
                            values.put("action", marquee.getAction());
                            values.put("value", marquee.getValue());
                            values.put("publishDate", marquee.getPublishDate());
                            values.put("userMessage", marquee.getUserMessage());
                            values.put("internalMessage", marquee.getInternalMessage());
                            values.put("code", Integer.valueOf(marquee.getCode()));
                            values.put("traceSn", marquee.getTraceSn());
                            db.update("Marquee", values, "uuid=?", new String[]{marquee.getUuid()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("uuid", marquee.getUuid());
                            values.put("vendor", marquee.getVendor());
                            values.put("msg", marquee.getMsg());
                            values.put("action", marquee.getAction());
                            values.put("value", marquee.getValue());
                            values.put("publishDate", marquee.getPublishDate());
                            values.put("checked", Integer.valueOf(marquee.isChecked() ? 1 : 0));
                            values.put("userMessage", marquee.getUserMessage());
                            values.put("internalMessage", marquee.getInternalMessage());
                            values.put("code", Integer.valueOf(marquee.getCode()));
                            values.put("traceSn", marquee.getTraceSn());
                            db.insert("Marquee", null, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 统计未读公告数量
                String vendor = getCurrentLibrary().drmKey;
                Cursor cursor = null;
                int unreadCount;
                try {
                    cursor = localDatabase.db.query("Marquee", null, "vendor=? and checked=?", new String[]{vendor, "0"}, null, null, null);
                    // Counts rows for this library that are still unchecked. Zero selects the
                    // plain notice icon, and any other count selects the active icon.
                    unreadCount = cursor.moveToFirst() ? cursor.getCount() : 0;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }

                boolean allRead = unreadCount == 0;
                int noticeIcon = allRead ? R.drawable.icon_home_notice : R.drawable.icon_home_notice_active;
                this.navigationToolBar.marqueeButton.setImageResource(noticeIcon);
                // Only the first row from findMarquees can drive the announcement bar, and only
                // when its value is non-empty. In every other case the bar is hidden without
                // recording anything.
                ArrayList latestMarquees = localDatabase.findMarquees(getCurrentLibrary().drmKey);
                if (!latestMarquees.isEmpty()) {
                    Marquee marquee = (Marquee) latestMarquees.get(0);
                    if (marquee != null && !TextUtils.isEmpty(marquee.getValue())) {
                        // A stored 2 means the user closed the bar for this library, so it stays
                        // hidden. Otherwise 1 is recorded, the message is shown and the grid is
                        // laid out again.
                        if (LibraryState.getCategoryIndex(getCurrentLibrary().drmKey) == 2) {
                            this.onBtnAnnounceCloseClick(null);
                            return;
                        }

                        String currentVendor = getCurrentLibrary().drmKey;
                        if (currentVendor != null) {
                            LibraryState.categoryIndexMap.put(currentVendor, 1);
                        }
                        this.navigationToolBar.getTvAnnounceContent().setText(marquee.getMsg());
                        this.navigationToolBar.setShowAnnounce(true);
                        if (this.assetRecyclerView != null) {
                            this.assetRecyclerView.setNavigationToolBar(this.navigationToolBar);
                            this.updateLayoutParams();
                        }
                        return;
                    }
                    this.onBtnAnnounceCloseClick(null);
                    return;
                }
                this.onBtnAnnounceCloseClick(null);
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    /**
     * 处理公告操作按钮点击事件，对浏览器类型的最新公告打开其链接
     */
    public void onMarqueeActionBtnClick(View v) {
        // Only the first announcement counts, and only when its action is "browser" and its value
        // is non-empty. That value is opened as a URL in the web dialog.
        if (getCurrentLibrary() == null) {
            return;
        }

        ArrayList marquees = new SyncDatabase(12).findMarquees(getCurrentLibrary().drmKey);
        if (!marquees.isEmpty()) {
            Marquee marquee = (Marquee) marquees.get(0);
            if (marquee != null && "browser".equals(marquee.getAction())) {
                String url = marquee.getValue();
                if (!TextUtils.isEmpty(url)) {
                    this.showMarqueeFragment(url);
                }
            }
        }
    }

    /**
     * 处理公告按钮点击事件，根据公告信息显示相应的气泡窗口
     * @param view 触发事件的视图组件
     */
    public void onMarqueeBtnClick(View view) {
        // 如果没有当前图书馆，直接返回
        if (getCurrentLibrary() == null) return;
        // 从数据库查询当前图书馆的公告信息
        ArrayList marquees = new SyncDatabase(12).findMarquees(getCurrentLibrary().drmKey);
        // 如果没有公告信息，显示提示信息并返回
        if (marquees.isEmpty()) {
            Toast.makeText(this, "\u6c92\u6709\u6700\u65b0\u6d88\u606f", Toast.LENGTH_SHORT).show();
            return;
        }

        String libraryKey = getCurrentLibrary().drmKey;
        // 创建并配置公告气泡窗口
        MarqueePopupWindow popupWindow = new MarqueePopupWindow(this);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // 设置气泡高度和宽度
        int size = marquees.size();
        // At most three rows set the height. Five announcements give 5 dp + 3 × 100 dp + the title
        // height, and the popup still receives the full list.
        if (size >= 3) {
            size = 3;
        } else {
            size = marquees.size();
        }
        // Width and title height differ between the tablet and phone toolbar layouts.
        int width = IoUtils.dpToPx(this.navigationToolBar.isTablet ? 255 : 245);
        int titleHeight = IoUtils.dpToPx(this.navigationToolBar.isTablet ? 60 : 70);
        int itemHeight = IoUtils.dpToPx(100) * size;
        int totalHeight = IoUtils.dpToPx(5) + itemHeight + titleHeight;
        popupWindow.setWidth(width);
        popupWindow.setHeight(totalHeight);
        // 设置气泡窗口的内容项
        popupWindow.items = marquees;
        // 设置气泡窗口消失时的回调
        popupWindow.setOnDismissListener(new MemoDismissListener(this, 1));
        // 计算并显示气泡窗口位置
        int offsetX = -popupWindow.getWidth();
        // The popup opens to the left of the anchor by its own width. Vertically, with a 48 px
        // title height and a 24 px anchor, yOffset = 24 − 12 = 12 and offsetY = −(48 − 12) = −36.
        int anchorViewHeight = this.getResources().getDimensionPixelSize(R.dimen.marquee_title_height);
        int yOffset = this.getResources().getDimensionPixelSize(R.dimen.marquee_title_height) / 2 - view.getHeight() / 2;
        int offsetY = -(anchorViewHeight - yOffset);
        popupWindow.showAsDropDown(view, offsetX, offsetY);
    }

    /**
     * Reprocesses a deep link only after initViews has run (the controller and root view exist)
     * and permissions are granted. setIntent comes first because parseIntentData reads getIntent.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean granted = this.checkAndRequestPermissions();
        if (this.storeListController != null && this.rootView != null && granted) {
            this.setIntent(intent);
            this.parseIntentData();
            this.openIntentLibrary();
        }
    }

    /**
     * Pauses a playing video in the top video menu by clicking its play button and remembers that
     * it was playing. onResume clicks the same button again.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (this.videoMenuController != null
                && this.videoMenuController.getTopMenu() != null) {
            VideoView videoView = this.videoMenuController.getTopMenu().videoView;
            this.wasVideoPlaying = videoView != null && videoView.isPlaying();
            if (this.wasVideoPlaying) {
                View playButton = this.videoMenuController.getTopMenu().playButton;
                if (playButton != null) {
                    playButton.performClick();
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A camera result retries the scan when the first permission is CAMERA and it was granted.
        // Other unknown codes go to super.
        if (requestCode != REQUEST_PERMISSIONS) {
            if (requestCode != REQUEST_CAMERA_PERMISSION) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (permissions.length > 0 && grantResults.length > 0 && Manifest.permission.CAMERA.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.onSearchBarButtonClick();
            }
        } else {
            // The defaults of 0 equal PERMISSION_GRANTED, so any permission absent from the result
            // arrays counts as granted. On API 33+ startup always continues; below that it needs
            // storage granted.
            HashMap<String, Integer> perms = new HashMap<>();
            if (Build.VERSION.SDK_INT >= 33) {
                perms.put(Manifest.permission.POST_NOTIFICATIONS, 0);
            } else {
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            }
            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, 0);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
            for (int i = 0; i < permissions.length; ++i) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (Build.VERSION.SDK_INT >= 33 || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                this.permissionsGranted = true;
                // Same order as onCreate plus refreshData. onResume refreshes only while
                // permissionsGranted is true, and that flag was false until now.
                this.initViews();
                this.refreshData();
                this.initNavigation();
                this.parseIntentData();
                this.openIntentLibrary();
            } else {
                // A denial clears REQUEST_PERMISSION so the explanation dialog returns on the next
                // check, and then an error dialog is shown.
                this.getSharedPreferences(FIRST_TIME, MODE_PRIVATE).edit()
                        .putBoolean(REQUEST_PERMISSION, false).apply();
                if (!this.isFinishing()) {
                    new AlertDialog.Builder(this).setMessage(R.string.check_permission_error)
                            .setPositiveButton(R.string.common_confirm, new DialogDismissListener(3)).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the library list on every resume once permissions are granted, including the
        // resume that follows onCreate.
        if (this.permissionsGranted) {
            this.refreshData();
        }

        // Resumes the video paused in onPause.
        if (this.videoMenuController != null && this.videoMenuController.getTopMenu() != null && this.wasVideoPlaying) {
            View playButton = this.videoMenuController.getTopMenu().playButton;
            if (playButton != null) {
                playButton.performClick();
            }
        }
    }

    /**
     * Empty and without a call to super, so no view or fragment state is saved for recreation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 处理搜索按钮的点击事件或动画显示效果
     * @param view 被点击或者触发动画的视图组件
     */
    public void onSearchBtnClick(View view) {
        // 获取保存的搜索关键词
        String keywordKey = this.searchKeywordKey;
        String keyword = ImageRecycler.getString(this, keywordKey);
        String emptyKeyword = "";

        // 如果搜索框处于隐藏状态，则展示搜索框及动画效果
        if (this.searchBar != null && this.searchBar.getVisibility() == View.GONE) {
            // Opening: the bar is measured, shrunk to 1 px, made visible and animated up to its
            // measured height at one millisecond per dp. Example: 144 px at density 3 animates for
            // 48 ms. A saved keyword is put back into the search view without submitting it.
            android.view.ViewGroup.LayoutParams params = this.searchBar.getLayoutParams();
            this.searchBar.getLayoutParams();

            // 测量获取搜索框的高度
            this.searchBar.measure(-1, -2);
            int targetHeight = this.searchBar.getMeasuredHeight();
            this.searchBar.getLayoutParams().height = 1;
            this.searchBar.setVisibility(View.VISIBLE);

            // 创建并启动高度变化动画
            HeightAnimation animation = new HeightAnimation(this.searchBar, targetHeight, 0);
            int duration = (int) ((float) (targetHeight / this.searchBar.getContext().getResources()
                    .getDisplayMetrics().density));
            animation.setDuration(duration);
            this.searchBar.startAnimation(animation);
            this.searchBar.bringToFront();

            // 如果搜索关键词不为空，则设置搜索框内容
            if (!keyword.equals(emptyKeyword)) {
                this.searchBar.searchView.setQuery(keyword, false);
                this.searchBar.searchView.setIconified(false);
                this.searchBar.clearFocus();
            }
        }
        // 如果搜索框已经显示，则隐藏搜索框
        else if (this.searchBar != null) {
            // 如果搜索关键词不为空，则清空内容
            if (keyword.length() != 0) {
                // Closing with a saved keyword submits an empty query, reloads the store front and
                // saves an empty keyword. The bar then collapses in either case.
                this.searchBar.searchView.setQuery(emptyKeyword, true);
                this.fetchStoreInfo();
                keyword = emptyKeyword;
            }
            // 保存当前搜索状态并隐藏搜索框
            ImageRecycler.putString(this, keywordKey, keyword);
            ImageRecycler.collapseView(this.searchBar);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Passes the list view's on-screen y to the swipe-back layout as its escape y and marks that
     * layout as having a scrolling child. The y stays 0 when the list view is null.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        StoreListDialog helper = this.swipeBackHelper;
        if (helper != null) {
            int[] location = new int[2];
            View listView = helper.listView;
            if (listView != null) {
                listView.getLocationOnScreen(location);
            }

            SwipeBackLayout swipeLayout = helper.swipeLayout;
            if (swipeLayout != null) {
                swipeLayout.setEscapeY(location[1]);
                helper.swipeLayout.setHasScrollChild(true);
            }
        }
    }

    /**
     * Resolves the library named by the deep link and acts on the link's action. It then falls
     * back to a default library, applies it and reloads the list. initViews must have run, since
     * storeListController is used throughout.
     */
    public final void openIntentLibrary() {
        if (this.vendorCode != null) {
            DrmContent library = this.storeListController.findByVendor(this.vendorCode);
            DrmContent multiEntrance = null;
            Cursor cursor = null;
            // A vendor missing from the favourites is looked up in Entrance joined with
            // MultiEntrance for the current language. If found, the user is asked whether to add
            // it, and the method returns without applying any library.
            if (library == null) {
                SQLiteDatabase database = DatabaseProvider.getDatabase();
                database.execSQL("create table if not exists Entrance(vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50),sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),ralrelixType varchar(200),  disable varchar(10) default '0', loginAPI varchar(200), loginRequire varchar(50) default '0',serviceEndpoint varchar(200), assetType varchar(50), serviceVersion varchar(200),colibs varchar(300), areaStr varchar(200), isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");
                String vendor = this.vendorCode;
                String language = AppConfig.language;
                try {
                    cursor = database.rawQuery("SELECT * FROM Entrance INNER JOIN MultiEntrance ON Entrance.vendor=? and Entrance.vendor = MultiEntrance.vendor and MultiEntrance.language=?",
                            new String[]{vendor, language});
                    if (cursor.moveToFirst()) {
                        multiEntrance = SyncDatabase.entranceWithMultiFromCursor(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    SQLiteDatabase.releaseMemory();
                }
                // 询问是否将该图书馆加入常用
                if (multiEntrance != null && !this.isFinishing()) {
                    new AlertDialog.Builder(this).setMessage(this.getString(R.string.lib_list_is_add_favorite, multiEntrance.token))
                            .setNegativeButton(R.string.common_cancel, new ActionDialogListener(this, 9))
                            .setPositiveButton(R.string.common_confirm, new AlertClickListener(this, multiEntrance, 7)).show();
                }
                return;
            }

            LibraryState.defaultLibrary = library;
            // An open-library link with a key saves the keyword and sets research to "true", which
            // applyCurrentLibrary uses once below. key and action are cleared so they are not
            // reused.
            if (this.actionOpenLibrary.equals(this.action)) {
                String keyword = this.key;
                if (keyword != null) {
                    ImageRecycler.putString(this, this.searchKeywordKey, keyword);
                    ImageRecycler.putString(this, "research", "true");
                    this.key = null;
                    this.action = null;
                }
            } else if (this.actionOpenBook.equals(this.action)) {
                boolean empty = TextUtils.isEmpty(this.tagParam);
                AssetDownloadClickListener listener = this.primaryClickListener;
                if (!empty && this.tagParam.startsWith(this.tagPrefix)) {
                    this.showMenuLoading();
                    DrmContent current = LibraryState.defaultLibrary;
                    EntranceRegistry registry = EntranceRegistry.getInstance();
                    registry.loadEntrances();
                    ArrayList entries = registry.entries;
                    boolean loggedIn = false;
                    if (entries != null) {
                        for (DrmContent entry : (ArrayList<DrmContent>) entries) {
                            if (entry.drmKey.equals(current.drmKey) && entry.contentInfo.account.equals(this.loginAccount)) {
                                loggedIn = true;
                            }
                        }
                    }

                    if (loggedIn) {
                        if (this.uuid != null || this.blankParam != null) {
                            listener.onClick(null);
                        }
                    } else {
                        this.loginToLibrary(current);
                    }
                } else if (this.uuid != null || this.blankParam != null) {
                    listener.onClick(null);
                }
            }
        }

        // With no default yet, each non-free registered library has its push topic subscribed, and
        // the first non-free one is looked up in the favourites to become the default. If that
        // leaves the default null, the next fallback applies.
        if (LibraryState.defaultLibrary == null) {
            EntranceRegistry registry = EntranceRegistry.getInstance();
            registry.loadEntrances();
            ArrayList entries = registry.entries;
            if (entries != null) {
                for (DrmContent entry : (ArrayList<DrmContent>) entries) {
                    if (!AppConfig.freeEdition.equals(entry.drmKey)) {
                        UserInfo info = entry.contentInfo;
                        FirebaseMessaging.getInstance().subscribeToTopic(DrmClient.toHex(CryptoUtils.sha256(info.userId.toLowerCase())).toLowerCase());
                    }
                }

                Iterator iterator = entries.iterator();
                while (iterator.hasNext()) {
                    DrmContent entry = (DrmContent) iterator.next();
                    if (!AppConfig.freeEdition.equals(entry.drmKey)) {
                        LibraryState.defaultLibrary = this.storeListController.findByVendor(entry.drmKey);
                        break;
                    }
                }
            }
        }

        // Last fallback: the first entry of the favourites adapter.
        if (LibraryState.defaultLibrary == null) {
            LibraryState.defaultLibrary = this.storeListController.adapter.getEntrance(0);
        }

        // Runs on every path that reaches here, including a known library named by the deep link.
        this.applyCurrentLibrary();
        this.storeListController.reloadList();
    }

    /**
     * Releases icons only on the list rows currently laid out, since getChildCount covers visible
     * children.
     */
    public final void releaseMenuIcons() {
        StoreListController controller = this.storeListController;
        int count = controller.listView.getChildCount();

        for (int index = 0; index < count; ++index) {
            View childView = controller.listView.getChildAt(index);
            ImageView focusIcon = (ImageView) childView.findViewById(R.id.focusIcon);
            if (focusIcon != null) {
                if (focusIcon.getDrawable() != null) {
                    focusIcon.getDrawable().setCallback(null);
                }
                focusIcon.setImageDrawable(null);
                focusIcon.setImageBitmap(null);
            }

            ImageRecycler.releaseImage((ImageView) childView.findViewById(R.id.selectIcon));
        }
    }

    /**
     * Replaces any earlier announcement web dialog and sizes the new one to the drawer. The commit
     * is skipped while finishing.
     */
    public final void showMarqueeFragment(String url) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        Fragment fragment = this.getFragmentManager().findFragmentByTag(VIEW_BORROW_MARQUEE_FRAGMENT);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);
        WebViewDialogFragment webFragment = new WebViewDialogFragment(0);
        this.borrowMarqueeFragment = webFragment;
        webFragment.url = url;
        int width = this.drawerLayout.getWidth();
        int height = this.drawerLayout.getHeight();
        webFragment.dialogWidth = width;
        webFragment.dialogHeight = height;
        transaction.add(this.borrowMarqueeFragment, VIEW_BORROW_MARQUEE_FRAGMENT);
        if (!this.isFinishing()) {
            transaction.commit();
        }
    }

    /**
     * 展示资产的操作菜单
     * @param assetType 资产类型，根据不同类型展示不同的操作菜单
     * @param assetId 资产唯一标识符
     * @param para 附加参数
     */
    public final void openAssetMenu(String assetType, String assetId, String para) {
        // 显示加载菜单的动画
        this.showMenuLoading();
        // 重置抽屉切换状态
        this.drawerToggle.translating = false;
        // 打开抽屉并加载菜单内容
        this.drawerLayout.openDrawer(this.menuContainer);
        // 标记菜单已加载
        LibraryState.loadedFlag = true;
        // 对于视频类型，使用特定的菜单控制器
        if ("video".equals(assetType)) {
            this.videoMenuController.openMenu((int) (this.getResources().getDimension(R.dimen.store_menu_width)), assetId, para, null);
        } else {
            // 对于其他资产类型，使用默认的菜单控制器
            this.menuViewController.openMenu(assetId, (int) (this.getResources().getDimension(R.dimen.store_menu_width)), para, null, null);
        }
        // 加载资产并根据类型执行相应的操作
        AssetLoadTask assetLoadTask = new AssetLoadTask(LibraryState.getCurrentLibrary(), assetId, assetType, null);
        BookOpenTask bookOpenTask = new BookOpenTask(null, assetLoadTask, this, assetType);
        assetLoadTask.listeners.add(bookOpenTask);
        assetLoadTask.execute();
    }

    /**
     * 重新加载商店列表
     */
    public final void refreshStoreList() {
        if (this.storeListController != null) {
            this.storeListController.reloadList();
        }
    }

    /**
     * Rebuilds the grid for the current width. The toolbar margins are reset to their maximum
     * heights and the metrics recomputed. The old decoration is removed before the new one is
     * added, so spacing is not applied twice. A new staggered grid with coverWidth spans (1 is
     * vertical) is then installed. assetRecyclerView and assetAdapter must already exist.
     */
    public final void updateLayoutParams() {
        if (this.navigationToolBar != null) {
            ViewGroup.LayoutParams layoutParams = this.navigationToolBar.mainCategoryMargin.getLayoutParams();
            layoutParams.height = this.navigationToolBar.mainCategoryMaxMargin;
            this.navigationToolBar.mainCategoryMargin.setLayoutParams(layoutParams);

            layoutParams = this.navigationToolBar.categoryListMargin.getLayoutParams();
            layoutParams.height = this.navigationToolBar.categoryListMaxMargin;
            this.navigationToolBar.categoryListMargin.setLayoutParams(layoutParams);
            this.calculateLayoutSizes();
            this.assetRecyclerView.removeItemDecoration(this.itemDecoration);
            this.itemDecoration = new GridSpacingDecoration(this.itemHeightSmall,
                    this.itemHeightLarge, this.columnCount, this.coverWidth, this.gridPaddingTop, this.gridPaddingBottom);
            this.assetRecyclerView.addItemDecoration(this.itemDecoration);
            NpaStaggeredGridLayoutManager gridLayoutManager = new NpaStaggeredGridLayoutManager(this.coverWidth, 1);
            this.assetRecyclerView.setLayoutManager(gridLayoutManager);
            this.assetRecyclerView.setManager(gridLayoutManager);

            this.assetRecyclerView.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(),
                    R.color.transparent));
            this.assetAdapter.bindItem(this.gridGap);
            this.assetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the adapter by library type: book uses StoreAssetAdapter with extraCount 4, magazine
     * uses StoreAssetAdapter2 with 3, and any other type uses StoreAssetAdapter3 with 4 plus cover
     * and text mask bitmaps. The listeners are copied at this moment, so later changes to the
     * fields do not reach the adapter.
     */
    public final void initAdapter() {
        RequestManager requestManager = this.glideManager;
        AssetMenuBaseAdapter adapter;
        if ("book".equals(LibraryState.libraryId)) {
            StoreAssetAdapter bookAdapter = new StoreAssetAdapter(this);
            adapter = bookAdapter;
            bookAdapter.context2 = this;
            adapter.extraCount = 4;
        } else if ("magazine".equals(LibraryState.libraryId)) {
            StoreAssetAdapter2 magazineAdapter = new StoreAssetAdapter2(this);
            adapter = magazineAdapter;
            adapter.extraCount = 3;
            magazineAdapter.requestManager = requestManager;
        } else {
            StoreAssetAdapter3 videoAdapter = new StoreAssetAdapter3(this);
            adapter = videoAdapter;
            videoAdapter.glideRequestManager = requestManager;
            adapter.extraCount = 4;
            videoAdapter.shadowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.vcell_cover_mask);
            Bitmap textMask = BitmapFactory.decodeResource(this.getResources(), R.drawable.v_cell_text_mask_copy);
            // The placeholder is built from the text mask, with its height passed before its
            // width.
            videoAdapter.placeholderBitmap = StoreAssetAdapter3.createShadowBitmap(textMask, textMask.getHeight(), textMask.getWidth());
        }

        this.assetAdapter = adapter;
        adapter.onItemClick = this.primaryClickListener;
        adapter.onActionClick = this.secondaryClickListener;
        adapter.onCheckChanged = this.batchCheckListener;
    }

    /**
     * Uses the same replace-and-size pattern as the login dialog, falling back to the drawer size
     * when the login width is 0. crashlytics must already be set, which happens at the end of
     * onCreate.
     */
    public final void showDeleteDeviceDialog(DeviceVO deviceData, DrmContent user) {
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        Fragment fragment = this.getFragmentManager().findFragmentByTag(DELETE_DEVICE_FRAGMENT);
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.addToBackStack(null);
        DeleteDeviceDialog dialog = new DeleteDeviceDialog(0);
        dialog.deviceData = deviceData;
        dialog.user = user;
        int width = (int) this.getResources().getDimension(R.dimen.store_login_width);
        int height = (int) this.getResources().getDimension(R.dimen.store_login_height);
        if (width == 0) {
            width = this.drawerLayout.getWidth();
            height = this.drawerLayout.getHeight();
        }

        dialog.dialogWidth = width;
        dialog.dialogHeight = height;
        fragmentTransaction.add(dialog, DELETE_DEVICE_FRAGMENT);
        if (!this.isFinishing()) {
            fragmentTransaction.commit();
        }

        this.crashlytics.log("STORE SH DEV");
    }

    /**
     * Does nothing while loadingBar is null, that is, before initViews.
     */
    public final void showLoading() {
        if (this.loadingBar != null) {
            this.loadingBar.setVisibility(View.VISIBLE);
            this.loadingBar.bringToFront();
        }
    }

    /**
     * Showing binds the current library to the panel, swaps the no-signal image for the login
     * image and keeps only the login section visible on top. Hiding calls logout on the panel
     * before hideLoginViews. Both branches disable pull-to-refresh.
     */
    public final void showLoginPanel(boolean show) {
        if (show) {
            this.needLoginShown = true;
            this.needLoginView.setEntrance(getCurrentLibrary());
            this.needLoginView.setLemonEntrance(getCurrentLibrary());
            NeedLoginView view = this.needLoginView;
            ImageRecycler.releaseImage(view.noNetworkImage);
            ((ImageView) view.findViewById(R.id.img)).setImageDrawable(view.imageHelper.getDrawable(R.drawable.store_login_image));
            view.findViewById(R.id.noNetworkRL).setVisibility(View.GONE);
            view.findViewById(R.id.needLoginRL).setVisibility(View.VISIBLE);
            view.findViewById(R.id.needLoginRL).bringToFront();
            this.needLoginView.setVisibility(View.VISIBLE);
            this.needLoginView.bringToFront();
            this.disableSwipeRefresh();
        } else {
            this.needLoginShown = false;
            this.needLoginView.logout();
            this.needLoginView.hideLoginViews();
            this.disableSwipeRefresh();
        }
    }

    /**
     * Subclasses open the screens for an asset: openAssetDetail receives metadata, while
     * openAssetReader and openAssetPreview receive the Asset and a category.
     */
    public abstract void openAssetDetail(AssetMeta meta);

    public abstract void openAssetReader(Asset asset, String category);

    public abstract void openAssetPreview(Asset asset, String category);

    /**
     * Called right after initViews and before parseIntentData in both startup paths, so it can use
     * the views built there but not the deep-link fields.
     */
    public abstract void initNavigation();
}
