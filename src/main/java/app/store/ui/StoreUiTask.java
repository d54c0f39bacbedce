/*
 * Turns the outcome of a finished background job into changes on the store screen, choosing the
 * work by the kind code each instance carries. Each typed constructor fixes the kind and puts the
 * job and its target (the store activity, a login dialog or a login view) into the two generic
 * slots, holding the target through a WeakReference. The general three-argument constructor stores
 * whatever it is given, and the download and default SSO branches cast those slots directly. run()
 * casts the slots back to the types the constructor stored, checks that the target still exists
 * and is not finishing, and then updates lists, menus, dialogs, stored user records and push topic
 * subscriptions. Several branches read and write the shared static LibraryState, so their results
 * depend on what earlier tasks left there.
 */
package app.store.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.LoginResult;
import com.ralrelix.domain.PostCategory;
import com.ralrelix.domain.Rule;
import com.ralrelix.domain.UserInfo;
import com.ralrelix.vo.AssetVO;
import com.ralrelix.vo.DeviceVO;
import com.ralrelix.vo.LendRuleVO;
import com.ralrelix.vo.NewCategoryVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.zalnetor.ActionReceiver;
import app.zalnetor.ReceiverCompat;
import app.asset.task.BuyBookTask;
import app.asset.task.GeneralTask;
import util.StringUtils;
import app.decode.MetadataDecoder;
import app.zalnetor.ui.ActionDialogListener;
import util.IoUtils;
import app.drm.CryptoUtils;
import app.drm.DrmClient;
import com.google.gson.Gson;
import app.ui.ImageRecycler;
import app.asset.task2.ReserveTask;
import app.storage.SyncDatabase;
import app.login.DeviceAddTask;
import app.login.DownloadTask;
import app.login.SearchTask;
import tw.com.jaltetix.r00.storeassetract.NavigationToolBar;
import tw.com.jaltetix.r00.storeassetract.NeedLoginView;
import tw.com.jaltetix.r00.storeassetract.R;
import tw.com.jaltetix.storeassetract.login.LoginClickListener;
import tw.com.jaltetix.storeassetract.login.SSOAuthReceiver;
import tw.com.jaltetix.storeassetract.login.StoreLoginDialog;
import tw.com.jaltetix.storeassetract.login.StoreSsoLoginDialog;
import tw.edu.fenveza.reader.NlpiApplication;

/**
 * Every field is final and set once in a constructor, so all behaviour lives in run(). Each branch
 * relies on the slot layout of the constructor that built the instance, and a mismatched layout
 * fails with a ClassCastException at the first cast.
 */
public final class StoreUiTask implements ActionCallback {

    // 任務種類
    private static final int KIND_DOWNLOAD_LOGIN = 0;
    private static final int KIND_SEARCH = 1;
    private static final int KIND_RESERVE = 2;
    private static final int KIND_LEND_RULE = 3;
    private static final int KIND_LOGIN_FINISHED = 4;
    private static final int KIND_BUY_BOOK = 5;
    /**
     * Any kind value outside 0 to 6 falls to the default branch of run(), which treats first as a
     * StoreSsoLoginDialog and second as a DrmContent.
     */
    private static final int KIND_BORROW_HISTORY = 6;

    /**
     * Selects the branch taken by run() and so also decides how first and second must be cast.
     */
    public final int kind;
    /**
     * Meaning depends on kind. For search, reserve and lend-rule it is a WeakReference to the
     * target, and for the view login result a WeakReference to the NeedLoginView. For buy-book and
     * borrow-history it is the job itself, for the download kind a StoreActivity held directly,
     * and for the default kind a StoreSsoLoginDialog.
     */
    public final Object first;
    /**
     * Counterpart of first. It holds the job for search, reserve and lend-rule, and a
     * WeakReference to the target for buy-book, borrow-history and the dialog login result. It is
     * null for the view login result, a DownloadTask for the download kind and a DrmContent for
     * the default kind.
     */
    public final Object second;

    /**
     * Used for kinds without a typed constructor, such as KIND_DOWNLOAD_LOGIN (first a
     * StoreActivity, second a DownloadTask) and the default SSO kind. Objects are stored as given,
     * so they stay strongly reachable while this task is referenced.
     */
    public StoreUiTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // StoreLoginDialog 登入結果
    public StoreUiTask(StoreLoginDialog dialog) {
        // The dialog goes into second and first stays null. run() tries second first, so this
        // layout selects the dialog branch of KIND_LOGIN_FINISHED.
        this.kind = KIND_LOGIN_FINISHED;
        second = new WeakReference<>(dialog);
        first = null;
    }

    // NeedLoginView 登入結果
    public StoreUiTask(NeedLoginView view) {
        // Mirrors the dialog constructor: second is null, which makes run() fall through to the
        // NeedLoginView branch that reads first.
        this.kind = KIND_LOGIN_FINISHED;
        second = null;
        first = new WeakReference<>(view);
    }

    /**
     * Holding the activity weakly means a pending task does not keep it reachable, and run() drops
     * the update once the activity has been collected.
     */
    public StoreUiTask(SearchTask asset, StoreActivity activity) {
        this.kind = KIND_SEARCH;
        second = asset;
        first = new WeakReference<>(activity);
    }

