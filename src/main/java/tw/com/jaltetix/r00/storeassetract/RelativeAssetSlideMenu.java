/*
 * Shows one store asset's details in a RelativeLayout panel that slides in from the side, handles
 * its lend, reserve and like actions, and lets the user drag it away. The constructor inflates the
 * layout and wires the buttons and the lend-vendor popup. setAssetMeta then fills the cover
 * images, texts, counts, format label, like state, intro, table of contents, button states and a
 * three-column grid of related assets. onInterceptTouchEvent turns horizontal drags into panel
 * movement and snaps the panel open or shut, toggling the DrawerLayout lock held by
 * assetMenuManager. Lending, reserving and status loading each resolve a logged-in Entrance
 * through EntranceManager and start a LendTask, ReserveTask or CollectionTask. setAssetMenuManager
 * must be called before touches arrive, and setAssetMeta before fetchAssetStatus or lending.
 */
package tw.com.jaltetix.r00.storeassetract;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity$6;
import androidx.activity.OnBackPressedCallback$1;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.domain.AssetMeta;

import java.util.List;

import store.AssetMenuManager;
import store.CloseClickListener;
import store.CollectHintListener;
import store.DelayedSetupRunnable;
import store.IntroClickListener;
import store.LendClickListener;
import store.LendQuotaConfirmListener;
import store.LendVendorAdapter;
import store.LikeClickListener;
import store.LikeLayoutClickListener;
import store.SlideAssetMenuFragment;
import app.store.ui.StoreActivity;
import store.StoreState;
import store.TocClickListener;
import store.TrialClickListener;
import store.VendorItemClickListener;

import com.ralrelix.domain.AppConfig;
import account.Entrance;
import account.EntranceManager;

import task.AssetMetaTask;
import task.CollectionTask;
import task.LendTask;
import task.ReserveTask;

import callback.AssetMetaCallback;
import callback.CollectionCallback;

import image.ImageUtils;

import database.AccountStore;

import transform.CoverTransformation;

import hint.HintPopup;

import util.DisplayUtils;

/**
 * Every lookup below uses the layout inflated in the constructor, and casts getContext() to
 * StoreActivity or Activity, so the view must be created with a StoreActivity context.
 */
public final class RelativeAssetSlideMenu extends RelativeLayout {

    /**
     * Dereferenced without a null check on every intercepted touch and on related-item clicks, so
     * it must be set before the panel receives input.
     */
    public AssetMenuManager assetMenuManager;
    public Entrance entrance;
    /**
     * Glide request manager used for the two cover loads in setAssetMeta and for each
     * related-asset cover bound by AssetAdapter.
     */
    public RequestManager imageLoader;
    /**
     * The list AssetAdapter reads directly by position; recycle clears it in place before
     * notifying the adapter.
     */
    public List<AssetMeta.RelativeAssets> relativeAssets;
    public AssetAdapter adapter;
    public RelativeLayout tocContainer;
    public TextView tocText;
    public AssetMeta assetMeta;
    public TextView lendButton;
    public TextView trialButton;
    public TextView likeText;
    public LinearLayout likeLayout;
    /**
     * Filled from assetMeta.getHaveCollection() in setAssetMeta; updateLikeButton picks icon and
     * label from it and fetchAssetStatus hands its current value to CollectionTask.
     */
    public boolean liked = false;
    public ImageButton closeButton;
    public ImageView coverImage;
    public TextView authorText;
    public TextView titleText;
    public TextView publisherText;
    public TextView availableCountText;
    public TextView reserveCountText;
    public TextView publishDateText;
    public TextView tocLabel;
    public View tocLine;
    /**
     * setAssetMeta appends one line per TOC entry with +=, and no code here resets it, so a second
     * call on the same instance extends the earlier text.
     */
    public String tocString = "";
    /**
     * Widest line length in characters found by ellipsizeText; it only ever grows, so it carries
     * over between calls and between TextViews.
     */
    public int maxLineLength = 0;
    public boolean hasOnlineReading = false;
    public TextView relativeLabel;
    public RecyclerView relativeList;
    public ImageView topImage;
    public TextView formatText;
    public TextView viewCountText;
    /**
     * Focusable popup listing lend vendors; VendorItemClickListener receives this menu to act on
     * the chosen row.
     */
    public PopupWindow vendorPopup;
    public ListView vendorList;
    public LendVendorAdapter vendorAdapter;
    public MenuScrollView scrollView;
    public TextView availableInfoTitle;
    public View availableInfoLine;
    public LinearLayout availableInfoLayout;
    public TextView introText;
    public TextView introLabel;
    public View introLine;
    public RelativeLayout introContent;
    /**
     * Used by ellipsizeText to attach the asset title as custom keys before recording a failure.
     */
    public FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    /**
     * Finger movement since ACTION_DOWN in this view's coordinates, recomputed on every
     * ACTION_MOVE and used only to choose horizontal or vertical drag.
     */
    public float deltaX;
    public float deltaY;
    /**
     * Touch-down position in view coordinates, the origin for deltaX and deltaY.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * getX() minus the raw touch x at ACTION_DOWN, so raw x plus this offset gives the panel
     * position that keeps the same point under the finger. Example: panel at x 0, finger down at
     * raw 300 gives -300; moving to raw 420 yields target x 120.
     */
    public float dragOffset;
    // 是否进行了移动，值false为点击事件，true为移动事件
    public boolean isMoved = false;
    // 是否垂直向侧拉菜单滑动
    public boolean isVerticalDrag = false;
    // 是否水平向侧拉菜单滑动
    public boolean isHorizontalDrag = false;


    /**
     * fetchAssetStatus starts a CollectionTask only while this is null, so a second call reuses
     * nothing and starts nothing as long as it stays set.
     */
    public CollectionTask loadTask;
    /**
     * Opaque value passed unchanged to every LendTask and ReserveTask this menu starts.
     */
    public String para;