    /**
     * Uses the same layout as the search constructor, with the weak activity in first and the job
     * in second. run() reads the job's mRestResult as the category array.
     */
    public StoreUiTask(ReserveTask categories, StoreActivity activity) {
        this.kind = KIND_RESERVE;
        second = categories;
        first = new WeakReference<>(activity);
    }

    /**
     * Lend-rule layout puts the weak dialog in first and the job in second. The job's result is
     * expected to be a LendRuleVO array.
     */
    public StoreUiTask(GeneralTask rule, StoreLoginDialog dialog) {
        this.kind = KIND_LEND_RULE;
        second = rule;
        first = new WeakReference<>(dialog);
    }

    /**
     * Swaps the slot order used by search and reserve: the job is in first and the weak activity
     * in second.
     */
    public StoreUiTask(BuyBookTask buyBookTask, StoreActivity storeActivity)
    {
        kind = KIND_BUY_BOOK;
        first = buyBookTask;
        second = new WeakReference<>(storeActivity);
    }

    /**
     * The byte argument only sets this overload apart from the lend-rule constructor, which takes
     * the same two types. Passing it is how callers pick the borrow-history kind.
     */
    public StoreUiTask(GeneralTask history, StoreLoginDialog dialog, byte b)
    {
        kind = KIND_BORROW_HISTORY;
        first = history;
        second = new WeakReference<>(dialog);
    }