    /**
     * Builds the view tree and static listeners only; no asset data is shown until setAssetMeta
     * runs.
     */
    public RelativeAssetSlideMenu(Context context, Entrance entrance, RequestManager imageLoader) {
        super(context);
        this.entrance = entrance;
        this.imageLoader = imageLoader;
        // The inflated layout becomes this layout's child, which is what lets the findViewById
        // calls below resolve.
        addView(View.inflate(context, R.layout.slide_asset_menu_fragment, null));

        // Inflated through the StoreActivity's inflater with no parent; the popup below owns it.
        View lendList =
                ((StoreActivity) getContext()).getLayoutInflater().inflate(R.layout.slide_asset_menu_lend_vendor_list, null);
        int popupMenuWidth =
                getResources().getDimensionPixelSize(R.dimen.store_lend_popup_menu_width);
        // Width comes from a dimension resource and height wraps the list; passing true makes the
        // popup focusable so it takes key and touch focus while shown.
        vendorPopup = new PopupWindow(lendList, popupMenuWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background drawable lets the popup close on touches outside it.
        vendorPopup.setBackgroundDrawable(new BitmapDrawable());
        vendorList = (ListView) lendList.findViewById(R.id.lend_vendor_list);
        vendorAdapter = new LendVendorAdapter(getContext());
        vendorList.setAdapter(vendorAdapter);
        vendorList.setOnItemClickListener(new VendorItemClickListener(RelativeAssetSlideMenu.this));

        scrollView = (MenuScrollView) findViewById(R.id.nestedScrollView);

        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        topImage = (ImageView) findViewById(R.id.topImageBg);
        coverImage = (ImageView) findViewById(R.id.store_menu_cover);
        titleText = (TextView) findViewById(R.id.store_menu_title);
        authorText = (TextView) findViewById(R.id.store_menu_auth_label);
        publisherText = (TextView) findViewById(R.id.store_menu_publish_label);
        publishDateText = (TextView) findViewById(R.id.store_menu_publish_date_label);
        availableCountText = (TextView) findViewById(R.id.store_menu_lend_count_label);
        reserveCountText = (TextView) findViewById(R.id.store_menu_reserve_count_label);
        availableInfoTitle = (TextView) findViewById(R.id.availableInfoTitle);
        availableInfoLine = findViewById(R.id.availableInfoLine);
        availableInfoLayout = (LinearLayout) findViewById(R.id.availableInfoLL);
        formatText = (TextView) findViewById(R.id.store_menu_format_label);
        viewCountText = (TextView) findViewById(R.id.viewCountTV);
        introText = (TextView) findViewById(R.id.store_menu_intro);
        introLabel = (TextView) findViewById(R.id.store_menu_intro_label);
        introLine = findViewById(R.id.store_menu_intro_line);
        introContent = (RelativeLayout) findViewById(R.id.store_menu_intro_content);
        tocText = (TextView) findViewById(R.id.store_menu_toc);
        this.tocLabel = (TextView) findViewById(R.id.store_menu_toc_label);
        this.tocLine = findViewById(R.id.store_menu_toc_line);
        this.tocContainer = (RelativeLayout) findViewById(R.id.store_menu_toc_content);
        relativeLabel = (TextView) findViewById(R.id.store_menu_relative_label);

        this.relativeList = (RecyclerView) findViewById(R.id.relativeRecyclerView);

        this.lendButton = (TextView) findViewById(R.id.store_menu_lend_btn);

        this.lendButton.setOnClickListener(new LendClickListener(this));
        this.trialButton = (TextView) findViewById(R.id.store_menu_free_btn);
        this.trialButton.setOnClickListener(new TrialClickListener(RelativeAssetSlideMenu.this));

        this.closeButton.setOnClickListener(new CloseClickListener(RelativeAssetSlideMenu.this));
        likeText = (TextView) findViewById(R.id.likeTV);
        likeLayout = (LinearLayout) findViewById(R.id.likeLL);
        // Like controls start hidden unless the app code matches; setAssetMeta decides visibility
        // again with its own app-code check.
        if (!OnBackPressedCallback$1.substring(6, "").equals(AppConfig.appCode)) {
            likeText.setVisibility(GONE);
            likeLayout.setVisibility(GONE);
        }
    }

    /**
     * 檢查還有借閱名額。
     */
    public static void checkLendQuota(RelativeAssetSlideMenu menu, AssetMeta.Copies copies) {
        // When getRalrelixType() is non-empty the copy is lent at once through lendCopy; otherwise
        // a confirmation dialog appears and LendQuotaConfirmListener gets the menu and copy to
        // continue.
        if (!"".equals(copies.getRalrelixType()) && !"".equals(copies.getRalrelixType())) {
            menu.lendCopy(copies);
        } else {
            // Picks which quota message the confirmation dialog shows, based on whether
            // getRalrelixType() is empty.
            String noCountMessageString;
            if ("".equals(copies.getRalrelixType())) {
                noCountMessageString = menu.getContext().getString(R.string.lend_quota_msg_count);
            } else {
                noCountMessageString = menu.getContext().getString(R.string.lend_quota_msg);
            }

            // The dialog is skipped when the context is gone or the activity is finishing, since a
            // dialog cannot attach to a window that is being torn down.
            if (menu.getContext() != null && !((StoreActivity) menu.getContext()).isFinishing()) {
                new AlertDialog.Builder(menu.getContext()).setTitle(R.string.common_message)
                        .setMessage(noCountMessageString)
                        .setNegativeButton(R.string.common_cancel, null)
                        .setPositiveButton(R.string.common_confirm, new LendQuotaConfirmListener(menu, copies)).show();

            }
        }
    }

    public static boolean ellipsizeText(RelativeAssetSlideMenu menu, TextView tv) {
        boolean hasEllipsized = false;
        // If the text is longer than maximum lines, we set text by substring to reset the content in TextView.
        if (tv.getLineCount() >= tv.getMaxLines()) {
            // getLayout() is null before the view is laid out, and a limit below 2 gives a
            // negative line index; such failures land in the catch and the method returns false.
            try {
                for (int i = 0; i < tv.getMaxLines() - 1; i++) {
                    int lineWidth = tv.getLayout().getLineEnd(i) - tv.getLayout().getLineStart(i);
                    if (lineWidth > menu.maxLineLength) {
                        menu.maxLineLength = lineWidth;
                    }
                }
                int ellipsisStart = tv.getLayout().getEllipsisStart(tv.getMaxLines() - 1);
                int ellipsisCount = tv.getLayout().getEllipsisCount(tv.getMaxLines() - 1);
                int lineEndIndex = tv.getLayout().getLineEnd(tv.getMaxLines() - 2);
                // When the last line is nearly as long as the widest line, two more characters are
                // removed so the trimmed text still leaves room for the ellipsis on that line.
                if (ellipsisCount > 0 && (menu.maxLineLength - ellipsisStart < 10)) {
                    tv.setText(tv.getText().toString().substring(0, lineEndIndex + ellipsisStart - 2));
                } else {
                    tv.setText(tv.getText().toString().substring(0, lineEndIndex + ellipsisStart));
                }
                hasEllipsized = true;
            } catch (Exception e) {
                // Failures are reported to Crashlytics with the asset title as custom keys only
                // when an asset is loaded; the stack trace is printed in every case.
                if (menu.assetMeta != null) {
                    menu.crashlytics.setCustomKey(ComponentActivity$6.insert("", -11), menu.assetMeta.getTitle());
                    menu.crashlytics.setCustomKey(ComponentActivity$6.insert("", 41), menu.assetMeta.getTitle());
                    menu.crashlytics.setCustomKey(ComponentActivity$6.insert("", 63), ComponentActivity$6.insert("", 183));
                    menu.crashlytics.recordException(e);
                }
                e.printStackTrace();
            }
        }
        return hasEllipsized;
    }

    /**
     * Copies from the entrance's own tenant reserve with null vendor and type, so ReserveTask
     * receives no vendor; copies from another vendor pass the copy's vendor and getRalrelixType()
     * through.
     */
    public static void reserveCopy(RelativeAssetSlideMenu menu, AssetMeta.Copies copy) {
        if (menu.entrance.tenantId.equals(copy.getVendor())) {
            menu.showReserveEmailDialog(null, null);
        } else {
            menu.showReserveEmailDialog(copy.getVendor(), copy.getRalrelixType());
        }
    }

    /**
     * Refreshes the asset's collection state in the background; it is a no-op until setAssetMeta
     * has stored an asset.
     */
    public static void fetchAssetStatus(RelativeAssetSlideMenu menu, Entrance entrance) {
        if (menu.assetMeta == null) {
            return;
        }

        // A null entrance means no login, which shows a login-first dialog named after the menu's
        // own entrance instead of starting a task.
        if (entrance != null) {
            if (menu.loadTask == null) {
                // The task receives the current liked flag and the asset uuid; CollectionCallback
                // holds the menu to apply the result.
                menu.loadTask = new CollectionTask(entrance, menu.liked, menu.assetMeta.getUuid());
                CollectionTask task = menu.loadTask;
                CollectionCallback callback = new CollectionCallback(menu);
                task.listeners.add(callback);
                // THREAD_POOL_EXECUTOR lets this run beside other AsyncTasks instead of waiting in
                // the default serial queue.
                menu.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else if (menu.getContext() != null && !((StoreActivity) menu.getContext()).isFinishing()) {
            // The dialog needs menu.entrance for its name argument, so nothing is shown when that
            // is also null.
            if (menu.entrance != null) {
                new AlertDialog.Builder(menu.getContext())
                        .setTitle(R.string.common_message)
                        .setMessage(menu.getContext().getString(R.string.common_login_first, menu.entrance.name))
                        .setPositiveButton(R.string.common_confirm, null)
                        .show();
            }
        }
    }

    /**
     * Starts a LendTask for one copy when the relevant tenant has a logged-in Entrance, or shows a
     * login-first dialog otherwise. Both branches run the task with execute(), the serial
     * AsyncTask executor.
     */
    public final void lendCopy(AssetMeta.Copies copy) {
        // A copy from this menu's own tenant is lent under that tenant's login without a vendor
        // argument.
        if (entrance.tenantId.equals(copy.getVendor())) {
            String lendRalrelixType = copy.getRalrelixType();
            String tenantId = entrance.tenantId;
            Entrance loginEntrance =
                    EntranceManager.getInstance().getEntrance(tenantId);
            if (loginEntrance != null) {
                LendTask asyncTask =
                        new LendTask(getContext(), loginEntrance, assetMeta,
                                loginEntrance.tenantId, lendRalrelixType, para);
                asyncTask.execute(new Void[0]);
            } else if (getContext() != null && !((StoreActivity) getContext()).isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.common_message)
                        .setMessage(getContext().getString(R.string.common_login_first, entrance.name))
                        .setPositiveButton(R.string.common_confirm, null)
                        .show();
            }
        } else {
            // A copy from another vendor is lent under the tenant of StoreState's current
            // entrance, with the vendor passed explicitly; the dialog still names this menu's
            // entrance.
            String lendVendor = copy.getVendor();
            String lendRalrelixType = copy.getRalrelixType();
            String tenantId = StoreState.getEntrance().tenantId;
            Entrance loginEntrance =
                    EntranceManager.getInstance().getEntrance(tenantId);
            if (loginEntrance != null) {
                LendTask task =
                        new LendTask(getContext(), loginEntrance, assetMeta, loginEntrance.tenantId, lendVendor, lendRalrelixType, para);
                task.execute(new Void[0]);
            } else if (getContext() != null && !((StoreActivity) getContext()).isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.common_message)
                        .setMessage(getContext().getString(R.string.common_login_first, entrance.name))
                        .setPositiveButton(R.string.common_confirm, null)
                        .show();
            }
        }
    }

    /**
     * Releases images and the related-asset grid, then detaches this view from its parent. It must
     * be called while attached: getParent() is cast and used without a null check, so a second
     * call after removal would throw.
     */
    public final void recycle() {

        // Glide.with rejects a destroyed activity, so the image requests are cleared only while
        // the activity is alive.
        if (!((Activity) getContext()).isDestroyed()) {
            Glide.with(getContext()).clear(coverImage);
            Glide.with(getContext()).clear(topImage);
        }

        if (adapter != null) {
            // The count is read before the list is emptied so notifyItemRangeRemoved reports the
            // full removed range; with 6 related assets this is range 0 to 6.
            final int itemCount = adapter.getItemCount();
            if (this.relativeAssets != null) {
                this.relativeAssets.clear();
            }
            adapter.notifyItemRangeRemoved(0, itemCount);
        }
        // Drops the item views and the recycled-view pool, then detaches the adapter so the grid
        // no longer holds holders or callbacks.
        relativeList.removeAllViews();
        relativeList.getRecycledViewPool().clear();
        relativeList.setAdapter(null);

        if (coverImage != null) {
            ImageUtils.release(coverImage);
        }
        if (topImage != null) {
            ImageUtils.release(topImage);
        }
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Asks for a reservation e-mail and, on a valid address, stores it on the logged-in user and
     * starts a ReserveTask. vendor and type may be null, as reserveCopy passes for the own
     * tenant's copies.
     */
    public final void showReserveEmailDialog(final String vendor, final String ralrelixType) {
        String tenantId = StoreState.getEntrance().tenantId;
        final Entrance loginEntrance = EntranceManager.getInstance().getEntrance(tenantId);
        // Without a logged-in Entrance that has a user, a login-first dialog is shown instead,
        // named after this menu's entrance.
        if (loginEntrance != null && loginEntrance.user != null) {
            LayoutInflater li = LayoutInflater.from(getContext());
            View view = li.inflate(R.layout.reserve_email, null);
            // The field is prefilled with the user's stored e-mail so confirming unchanged keeps
            // it.
            final EditText email = (EditText) view.findViewById(R.id.reserve_email_et);
            email.setText(loginEntrance.user.email);
            if (getContext() != null && !((StoreActivity) getContext()).isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.reserve_ask_email)
                        .setView(view)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String address = email.getText().toString();
                                // Only an address that matches Patterns.EMAIL_ADDRESS proceeds;
                                // anything else shows an error dialog and starts no task.
                                if (Patterns.EMAIL_ADDRESS.matcher(address).matches() && !address.equals("")) {
                                    loginEntrance.user.email = address;
                                    // The accepted address is written to the in-memory user and
                                    // then persisted through AccountStore before the reservation
                                    // starts.
                                    new AccountStore(3).save(loginEntrance.user);
                                    ReserveTask asyncTask =
                                            new ReserveTask(getContext(), loginEntrance,
                                                    assetMeta,
                                                    loginEntrance.tenantId,
                                                    vendor, ralrelixType, para);
                                    asyncTask.execute(new Void[0]);
                                } else {
                                    if (getContext() != null && !((StoreActivity) getContext()).isFinishing()) {
                                        new AlertDialog.Builder(getContext())
                                                .setTitle(R.string.common_error)
                                                .setMessage(R.string.reserve_ask_email_error)
                                                .setPositiveButton(R.string.common_confirm, null)
                                                .show();
                                    }
                                }
                            }
                        }).show();
            }
        } else {
            if (getContext() != null && !((StoreActivity) getContext()).isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.common_message)
                        .setMessage(getContext().getString(R.string.common_login_first, entrance.name))
                        .setPositiveButton(R.string.common_confirm, null)
                        .show();
            }
        }
    }

    /**
     * Picks the filled or outline like drawable and the add or remove label from liked; callers
     * change liked first, then call this.
     */
    public final void updateLikeButton() {
        Drawable likeDrawable = getContext().getResources().getDrawable(liked ? R.drawable.like : R.drawable.like_off);
        likeText.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null);
        likeText.setText(getContext().getString(liked ? R.string.asset_menu_remove_like : R.string.asset_menu_add_like));
    }

    public void setPara(String para) {
        this.para = para;
    }

    public void setEntrance(Entrance entrance) {
        this.entrance = entrance;
    }

    public void setSlideAssetMenuFragment(SlideAssetMenuFragment assetMenuFragment) {
    }

    public void setAssetMenuManager(AssetMenuManager assetMenuManager) {
        this.assetMenuManager = assetMenuManager;
    }

    /**
     * Fills every section from one asset record and must run before lending, reserving or
     * fetchAssetStatus, which all read assetMeta. Sections with no data are hidden rather than
     * left empty.
     */
    public void setAssetMeta(AssetMeta assetMeta) {
        // Stored first because the click listeners created below read the asset back from this
        // field.
        this.assetMeta = assetMeta;

        try {
            // The same cover URL feeds both the top background (through CoverTransformation) and
            // the cover view; each load has its own try so one failure skips neither the other
            // load nor the texts below.
            imageLoader.load(assetMeta.getCoverUrl()).p(new CoverTransformation(10, 1), true).into(this.topImage);
        } catch (Exception e) {
            ComponentActivity$6.insert("", 32);
            ComponentActivity$6.insert("", 120);
            e.printStackTrace();
        }

        try {
            imageLoader.load(assetMeta.getCoverUrl())
                       .f().into(this.coverImage);
        } catch (Exception e) {
            ComponentActivity$6.insert("", 153);
            ComponentActivity$6.insert("", 6);
            e.printStackTrace();
        }
        this.titleText.setText(assetMeta.getTitle());
        this.publisherText.setText(assetMeta.getPublisher());
        this.publishDateText.setText(assetMeta.getPublishDate());
        this.authorText.setText(assetMeta.getAuthor());

        // 設定是否五欄有資訊呈現，如沒有，就整排隱藏
        if (assetMeta.getCopies() == null) {
            findViewById(R.id.availableLL).setVisibility(View.GONE);
            findViewById(R.id.reserveLL).setVisibility(View.GONE);
        } else {
            // Sums available, waiting and total counts over all copies. Each value must be a
            // numeric string, since Integer.parseInt throws on anything else and nothing in this
            // method catches it.
            int available = 0;
            int waiting = 0;
            int copy = 0;
            int size = assetMeta.getCopies().size();
            for (int i = 0; i < size; i++) {
                AssetMeta.Copies copies = assetMeta.getCopies().get(i);
                available += Integer.parseInt(copies.getAvailable());
                waiting += Integer.parseInt(copies.getWaiting());
                copy += Integer.parseInt(copies.getCopy());
            }

            // Example: available 0 and copies 5 with waiting 2 shows only the reserve row reading
            // 2; available 3 shows only the availability row reading 3; available 99999 or more,
            // or no copies at all, hides both rows.
            if (available == 0 && copy == 0) {
                findViewById(R.id.availableLL).setVisibility(View.GONE);
                findViewById(R.id.reserveLL).setVisibility(View.GONE);
            } else if (available == 0) {
                findViewById(R.id.reserveLL).setVisibility(View.VISIBLE);
                reserveCountText.setText(String.valueOf(waiting));
                findViewById(R.id.availableLL).setVisibility(View.GONE);
            } else if (available < 99999) {
                findViewById(R.id.reserveLL).setVisibility(View.GONE);
                findViewById(R.id.availableLL).setVisibility(View.VISIBLE);
                availableCountText.setText(String.valueOf(available));
            } else {
                findViewById(R.id.reserveLL).setVisibility(View.GONE);
                findViewById(R.id.availableLL).setVisibility(View.GONE);
            }
        }

        // Builds the format label from each format's mimetype. iconString is set when any mimetype
        // contains the first marker; audioFormat takes a fallback value from either of two markers
        // only while still empty, but the third marker overwrites it whatever the order, so it
        // wins over the fallback.
        StringBuffer formatText = new StringBuffer();
        List<AssetMeta.Formats> formats = assetMeta.getFormats();
        String iconString = "";
        String audioFormat = "";
        if (formats != null) {
            final int formatsSize = formats.size();
            for (int i = 0; i < formatsSize; i++) {
                String mediaType = formats.get(i).getMimetype();
                if (mediaType.contains(OnBackPressedCallback$1.substring(115, ""))) {
                    iconString = OnBackPressedCallback$1.substring(89, "");
                }

                if (mediaType.contains(OnBackPressedCallback$1.substring(1701, ""))
                        || mediaType.contains(OnBackPressedCallback$1.substring(1617, ""))) {
                    if (audioFormat.length() == 0) {
                        audioFormat = OnBackPressedCallback$1.substring(455, "");
                    }
                }
                if (mediaType.contains(OnBackPressedCallback$1.substring(5, ""))) {
                    audioFormat = OnBackPressedCallback$1.substring(3, "");
                }
            }
        }

        // Parts go in a fixed order, icon part before audio part, and the label is only set when
        // at least one part was found.
        if (iconString.length() != 0) {
            formatText.append(iconString);
            formatText.append("");
        }

        if (audioFormat.length() != 0) {
            formatText.append(audioFormat);
            formatText.append("");
        }
        if (formatText.length() > 0) {
            this.formatText.setText(formatText.substring(0, formatText.length() - 1));
        }

        // A null view count shows as empty text; the content description prefixes the count with a
        // resource string for screen readers.
        this.viewCountText.setText(assetMeta.getViewCount() != null ? assetMeta.getViewCount() : "");
        this.viewCountText.setContentDescription(getContext().getString(R.string.store_menu_view_count_desc)
                + this.viewCountText.getText());

        // Like controls are active only for one app code; otherwise they are hidden. liked comes
        // from the asset, and both like listeners get the tenant's login entrance, which may be
        // null.
        if (ComponentActivity$6.insert("", 1767).equals(AppConfig.appCode)) {
            String tenantId = entrance.tenantId;
            final Entrance loginEntrance =
                    EntranceManager.getInstance().getEntrance(tenantId);
            this.liked = (assetMeta != null) && assetMeta.getHaveCollection();
            this.updateLikeButton();
            this.likeText.setOnClickListener(new LikeClickListener(RelativeAssetSlideMenu.this, loginEntrance));
            this.likeLayout.setOnClickListener(new LikeLayoutClickListener(RelativeAssetSlideMenu.this, loginEntrance));
            // Reads one boolean from private preferences and, when it is false, writes a boolean
            // and shows the first-use collect hint anchored on the like text.
            SharedPreferences sp = getContext().getSharedPreferences(ComponentActivity$6.insert("", 40), Context.MODE_PRIVATE);
            if (!sp.getBoolean(ComponentActivity$6.insert("", 5), false)) {
                sp.edit().putBoolean(ComponentActivity$6.insert("", 46), true).apply();
                // 第一次使用收藏功能時顯示提示
                HintPopup.show((Activity) this.getContext(), ((StoreActivity) this.getContext()).createHintTarget(this.likeText, this.getContext().getString(R.string.hint_asset_menu_first_using_collect_function)), new CollectHintListener(RelativeAssetSlideMenu.this));
            }
        } else {
            this.likeText.setVisibility(View.GONE);
            this.likeLayout.setVisibility(View.GONE);
        }

        // The availability-by-source section is hidden for a null or empty label list; otherwise
        // one inflated row per label is added. Rows are only added here, never removed, so calling
        // setAssetMeta again appends more.
        if (assetMeta.getCopiesLabel() == null || assetMeta.getCopiesLabel().size() == 0) {
            availableInfoTitle.setVisibility(View.GONE);
            availableInfoLine.setVisibility(View.GONE);
            availableInfoLayout.setVisibility(View.GONE);
        } else {
            availableInfoTitle.setVisibility(View.VISIBLE);
            availableInfoLine.setVisibility(View.VISIBLE);
            availableInfoLayout.setVisibility(View.VISIBLE);

            int size = assetMeta.getCopiesLabel().size();
            for (int i = 0; i < size; i++) {
                AssetMeta.CopiesLabel label = assetMeta.getCopiesLabel().get(i);
                ViewGroup labelLayout = availableInfoLayout;
                View item = View.inflate(getContext(), R.layout.asset_menu_copies_label_item, null);
                ((TextView) item.findViewById(R.id.copiesLabelTitle)).setText(label.getSource());
                String[] arr = label.getCopiesInfo().split("");
                ((TextView) item.findViewById(R.id.remainCount)).setText(arr[0]);
                ((TextView) item.findViewById(R.id.totalCount)).setText(arr[1]);
                labelLayout.addView(item);
            }
        }

        // A missing or empty description hides the intro label, divider and content together.
        if (assetMeta.getDescription() == null || assetMeta.getDescription().length() <= 0) {
            introLabel.setVisibility(View.GONE);
            introLine.setVisibility(View.GONE);
            introContent.setVisibility(View.GONE);
        } else {
            // The intro is shown collapsed to a resource-defined line count with an end ellipsis;
            // IntroClickListener handles taps on it.
            introText.setEllipsize(TextUtils.TruncateAt.END);
            introText.setMaxLines(getContext().getResources().getInteger(R.integer.store_menu_intro_max_lines));
            introText.setText(assetMeta.getDescription());
            introText.setOnClickListener(new IntroClickListener(RelativeAssetSlideMenu.this));
        }

        // A missing or empty table of contents hides its label, divider and container together.
        if (assetMeta.getToc() == null || assetMeta.getToc().size() <= 0) {
            tocLabel.setVisibility(View.GONE);
            tocLine.setVisibility(View.GONE);
            tocContainer.setVisibility(View.GONE);
        } else {
            final List<AssetMeta.Toc> tocs = assetMeta.getToc();
            if (tocs != null) {
                int size = tocs.size();
                for (int i = 0; i < size; i++) {
                    // Each TOC title becomes one line, a prefix marker then the title then a
                    // newline, appended to tocString.
                    AssetMeta.Toc toc = tocs.get(i);
                    tocString +=
                            OnBackPressedCallback$1.substring(115, "")
                                    + toc.getTitle() + '\n';
                }
            }

            // Collapsed the same way as the intro, with its own line-limit resource;
            // TocClickListener handles taps.
            tocText.setEllipsize(TextUtils.TruncateAt.END);
            tocText.setMaxLines(getContext().getResources().getInteger(R.integer.store_menu_toc_max_lines));
            tocText.setText(tocString);
            tocText.setOnClickListener(new TocClickListener(RelativeAssetSlideMenu.this));

        }


        // The related-list heading uses the book string when StoreState.assetType equals one value
        // and the magazine string for any other type.
        String relativeTitleString = ComponentActivity$6.insert("", 1).equals(StoreState.assetType) ?
                getContext().getString(R.string.asset_menu_string_relative_book) :
                getContext().getString(R.string.asset_menu_string_relative_magazine);

        this.relativeLabel.setText(relativeTitleString);

        // One tenant id turns the lend button into a buy button; every other tenant derives the
        // button state from the summed copy counts.
        if (entrance.tenantId.equals(ComponentActivity$6.insert("", 3))) {
            lendButton.setText(getContext().getString(R.string.buy_now));
        } else {
            int available = 0;
            int copies = 0;
            if (assetMeta != null && assetMeta.getCopies() != null) {
                final List<AssetMeta.Copies> copiesList = assetMeta.getCopies();
                int size = copiesList.size();
                for (int i = 0; i < size; i++) {
                    available += Integer.valueOf(copiesList.get(i).getAvailable());
                    copies += Integer.valueOf(copiesList.get(i).getCopy());
                }
            }
            // Example: copies 0 gives a disabled cannot-lend button; available 2 with copies 5
            // gives lend; available 0 with copies 5 gives reserve; negative copies gives lend.
            // Negative available with non-negative copies matches no branch and leaves the button
            // as it was.
            if (copies < 0) {
                lendButton.setText(getContext().getString(R.string.asset_menu_string_lend));
                lendButton.setEnabled(true);
            } else if (available > 0 && copies > 0) {
                lendButton.setText(getContext().getString(R.string.asset_menu_string_lend));
                lendButton.setEnabled(true);
            } else if (available >= 0 && copies == 0) {
                lendButton.setText(getContext().getString(R.string.asset_menu_cant_lend));
                lendButton.setEnabled(false);
            } else if (available == 0 && copies > 0) {
                lendButton.setText(getContext().getString(R.string.reserve));
                lendButton.setEnabled(true);
            }
        }

        // Any positive online-reading count switches the trial button to the online-reading label.
        hasOnlineReading = assetMeta.getOnlineReadingNum() > 0;


        /* 非線上閱讀：試閱 */
        if (!hasOnlineReading) {
            // Without online reading, tenants whose id contains either marker get a disabled
            // online-trial button; all others get an enabled trial button only when the trial has
            // a non-empty page.
            if (entrance.tenantId.contains(OnBackPressedCallback$1.substring(41, ""))
                    || entrance.tenantId.contains(OnBackPressedCallback$1.substring(4, ""))) {
                trialButton.setText(R.string.asset_menu_string_online_trial_reading);
                trialButton.setBackgroundResource(R.drawable.store_asset_menu_disable_button_border);
                trialButton.setTextColor(Color.parseColor(OnBackPressedCallback$1.substring(6, "")));
                trialButton.setEnabled(false);
            } else {
                trialButton.setText(R.string.asset_menu_string_trial_reading);
                if (assetMeta.getTrial() != null && !assetMeta.getTrial().getPage().equals("")) {
                    trialButton.setBackgroundResource(R.drawable.store_asset_menu_button_border);
                    trialButton.setTextColor(Color.WHITE);
                    trialButton.setEnabled(true);
                } else {
                    trialButton.setBackgroundResource(R.drawable.store_asset_menu_disable_button_border);
                    trialButton.setTextColor(Color.parseColor(OnBackPressedCallback$1.substring(135, "")));
                    trialButton.setEnabled(false);
                }
            }
        } else {
            // With online reading only the label changes; background, colour and enabled state
            // stay as set before.
            trialButton.setText(R.string.asset_menu_string_online_trial_reading);
        }

        // new Handler() binds to the calling thread's looper, so this must run on a looper thread
        // such as the main thread; DelayedSetupRunnable runs 200 ms later.
        new Handler().postDelayed(new DelayedSetupRunnable(RelativeAssetSlideMenu.this), 200);

        // Each call builds a new layout manager and adapter over the asset's related list,
        // replacing any earlier grid contents.
        this.relativeAssets = assetMeta.getRelativeAssets();
        this.relativeList.setLayoutManager(new WrapGridLayoutManager(getContext()));
        adapter = new AssetAdapter(this.itemClickListener);
        this.relativeList.setAdapter(adapter);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Watches touches without consuming them, so children still scroll and receive clicks, except
     * on a horizontal-drag release. A horizontal drag moves the panel with the finger; release or
     * cancel snaps it open or slides it out and hides the menu.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 當按下的時候禁止父控件攔截子控件觸摸事件
                assetMenuManager.drawerLayout.requestDisallowInterceptTouchEvent(true);
                // 描述所给定的锁定模式使用视图和已知的底部/左/右左的抽屉视图上的锁定模式的边缘。
                // 如果这个方法是简单地修改不关闭或打开抽屉,外接函数。它保持当前的设置,无论是在布局或动画过渡中的抽屉。
                assetMenuManager.drawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.RIGHT);

                // Resets the per-gesture flags and records the drag origin, since a new gesture
                // always starts with ACTION_DOWN.
                isVerticalDrag = false;
                isHorizontalDrag = false;
                isMoved = false;
                dragOffset = getX() - event.getRawX();
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 不拦截子view事件，不然子view没机会执行OnClickListener
                isMoved = true;
                // Deltas are measured from the touch-down point, so direction is judged on total
                // movement, not on the last step.
                deltaX = event.getX() - touchDownX;
                deltaY = event.getY() - touchDownY;
                if ((deltaX != 0 || deltaY != 0)) {
                    // A leftward move while the panel sits at its left edge cannot open it
                    // further, so the gesture is handed to the drawer and this method stops
                    // handling it.
                    if (deltaX != 0 && getX() == getLeft() && (deltaX < 0)) {
                        // 当菜单收回，并且往左划时，不拦截滑动事件
                        // 描述所给定的锁定模式使用视图和已知的底部/左/右左的抽屉视图上的锁定模式的边缘。
                        // 如果这个方法是简单地修改不关闭或打开抽屉,外接函数。它保持当前的设置,无论是在布局或动画过渡中的抽屉。
                        assetMenuManager.drawerLayout.requestDisallowInterceptTouchEvent(false);

                        assetMenuManager.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        return false;
                    }
                    // Target x is clamped to no less than getLeft(), so the panel cannot be
                    // dragged past its open position.
                    int newX = (int) (event.getRawX() + dragOffset) >= getLeft() ?
                            (int) (event.getRawX() + dragOffset) : getLeft();

                    // The flags are only set, never cleared, until the next ACTION_DOWN, and
                    // horizontal is checked first, so once any step is horizontal the rest of the
                    // gesture is treated as horizontal.
                    if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                        this.isHorizontalDrag = true;
                    } else {
                        this.isVerticalDrag = true;
                    }

                    // 水平的拖动侧拉顶单
                    if (isHorizontalDrag) {
                        // Scrolling is switched off while the panel follows the finger so the
                        // content does not scroll at the same time.
                        scrollView.setEnableScrolling(false);
                        this.setTranslationX(newX);
                    } else if (isVerticalDrag) {// 垂直拖动不拦截，让内部的view处理滚动事件
                        // Vertical movement goes to the scroll view, and the drawer is unlocked so
                        // it may take part again.
                        scrollView.setEnableScrolling(true);
                        // 描述所给定的锁定模式使用视图和已知的底部/左/右左的抽屉视图上的锁定模式的边缘。
                        // 如果这个方法是简单地修改不关闭或打开抽屉,外接函数。它保持当前的设置,无论是在布局或动画过渡中的抽屉。
                        assetMenuManager.drawerLayout.requestDisallowInterceptTouchEvent(false);

                        assetMenuManager.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // 当触摸事件结束时，允许父控件拦截事件
                assetMenuManager.drawerLayout.requestDisallowInterceptTouchEvent(false);

                assetMenuManager.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                // 判断用户是否有移动时才执行划动逻辑
                // 如果是点击，不要拦截，让序列中的onTouchEvent响应
                if (isMoved && isHorizontalDrag) {
                    // Snaps by the release position: more than a quarter of the width to the right
                    // slides the panel out and hides the menu, anything less returns it. Example:
                    // width 800 gives a 200 threshold; release at 250 closes, 150 reopens.
                    int canX = (int) (event.getRawX() + dragOffset) >= getLeft() ? (int) (event.getRawX() + dragOffset) : getLeft();
                    if (canX > 0 && canX >= getWidth() / 4) { // 向右边滑动，超过四分之一，镖回右边
                        this.animate().x(getRight()).setDuration(100).start();
                        assetMenuManager.setMenuVisible(false);
                    } else { // 向左边划
                        this.animate().x(getLeft()).setDuration(100).start();
                    }
                    scrollView.setEnableScrolling(true);
                    // Returning true here intercepts the release, so children receive a cancel
                    // instead of a click after a horizontal drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Applies the same quarter-width snap without checking whether the finger moved,
                // then unlocks the drawer.
                int cancelX = (int) (event.getRawX() + dragOffset) >= getLeft() ? (int) (event.getRawX() + dragOffset) : getLeft();
                if (cancelX > 0 && cancelX >= getWidth() / 4) { // 向右边滑动，超过四分之一，镖回右边
                    this.animate().x(getRight()).setDuration(100).start();
                    assetMenuManager.setMenuVisible(false);
                } else { // 向左边划
                    this.animate().x(getLeft()).setDuration(100).start();
                }
                assetMenuManager.drawerLayout.requestDisallowInterceptTouchEvent(false);

                assetMenuManager.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                break;
            default:
                break;
        }
        return false;
    }

    // 點選相關書籍後開啟該書的資訊
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the adapter position set in onBindViewHolder, and it indexes
            // relativeAssets directly.
            final int position = (int) v.getTag();
            final String uuid = StoreState.assetType;
            final AssetMeta.RelativeAssets relativeAsset = relativeAssets.get(position);

            // Opens the menu for the related asset at the store-menu width, then tells the
            // activity a related asset was opened.
            assetMenuManager.showAssetMenu(relativeAsset.getUuid(),
                    (int) getContext().getResources().getDimension(R.dimen.store_menu_width), null, null, null);
            ((StoreActivity) getContext()).onRelativeAssetOpened();

            // Loads the related asset's metadata with StoreState's entrance and asset type;
            // AssetMetaCallback receives the result together with this menu.
            AssetMetaTask task =
                    new AssetMetaTask(StoreState.getEntrance(), relativeAsset.getUuid(), uuid, null);
            AssetMetaCallback listener =
                    new AssetMetaCallback(task, RelativeAssetSlideMenu.this);
            task.listeners.add(listener);
            task.execute(new Void[0]);
        }
    };

    /**
     * Three-column grid that reports its full height and refuses vertical scrolling, so the outer
     * scroll view scrolls the whole panel including the grid.
     */
    public class WrapGridLayoutManager extends GridLayoutManager {
        public int itemHeight;

        public WrapGridLayoutManager(Context context) {
            super(context, 3);
            // Every row is assumed to be 260 dp tall, converted to pixels once.
            itemHeight = DisplayUtils.dpToPx(260);
        }

        @Override
        public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // An IndexOutOfBoundsException thrown during layout is printed and that layout
                // pass is abandoned instead of propagating.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Height is one fixed item height per row of the grid.
        @Override
        public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // Adds one row height for each item that starts a row. Example: 7 items have rows
            // starting at 0, 3 and 6, giving 3 times the item height; no items give height 0.
            int totalHeight = 0;
            for (int i = 0; i < getItemCount(); i++) {
                if (i % getSpanCount() == 0) {
                    totalHeight += itemHeight;
                }
            }
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), totalHeight);
        }

        @Override
        public final boolean canScrollVertically() {
            // Returning false leaves vertical scrolling to the enclosing scroll view.
            return false;
        }
    }

    /**
     * Binds related assets from the outer relativeAssets list by position; item clicks go to the
     * listener passed in, which reads the position from each view's tag.
     */
    public final class AssetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public LayoutInflater inflater;
        public OnClickListener itemClickListener;

        public AssetAdapter(OnClickListener listener) {
            this.inflater = LayoutInflater.from(getContext());
            this.itemClickListener = listener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new AssetViewHolder(inflater.inflate(R.layout.relative_assets_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cover load has its own try so a failing load still lets the title and click
            // listener be bound.
            final AssetViewHolder assetViewHolder = (AssetViewHolder) holder;
            try {
                imageLoader.load((relativeAssets.get(position)).getCoverUrl())
                           .f().into(assetViewHolder.coverImage);
            } catch (Exception e) {
                ComponentActivity$6.insert("", 27);
                ComponentActivity$6.insert("", 5);
                e.printStackTrace();
            }
            assetViewHolder.titleText.setText(relativeAssets.get(position).getTitle());

            // The position tag is refreshed on every bind because views are reused for other
            // positions.
            assetViewHolder.itemView.setOnClickListener(itemClickListener);
            assetViewHolder.itemView.setTag(position);
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof AssetViewHolder) {
                AssetViewHolder assetMenuViewHolder = (AssetViewHolder) holder;
                if (!((Activity) getContext()).isDestroyed()) {
                    Glide.with(getContext()).clear(assetMenuViewHolder.coverImage);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // A null list counts as empty, so the adapter works before a related list has been
            // set.
            if (relativeAssets != null) {
                return relativeAssets.size();
            } else {
                return 0;
            }
        }

        /**
         * Holds the cover and title views of one related-asset cell, looked up once per inflated
         * view.
         */
        public final class AssetViewHolder extends RecyclerView.ViewHolder {
            public ImageView coverImage;
            public TextView titleText;

            public AssetViewHolder(View view) {
                super(view);
                coverImage = (ImageView) view.findViewById(R.id.relativeImg);
                titleText = (TextView) view.findViewById(R.id.relativeAssetTitle);
            }

        }
    }
}