    @Override
    public void run() {
        // Each case re-derives its objects from first and second. A case never falls through to
        // the next one, because every case ends in break.
        switch (kind) {
            case KIND_DOWNLOAD_LOGIN: {
                // first is cast straight to StoreActivity here, not unwrapped from a
                // WeakReference, so this kind must be built with the general constructor.
                DownloadTask task = (DownloadTask) second;
                StoreActivity storeActivity = (StoreActivity) first;
                if (task.downloaded) {
                    // hasActivityResult marks a return from another screen. The preview of the
                    // page picked by getFromEnd(pages, 1) resumes at the saved position and stop
                    // state. The flag is then cleared so later runs take the other branches.
                    if (storeActivity.hasActivityResult) {
                        ArrayList pages = storeActivity.videoMenuController.slideMenus;
                        // A missing or empty page list leaves nothing to resume, so only the flag
                        // is cleared.
                        if (pages != null && pages.size() != 0) {
                            ((AssetDetailView) StringUtils.getFromEnd(pages, 1)).seekPreview(storeActivity.currentPosition, storeActivity.isStopped);
                        }
                        storeActivity.hasActivityResult = false;

                    } else if (LibraryState.loadedFlag && LibraryState.cachedAsset != null
                            && !storeActivity.drawerLayout.isDrawerOpen(storeActivity.menuContainer)) {
                        // The menu for a cached asset is reopened only when the drawer is closed,
                        // which keeps an already open drawer from being rebuilt. The cached asset
                        // becomes the activity's current asset meta first, because both menu calls
                        // read it.
                        storeActivity.assetMeta = LibraryState.cachedAsset;
                        //執行打開選單
                        storeActivity.drawerToggle.translating = false;
                        // translating is cleared before opening the drawer. onDrawerOpened is then
                        // invoked directly, so the toggle's open handling runs in this same pass.
                        storeActivity.drawerLayout.openDrawer(storeActivity.menuContainer);
                        storeActivity.drawerToggle.onDrawerOpened(storeActivity.menuContainer);
                        // The video library uses a separate menu controller whose openMenu takes
                        // the width before the uuid. All other libraries use menuViewController
                        // with the uuid first. Both controllers receive the asset meta right after
                        // opening, at the width of the store_menu_width dimension.
                        if ("video".equals(LibraryState.libraryId)) {
                            storeActivity.videoMenuController.openMenu((int) storeActivity.getResources().getDimension(R.dimen.store_menu_width),
                                    storeActivity.assetMeta.getUuid(), null, null);
                            storeActivity.videoMenuController.updateAssetMeta(storeActivity.assetMeta);
                        } else {
                            storeActivity.menuViewController.openMenu(storeActivity.assetMeta.getUuid(),
                                    (int) storeActivity.getResources().getDimension(R.dimen.store_menu_width), null, null, null);
                            storeActivity.menuViewController.updateAssetMeta(storeActivity.assetMeta);
                        }

                    } else {
                        // With no result to resume and no cached asset to show, only the toolbar's
                        // category colours are reapplied.
                        storeActivity.navigationToolBar.applyCategoryColors();

                    }
                } else {
                    // A failed download puts the screen into its no-network state before the
                    // stored account is checked.
                    storeActivity.showNoNetwork(true);
                    // 尚無本機帳號資料時提示需要網路
                    SyncDatabase db = new SyncDatabase(21);
                    UserInfo user = db.findUser(AppConfig.trialEdition, AppConfig.freeEdition);
                    // isFinishing guards the alert, because showing a dialog on a finishing
                    // activity can fail with a bad window token. The button listener receives this
                    // task.
                    if (user == null && !storeActivity.isFinishing()) {
                        new AlertDialog.Builder(storeActivity)
                                .setMessage(R.string.store_first_launch_no_network)
                                .setPositiveButton(R.string.common_confirm, new ActionDialogListener(this, 10))
                                .show();
                    }
                }
                break;
            }
            case KIND_SEARCH: {
                // A missing or collected activity reference drops the search results without
                // touching any view.
                WeakReference weakReference = (WeakReference) first;
                if (weakReference != null && weakReference.get() != null) {
                    StoreActivity storeActivity = (StoreActivity) weakReference.get();
                    SearchTask task = (SearchTask) second;
                    AssetVO categoryVO = task.asset;
                    // The loading bar is hidden even when the job returned no data.
                    // setLoading(false) below runs in every outcome, so the list always leaves its
                    // loading state.
                    if (storeActivity.loadingBar != null) {
                        storeActivity.loadingBar.setVisibility(View.GONE);
                    }
                    if (categoryVO != null) {
                        AssetMenuBaseAdapter adapter = storeActivity.assetAdapter;
                        List<Asset> assets = categoryVO.getAssets();
                        if (assets != null && adapter.items != null) {
                            int size = assets.size();
                            // start is the item count before appending, used as the base of the
                            // inserted range.
                            int start = adapter.items.size();
                            for (int i = 0; i < size; i++) {
                                // 已達可顯示的最大筆數
                                if (adapter.items.size() > adapter.maxCount - 1) {
                                    break;
                                }
                                adapter.items.add(assets.get(i));
                            }
                            // Adapter positions are offset by extraCount minus one from items
                            // indexes. With start 45, extraCount 1 and five items added, positions
                            // 45 to 49 are reported. When the cap was already reached the count is
                            // zero and nothing is reported.
                            adapter.notifyItemRangeInserted(start + adapter.extraCount - 1, adapter.items.size() - start);
                        }
                    }
                    storeActivity.assetRecyclerView.setLoading(false);
                }
                break;
            }
            case KIND_RESERVE: {
                WeakReference weakReference = (WeakReference) first;
                if (weakReference != null && weakReference.get() != null) {
                    StoreActivity storeActivity = (StoreActivity) weakReference.get();
                    ReserveTask task = (ReserveTask) second;
                    // mRestResult must be a NewCategoryVO array. A null array skips every update
                    // in this case, including hiding the loading bar.
                    NewCategoryVO[] categories = (NewCategoryVO[]) task.mRestResult;
                    if (categories != null) {
                        // The fetched categories replace the shared LibraryState list before any
                        // selection is made from it.
                        LibraryState.categories = categories;
                        // 是否已切換到指定名稱的分類
                        boolean selected = false;
                        // A pending selectedUrl is matched against category names inside the
                        // library whose id equals LibraryState.libraryId. On a match, that
                        // category's index becomes current and the toolbar is rebuilt. The inner
                        // break ends only the category scan, so the outer loop keeps checking the
                        // remaining libraries.
                        if (LibraryState.selectedUrl != null) {
                            for (int i = 0; i < categories.length; i++) {
                                NewCategoryVO vo = categories[i];
                                if (LibraryState.libraryId.equals(vo.getId())) {
                                    for (int j = 0; j < vo.getCategories().size(); j++) {
                                        if (LibraryState.selectedUrl.equals(((PostCategory) vo.getCategories().get(j)).getName())) {
                                            NavigationToolBar toolBar = storeActivity.navigationToolBar;
                                            LibraryState.categoryIndex = j;
                                            toolBar.setNewCategoryVOs(categories);
                                            toolBar.categoryList.highlightSelectedCategory();
                                            selected = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // selectedUrl is consumed whether or not it matched, so a stale
                            // request never applies to a later category load.
                            LibraryState.selectedUrl = null;
                        }
                        // Without a match, the first library and its first category are chosen.
                        // This expects the array to have at least one entry, otherwise
                        // categories[0] throws.
                        if (!selected) {
                            NavigationToolBar toolBar = storeActivity.navigationToolBar;
                            LibraryState.libraryId = categories[0].getId();
                            LibraryState.categoryIndex = 0;
                            // The tabs are built for the library chosen just above.
                            toolBar.setNewCategoryVOs(categories);
                            toolBar.categoryList.highlightSelectedCategory();
                        }
                        if (storeActivity.loadingBar != null) {
                            storeActivity.loadingBar.setVisibility(View.GONE);
                        }
                        // The saved search keyword decides the next load. A visible search bar
                        // with a non-empty keyword reloads across all categories. Otherwise the
                        // search box and saved keyword are both emptied and only the current
                        // category's assets load.
                        String prefKey = storeActivity.searchKeywordKey;
                        String query = ImageRecycler.getString(storeActivity, prefKey);
                        if (storeActivity.searchBar.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(query)) {
                            storeActivity.loadAllCategories();
                        } else {
                            // setQuery with false changes the text without submitting it, so
                            // clearing the box does not start a search.
                            storeActivity.searchBar.searchView.setQuery("", false);
                            ImageRecycler.putString(storeActivity, prefKey, "");
                            storeActivity.loadCategoryAssets(false);
                        }
                    }
                }
                break;
            }
            case KIND_LEND_RULE: {
                WeakReference weakReference = (WeakReference) first;
                // The reference itself is not null-checked here, so this kind must always be built
                // by the lend-rule constructor, which always sets first.
                if (weakReference.get() != null) {
                    StoreLoginDialog loginDialog = (StoreLoginDialog) weakReference.get();
                    GeneralTask rule = (GeneralTask) second;
                    LendRuleVO[] ruleVO = (LendRuleVO[]) rule.result;
                    // A null rule array leaves the existing rows in place. A non-null one clears
                    // them first, even when the host activity then turns out to be finishing.
                    if (ruleVO != null) {
                        int length = ruleVO.length;
                        loginDialog.ruleLayout.removeAllViews();
                        // Views are built only while the activity exists, is not finishing and its
                        // destroyed flag is unset. The cast assumes the dialog is hosted by a
                        // StoreActivity.
                        if (loginDialog.getActivity() != null && !loginDialog.getActivity().isFinishing()
                                && !((StoreActivity) loginDialog.getActivity()).destroyed) {
                            for (int i = 0; i < length; i++) {
                                LendRuleVO vo = ruleVO[i];
                                int size = vo.getRules().size();
                                String vendor = vo.getVendor();
                                ViewGroup container = loginDialog.ruleLayout;
                                // 館別標題
                                TextView vendorView = new TextView(loginDialog.getActivity());
                                // Each library gets a full-width, centred heading of the form
                                // vendor, dash, rule label, placed 10 dp below the previous row.
                                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.setMargins(0, IoUtils.dpToPx(10), 0, 0);
                                vendorView.setLayoutParams(params);
                                vendorView.setText(vendor + " - " + loginDialog.getString(R.string.store_login_tab_rule));
                                vendorView.setTextSize(13.0F);
                                vendorView.setGravity(Gravity.CENTER);
                                vendorView.setTextColor(ContextCompat.getColor(loginDialog.getActivity(), R.color.greyish_brown));
                                container.addView(vendorView);
                                // Each rule of the library becomes one horizontal row with 10 dp
                                // above and below, added after that library's heading.
                                for (int j = 0; j < size; j++) {
                                    String title = ((Rule) vo.getRules().get(j)).getTitle();
                                    String policy = ((Rule) vo.getRules().get(j)).getPolicy();
                                    ViewGroup ruleContainer = loginDialog.ruleLayout;
                                    LinearLayout row = new LinearLayout(loginDialog.getActivity());
                                    row.setOrientation(LinearLayout.HORIZONTAL);
                                    ViewGroup.MarginLayoutParams rowParams = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    int margin = IoUtils.dpToPx(10);
                                    rowParams.setMargins(0, margin, 0, margin);
                                    row.setLayoutParams(rowParams);
                                    // 規則名稱
                                    TextView titleView = new TextView(loginDialog.getActivity());
                                    // Title and policy split the row by weight 3 to 7. Both have a
                                    // base width of zero, so the title takes 30% and the policy
                                    // 70% of the row width.
                                    titleView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0F));
                                    int padding = IoUtils.dpToPx(6);
                                    titleView.setPadding(0, padding, 0, padding);
                                    titleView.setGravity(Gravity.CENTER);
                                    titleView.setText(title);
                                    titleView.setTextSize(13.0F);
                                    titleView.setTextColor(ContextCompat.getColor(loginDialog.getActivity(), R.color.greyish_brown));
                                    titleView.setBackgroundColor(ContextCompat.getColor(loginDialog.getActivity(),
                                            R.color.login_rule_label));
                                    // 規則內容
                                    TextView policyView = new TextView(loginDialog.getActivity());
                                    policyView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 7.0F));
                                    // The policy is left aligned with a 10 dp indent, cut to one
                                    // line and framed by the border drawable from the dialog's
                                    // drawableProvider. Its vertical padding matches the title's 6
                                    // dp.
                                    policyView.setPadding(IoUtils.dpToPx(10), padding, 0, padding);
                                    policyView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                    policyView.setText(policy);
                                    policyView.setTextSize(13.0F);
                                    policyView.setMaxLines(1);
                                    policyView.setTextColor(ContextCompat.getColor(loginDialog.getActivity(), R.color.greyish_brown));
                                    policyView.setBackground(loginDialog.drawableProvider.getDrawable(R.drawable.store_login_rule_border));
                                    row.addView(titleView);
                                    row.addView(policyView);
                                    ruleContainer.addView(row);
                                }
                            }
                            // 借閱紀錄標題使用第一個館別名稱
                            if (loginDialog.ruleLayout.getChildAt(0) instanceof TextView) {
                                // The first heading is split on "-" and its first part trimmed, so
                                // a heading of "North - Rules" yields "North". A vendor name that
                                // itself contains a dash is cut at its first dash. The first child
                                // is a TextView only when at least one library was added.
                                String[] parts = ((TextView) loginDialog.ruleLayout.getChildAt(0)).getText().toString().split("-");
                                TextView titleView = (TextView) loginDialog.rootView.findViewById(R.id.lendHistoryTitle);
                                titleView.setText(loginDialog.getString(R.string.store_history_title, parts[0].trim()));
                            }
                        }
                    }
                }
                break;
            }
            case KIND_LOGIN_FINISHED: {
                // The dialog branch is tried first through second. The NeedLoginView branch reads
                // first only when that reference is missing or collected, and for the dialog
                // constructor first is null, so that path then does nothing.
                WeakReference weakReference = (WeakReference) second;
                boolean userFinished = false;
                String message = "";
                if(weakReference != null && weakReference.get() != null) {
                    StoreLoginDialog loginDialog = (StoreLoginDialog) weakReference.get();
                    // A dismissed dialog is left untouched.
                    if (!loginDialog.dismissed) {
                        //登入結果回來，要顯示結果
                        loginDialog.progressBar.setVisibility(View.GONE);
                        loginDialog.loginText.setVisibility(View.VISIBLE);
                        // A null result means the request produced no response and leads to the
                        // connection-failure message. status feeds the alert's button listener and
                        // is overridden to 2 for device errors.
                        LoginResult loginResult = loginDialog.loginTask.result;
                        int status = loginDialog.loginTask.status;
                        if (loginResult != null)
                            message = loginResult.getUserMessage();
                        //刷新書單
                        ((StoreActivity) loginDialog.getActivity()).refreshStoreList();
                        //登入欄位可編輯
                        loginDialog.loginLayout.setEnabled(true);
                        // Two codes are checked. The result's numeric response code must be 200,
                        // and then the task's responseCode string picks the case: "413" opens the
                        // device-removal flow, "200" stores the account and "0" reports a device
                        // error. Any other string keeps the server's user message and shows it.
                        if (loginResult != null && 200 == loginResult.getResponseCode()) {
                            //紀錄CODE
                            String responseCode = loginDialog.loginTask.responseCode;
                            if ("413".equals(responseCode)) {
                                //裝置數量已額滿，需執行刪除裝置對話窗
                                loginDialog.receiver = new ActionReceiver(loginDialog, 5);
                                // The receiver is stored on the dialog and registered for
                                // "remove.device.broadcast" before the device dialog opens, so it
                                // is in place when that dialog appears. From API 33 on,
                                // registration goes through ReceiverCompat.
                                IntentFilter filter = new IntentFilter("remove.device.broadcast");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    ReceiverCompat.registerContextReceiver(loginDialog.getActivity(), loginDialog.receiver, filter);
                                } else {
                                    loginDialog.getActivity().registerReceiver(loginDialog.receiver, filter);
                                }
                                // The raw response body is parsed with Gson into a DeviceVO and
                                // passed, with the dialog's store entry, to the activity's device
                                // dialog. userFinished then suppresses the result alert.
                                DeviceVO deviceVO = (DeviceVO) new Gson().fromJson(loginDialog.loginTask.responseBody, DeviceVO.class);
                                ((StoreActivity) loginDialog.getActivity()).showDeleteDeviceDialog(deviceVO, loginDialog.store);
                                userFinished = true;

                            } else if ("200".equals(responseCode)) {
                                //記錄帳號資訊
                                String provider = loginDialog.loginTask.provider;
                                String owner = loginDialog.loginTask.owner;
                                String channel = loginDialog.loginTask.channel;
                                // Every successful login branch sets AppConfig.debugFlag to true
                                // before the user is saved.
                                AppConfig.debugFlag = true;
                                //儲存會員資訊
                                SyncDatabase db = new SyncDatabase(21);
                                UserInfo user = new UserInfo();
                                // Account, password and email are taken from the dialog's input
                                // fields as typed. userId and serialId come from the server
                                // result.
                                user.account = loginDialog.accountEdit.getText().toString();
                                user.userId = loginResult.getUserId();
                                user.password = loginDialog.passwordEdit.getText().toString();
                                user.vendor = provider;
                                user.serialId = loginResult.getSerialId();
                                user.email = loginDialog.emailEdit.getText().toString();
                                user.owner = owner;
                                user.channel = channel;
                                // domainId joins the provider and the lower-cased user id, so
                                // provider "Lib" and user "AB12" give "Lib-ab12".
                                user.domainId = provider + "-" + loginResult.getUserId().toLowerCase();
                                // Without a channel the user is registered under the dialog's
                                // store entry, otherwise under its loginAccount entry.
                                DrmContent entrance = channel == null ? loginDialog.store : loginDialog.loginAccount;
                                EntranceRegistry.getInstance().register(entrance, user);
                                // The existing row is looked up by userId and vendor, so a repeat
                                // login updates it instead of inserting a duplicate.
                                UserInfo user2 = db.findUser(user.userId, user.vendor);
                                if (user2 == null)
                                    db.insertUser(user);
                                else
                                    db.updateUser(user);
                                // The push topic is the lower-case hex SHA-256 of the lower-cased
                                // domainId. "Lib-ab12" is hashed as "lib-ab12", so the topic does
                                // not depend on the provider's letter case.
                                FirebaseMessaging.getInstance().subscribeToTopic(DrmClient.toHex(
                                        CryptoUtils.sha256(user.domainId.toLowerCase())).toLowerCase());
                                // Only a null server message falls back to the generic success
                                // text; an empty one is kept as it is.
                                if (message == null)
                                    message = loginDialog.getActivity().getString(R.string.store_login_message_login_success);
                                //顯示登入成功，並且顯示登出按鈕
                                loginDialog.loginImage.setImageResource(R.drawable.lc_login_success);
                                loginDialog.loginText.setText(loginDialog.getActivity().getString(R.string.store_login_message_out));
                            } else if ("0".equals(responseCode)) {
                                //裝置錯誤
                                message = loginDialog.getActivity().getString(R.string.store_login_message_device_fail) + ":" +
                                        ((NlpiApplication)loginDialog.getActivity().getApplication()).describeError(loginDialog.loginTask.errorMessage);
                                // Device errors force status 2 for the button listener, whatever
                                // the task's own status was.
                                status = 2;
                            }
                        } else {
                            // A result with a non-200 code counts as a rejected login and shows
                            // the server message unless it is null or empty. No result at all is
                            // reported as a network failure followed by the described error.
                            if (loginResult != null) {
                                //登入失敗
                                if (message == null || message.length() == 0) message = loginDialog.getActivity().getString(R.string.store_login_message_fail);
                                //顯示登入失敗
                                loginDialog.loginImage.setImageResource(R.drawable.lc_login_fail);
                                loginDialog.loginText.setText(loginDialog.getActivity().getString(R.string.store_login_message_login_fail));
                            } else {
                                //連線失敗
                                message = loginDialog.getActivity().getString(R.string.store_login_message_network_fail) + ":" +
                                        ((NlpiApplication)loginDialog.getActivity().getApplication()).describeError(loginDialog.loginTask.errorMessage);
                                //顯示登入失敗
                                loginDialog.loginImage.setImageResource(R.drawable.lc_login_fail);
                                loginDialog.loginText.setText(loginDialog.getActivity().getString(R.string.store_login_message_login_fail));
                            }
                        }
                        // The result alert is skipped in the 413 case, where the device dialog
                        // takes over. It is also skipped when the host activity is missing or
                        // finishing.
                        if (!userFinished) {
                            if(loginDialog.getActivity() != null && !loginDialog.getActivity().isFinishing())
                                new AlertDialog.Builder(loginDialog.getActivity())
                                        .setCancelable(false)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.common_confirm, new DialogButtonListener(loginDialog, status, 2))
                                        .show();
                        }
                    }

                } else {
                    // first holds the view weakly. The same three response codes are handled, but
                    // the view re-enables its own inputs and every text and alert goes through its
                    // context.
                    WeakReference weakReference2 = (WeakReference) first;
                    if (weakReference2 != null && weakReference2.get() != null) {
                        NeedLoginView needLoginView = (NeedLoginView) weakReference2.get();
                        needLoginView.progressBar.setVisibility(View.GONE);
                        needLoginView.loginText.setVisibility(View.VISIBLE);
                        //登入欄位可編輯
                        needLoginView.accountInput.setEnabled(true);
                        needLoginView.pwdInput.setEnabled(true);
                        needLoginView.loginButtonSection.setEnabled(true);
                        LoginResult loginResult = needLoginView.loginTask.result;
                        int status = needLoginView.loginTask.status;
                        if (loginResult != null)
                            message = loginResult.getUserMessage();
                        //是否顯示訊息對話窗
                        boolean changeImage = true;
                        // changeImage only decides whether the closing alert is shown, and the 413
                        // case clears it.
                        if (loginResult != null && 200 == loginResult.getResponseCode()) {
                            //紀錄CODE
                            String responseCode = needLoginView.loginTask.responseCode;
                            if ("413".equals(responseCode)) {
                                //裝置數量已額滿，需執行刪除裝置對話窗
                                needLoginView.pendingListener = new ActionReceiver(needLoginView, 2);
                                // As in the dialog branch, the receiver is kept on the view and
                                // registered against the view's context before the device dialog
                                // opens.
                                IntentFilter filter = new IntentFilter("remove.device.broadcast");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    ReceiverCompat.registerContextReceiver(needLoginView.getContext(), needLoginView.pendingListener, filter);
                                } else {
                                    needLoginView.getContext().registerReceiver(needLoginView.pendingListener, filter);
                                }
                                // The view's context is cast to StoreActivity for the device
                                // dialog, so the view must live inside that activity.
                                DeviceVO deviceVO = (DeviceVO) new Gson().fromJson(needLoginView.loginTask.responseBody, DeviceVO.class);
                                ((StoreActivity) needLoginView.getContext()).showDeleteDeviceDialog(deviceVO, needLoginView.entrance);
                                changeImage = false;

                            } else if ("200".equals(responseCode)) {
                                //記錄帳號資訊
                                String provider = needLoginView.loginTask.provider;
                                String owner = needLoginView.loginTask.owner;
                                String channel = needLoginView.loginTask.channel;
                                AppConfig.debugFlag = true;
                                //儲存會員資訊
                                SyncDatabase db = new SyncDatabase(21);
                                UserInfo user = new UserInfo();
                                user.account = needLoginView.accountInput.getText().toString();
                                user.userId = loginResult.getUserId();
                                user.password = needLoginView.pwdInput.getText().toString();
                                user.vendor = provider;
                                user.serialId = loginResult.getSerialId();
                                // The view has no email input, so the stored email is empty.
                                user.email = "";
                                user.owner = owner;
                                user.channel = channel;
                                user.domainId = provider + "-" + loginResult.getUserId().toLowerCase();
                                // The user is also attached to the view's entrance as contentInfo.
                                // The registry entry is that entrance, or lemonEntrance when a
                                // channel is present.
                                needLoginView.entrance.contentInfo = user;
                                EntranceRegistry.getInstance().register(
                                        channel == null ? needLoginView.entrance : needLoginView.lemonEntrance, user);
                                UserInfo user2 = db.findUser(user.userId, user.vendor);
                                if (user2 == null)
                                    db.insertUser(user);
                                else
                                    db.updateUser(user);
                                FirebaseMessaging.getInstance().subscribeToTopic(DrmClient.toHex(
                                        CryptoUtils.sha256(user.domainId.toLowerCase())).toLowerCase());
                                if (message == null)
                                    message = needLoginView.getContext().getString(R.string.store_login_message_login_success);
                                //顯示登入成功，並且顯示登出按鈕
                                needLoginView.loginImage.setImageResource(R.drawable.lc_login_success);
                                needLoginView.loginText.setText(needLoginView.getContext().getString(R.string.store_login_message_out));
                            } else if ("0".equals(responseCode)) {
                                //裝置錯誤
                                message = needLoginView.getContext().getString(R.string.store_login_message_device_fail) + ":" +
                                        ((NlpiApplication) ((StoreActivity) needLoginView.getContext()).getApplication()).describeError(needLoginView.loginTask.errorMessage);
                                status = 2;
                            }
                        } else {
                            if (loginResult != null) {
                                //登入失敗
                                if (message == null || message.length() == 0)
                                    message = needLoginView.getContext().getString(R.string.store_login_message_fail);
                                //顯示登入失敗
                                needLoginView.loginImage.setImageResource(R.drawable.lc_login_fail);
                                needLoginView.loginText.setText(needLoginView.getContext().getString(R.string.store_login_message_login_fail));
                            } else {
                                //連線失敗
                                message = needLoginView.loginTask.errorMessage + ":" +
                                        ((NlpiApplication) ((StoreActivity) needLoginView.getContext()).getApplication()).describeError(needLoginView.loginTask.errorMessage);

                                //顯示登入失敗
                                needLoginView.loginImage.setImageResource(R.drawable.lc_login_fail);
                                needLoginView.loginText.setText(needLoginView.getContext().getString(R.string.store_login_message_login_fail));
                            }
                        }
                        if (changeImage) {
                            // The context is cast to StoreActivity for the finishing check. The
                            // button listener receives the view, the status and 0.
                            if (needLoginView.getContext() != null && !((StoreActivity) needLoginView.getContext()).isFinishing())
                                new AlertDialog.Builder(needLoginView.getContext()).setCancelable(false).setMessage(message)
                                        .setPositiveButton(R.string.common_confirm, new DialogButtonListener(needLoginView, status, 0))
                                        .show();
                        }
                    }
                }
                break;
            }
            case KIND_BUY_BOOK: {
                // The reference is not null-checked, because the buy-book constructor always sets
                // second.
                WeakReference weakReference = (WeakReference) second;
                if (weakReference.get() != null) {
                    StoreActivity storeActivity = (StoreActivity) weakReference.get();
                    // A buy-book dialog left under the same tag is removed in the same transaction
                    // that adds the new one, so repeated runs replace rather than stack dialogs.
                    // addToBackStack lets Back undo the whole transaction.
                    FragmentTransaction transaction = storeActivity.getFragmentManager().beginTransaction();
                    Fragment fragment = storeActivity.getFragmentManager().findFragmentByTag("BUY_BOOK_DIALOG_FRAGMENT");
                    if (fragment != null) transaction.remove(fragment);
                    transaction.addToBackStack(null);
                    // Create and add the new BuyBookDialog
                    BuyBookDialog dialogFragment = new BuyBookDialog(0);
                    BuyBookTask buyBookTask = (BuyBookTask) first;
                    // The new dialog loads the url carried by the buy-book job.
                    dialogFragment.url = buyBookTask.url;
                    // When the activity is finishing, the transaction is built but never
                    // committed, so no fragment changes.
                    transaction.add(dialogFragment, "BUY_BOOK_DIALOG_FRAGMENT");
                    // Commit the transaction
                    if(!storeActivity.isFinishing()) transaction.commit();
                }
                break;
            }
            case KIND_BORROW_HISTORY: {
                // The reference is not null-checked, because the borrow-history constructor always
                // sets second.
                WeakReference weakReference = (WeakReference) second;
                if (weakReference.get() != null) {
                    StoreLoginDialog loginDialog = (StoreLoginDialog) weakReference.get();
                    // Follows the same replace-under-tag pattern as buy-book, using the login
                    // dialog's fragment manager.
                    FragmentTransaction transaction = loginDialog.getFragmentManager().beginTransaction();
                    Fragment fragment = loginDialog.getFragmentManager().findFragmentByTag("Borrow_History_Dialog_Fragment");
                    if (fragment != null) transaction.remove(fragment);
                    transaction.addToBackStack(null);
                    // Create and add the new WebViewDialogFragment
                    WebViewDialogFragment dialogFragment = new WebViewDialogFragment(0);
                    GeneralTask history = (GeneralTask) first;
                    // The history url is the job's input cast to String. Width and height are
                    // copied from the login dialog's tabIndexF and tabCountG fields as they stand.
                    dialogFragment.url = (String) history.input;
                    dialogFragment.dialogWidth = loginDialog.tabIndexF;
                    dialogFragment.dialogHeight = loginDialog.tabCountG;
                    dialogFragment.closeClickListener = new LoginClickListener(loginDialog, 2);
                    transaction.add(dialogFragment, "Borrow_History_Dialog_Fragment");
                    // Commit the transaction
                    if(!loginDialog.getActivity().isFinishing()) transaction.commit();
                }
                break;
            }
            default: {
                // In the default kind the SSO dialog is held directly in first and second is the
                // DrmContent entry being bound. The task's result and status are read before the
                // dismissed check, so loginTask must already be set.
                StoreSsoLoginDialog ssoLoginDialog = (StoreSsoLoginDialog) first;
                DeviceAddTask createTask = ssoLoginDialog.loginTask;
                boolean handled = false;
                LoginResult result = createTask.result;
                int status = createTask.status;
                String message = "";
                if (result != null) message = result.getUserMessage();
                // Nothing below runs once the dialog is dismissed or no longer attached to an
                // activity.
                if(!ssoLoginDialog.dismissed && ssoLoginDialog.getActivity() != null) {
                    //登入結果回來，要顯示結果
                    if (result != null && 200 == result.getResponseCode()) {
                        //紀錄CODE
                        String responseCode = ssoLoginDialog.loginTask.responseCode;
                        // The same three response codes as in the other login branches are
                        // handled. In the 413 case an SSOAuthReceiver, stored in fallbackTask, is
                        // registered before the device dialog opens, and the bound entry in second
                        // is handed to that dialog.
                        if ("413".equals(responseCode)) {
                            //裝置數量已額滿，需執行刪除裝置對話窗
                            ssoLoginDialog.fallbackTask = new SSOAuthReceiver(ssoLoginDialog, 1);
                            IntentFilter filter = new IntentFilter("remove.device.broadcast");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                ReceiverCompat.registerContextReceiver(ssoLoginDialog.getActivity(), ssoLoginDialog.fallbackTask, filter);
                            } else {
                                ssoLoginDialog.getActivity().registerReceiver(ssoLoginDialog.fallbackTask, filter);
                            }
                            DeviceVO deviceVO = (DeviceVO) new Gson().fromJson(ssoLoginDialog.loginTask.responseBody, DeviceVO.class);
                            ((StoreActivity)ssoLoginDialog.getActivity()).showDeleteDeviceDialog(deviceVO, (DrmContent) second);
                            handled = true;

                        } else if ("200".equals(responseCode)) {
                            //記錄帳號資訊
                            DrmContent bind = (DrmContent) second;
                            String provider = bind.drmKey;
                            String owner = bind.isbnCode;
                            AppConfig.debugFlag = true;
                            //儲存會員資訊
                            SyncDatabase db = new SyncDatabase(21);
                            UserInfo user = new UserInfo();
                            // An SSO login has no typed password. The account doubles as userId,
                            // the session token is stored both as password and serialId, and
                            // returnUrl is stored as the channel.
                            user.account = ssoLoginDialog.account;
                            user.userId = user.account;
                            user.password = ssoLoginDialog.sessionToken;
                            user.vendor = provider;
                            user.serialId = user.password;
                            user.email = "";
                            user.owner = owner;
                            user.channel = ssoLoginDialog.returnUrl;
                            // domainId uses the lower-cased SSO account where the other branches
                            // use the server's user id. The user is then registered under the
                            // dialog's bookInfo entry.
                            user.domainId = provider + "-" + ssoLoginDialog.account.toLowerCase();
                            EntranceRegistry.getInstance().register(ssoLoginDialog.bookInfo, user);
                            UserInfo user2 = db.findUser(user.userId, user.vendor);
                            if (user2 == null)
                                db.insertUser(user);
                            else
                                db.updateUser(user);
                            // Completion of the topic subscription is handed to a MetadataDecoder
                            // listener, which the other login branches do not attach.
                            FirebaseMessaging.getInstance().subscribeToTopic(DrmClient.toHex(
                                    CryptoUtils.sha256(user.domainId.toLowerCase())).toLowerCase())
                                    .addOnCompleteListener(new MetadataDecoder(11));
                            if (message == null)
                                message = ssoLoginDialog.getActivity().getString(R.string.store_login_message_login_success);
                        } else if ("0".equals(responseCode)) {
                            //裝置錯誤
                            message = ssoLoginDialog.getActivity().getString(R.string.store_login_message_device_fail) + ":" +
                                    ((NlpiApplication) ssoLoginDialog.getActivity().getApplication()).describeError(ssoLoginDialog.loginTask.errorMessage);
                            status = 2;
                        }
                    } else {
                        // Failures here change no login image; only the alert message differs
                        // between a rejected login and a missing result.
                        if (result != null) {
                            //登入失敗
                            if (message == null || message.length() == 0)
                                message = ssoLoginDialog.getActivity().getString(R.string.store_login_message_fail);
                        } else {
                            //連線失敗
                            message = ssoLoginDialog.loginTask.errorMessage + ":" +
                                    ((NlpiApplication) ssoLoginDialog.getActivity().getApplication()).describeError(ssoLoginDialog.loginTask.errorMessage);
                        }
                    }
                    // The alert is shown unless the 413 device flow took over or the activity is
                    // finishing. Its listener receives this task, the status and 3.
                    if (!handled && ssoLoginDialog.getActivity() != null && !ssoLoginDialog.getActivity().isFinishing())
                        new AlertDialog.Builder(ssoLoginDialog.getActivity()).setCancelable(false).setMessage(message)
                            .setPositiveButton(R.string.common_confirm, new DialogButtonListener(this, status, 3))
                            .show();
                    // The cookie receiver is unregistered and the field cleared, because
                    // unregistering a receiver that is no longer registered throws
                    // IllegalArgumentException.
                    if (ssoLoginDialog.cookieTask != null) {
                        ssoLoginDialog.getActivity().unregisterReceiver(ssoLoginDialog.cookieTask);
                        ssoLoginDialog.cookieTask = null;
                    }
                }
                break;
            }
        }
    }
}
