/*
 * Shows a menu for a collected item and drives the lending of its copies. onCreateView fills in
 * the title, the collected date, the entrance name from a joined Entrance/MultiEntrance query and
 * a blurred cover, and it builds an empty popup list of copies. A lend goes through
 * checkQuotaAndLend, which asks for confirmation on quota-limited types before borrowCopy starts
 * an AssetBorrowTask. A reservation goes through showReserveDialog, which asks for an email. Both
 * paths read the entrance field, and only onCreateView sets it, so the view must exist first.
 */
package app.zalnetor.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.asset.task.AssetBorrowTask;
import database.DatabaseProvider;
import app.edge.Side;
import jp.wasabeef.glide.transformations.BlurTransformation;
import app.storage.SyncDatabase;
import app.reader.data.TaggedDelegate;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.ralrelix.Collect;
import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.ui.SwipeBackLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;
import util.IoUtils;

public final class CollectionMenuDialog extends DialogFragment {
    public TextView actionButton;
    public TextView availableText;
    public ImageView blurView;
    public AssetMeta asset;
    public Collect collect;
    public DrmContent entrance;
    /**
     * Pixel width of the copies popup, read from a dimension resource. LendButtonListener also
     * uses it to center the popup under the action button.
     */
    public int popupWidth;
    public ProgressBar progressBar;
    public ListView vendorList;
    public CopiesAdapter vendorAdapter;
    public PopupWindow vendorPopup;
    /**
     * Applied to the dialog window on every onResume, and windowHeight also sets the popup's
     * vertical offset. Nothing in this class assigns either value.
     */
    public int windowWidth;
    public int windowHeight;

    public CollectionMenuDialog() {}

    /**
     * Types "5" and "6" need the user to confirm a quota message before borrowing. Any other type,
     * including null, borrows at once.
     */
    public static void checkQuotaAndLend(CollectionMenuDialog collectionMenuDialog, AssetMeta.Copies vendor) {
        if (!"5".equals(vendor.getRalrelixType()) && !"6".equals(vendor.getRalrelixType())) {
            collectionMenuDialog.borrowCopy(vendor);
        } else {
            // Type "5" gets the count-based quota text and type "6" gets the general one.
            String message = "5".equals(vendor.getRalrelixType()) ? collectionMenuDialog.getString(R.string.box_lend_quota_msg_count) : collectionMenuDialog.getString(R.string.box_lend_quota_msg);
            // When the activity is gone or finishing, a quota-limited copy silently does nothing.
            if (collectionMenuDialog.getActivity() != null && !collectionMenuDialog.getActivity().isFinishing()) {
                new AlertDialog.Builder(collectionMenuDialog.getActivity()).setTitle(R.string.common_message).setMessage(message).setNegativeButton(R.string.common_cancel, (DialogInterface.OnClickListener) null).setPositiveButton(R.string.common_confirm, new LendConfirmListener(collectionMenuDialog, vendor)).show();
            }
        }
    }

    public final void borrowCopy(AssetMeta.Copies vendor) {
        String ralrelixType = vendor.getRalrelixType();
        String drmKey = this.entrance.drmKey;
        // Passes null when the copy belongs to the dialog's own entrance, and the copy's vendor
        // otherwise. For example, with drmKey "abc", a copy from "abc" yields null and a copy from
        // "xyz" yields "xyz".
        String otherVendor = drmKey.equals(vendor.getVendor()) ? null : vendor.getVendor();
        AssetBorrowTask borrowTask = new AssetBorrowTask(getActivity(), this.entrance, this.asset, otherVendor, ralrelixType);
        borrowTask.listeners.add(new LendCallback(this));
        // Runs on the shared thread pool rather than the default serial executor. LendCallback
        // then dismisses this dialog when the task reports a change.
        borrowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The email field is prefilled from the entrance user's stored email. The prompt has only a
     * confirm button, and ReserveEmailConfirmListener validates the address before anything is
     * sent.
     */
    public static void showReserveDialog(CollectionMenuDialog collectionMenuDialog, AssetMeta.Copies vendor) {
        String type = vendor.getRalrelixType();
        String drmKey = collectionMenuDialog.entrance.drmKey;
        String otherVendor = drmKey.equals(vendor.getVendor()) ? null : vendor.getVendor();
        LayoutInflater layoutInflater = LayoutInflater.from(collectionMenuDialog.getActivity());
        View view = layoutInflater.inflate(R.layout.asset_box_reserve_email, (ViewGroup) null);
        EditText emailText = (EditText) view.findViewById(R.id.reserve_email_et);
        emailText.setText(collectionMenuDialog.entrance.contentInfo.email);
        new AlertDialog.Builder(collectionMenuDialog.getActivity()).setMessage(R.string.reserve_ask_email).setView(view).setPositiveButton(R.string.common_confirm, new ReserveEmailConfirmListener(collectionMenuDialog, emailText, otherVendor, type)).show();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.asset_box_collection_menu, container, false);
        // Without a collect item the bare layout is returned with no listeners, and entrance,
        // blurView and the popup stay unset.
        if (this.collect == null) {
            return view;
        }
        // Looks up the entrance by the collect item's vendor. Every later lookup, the cover path
        // and the lend paths depend on it.
        this.entrance = EntranceRegistry.getInstance().findById(this.collect.getVendor());
        getDialog().getWindow().requestFeature(1);
        view.findViewById(R.id.asset_box_menu_close).setOnClickListener(new DismissOrCollectListener(this, 0));
        TextView collectDateView = (TextView) view.findViewById(R.id.asset_box_menu_collection_date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // The collected date is in seconds, so it is scaled to milliseconds as a long before
        // formatting.
        collectDateView.setText(getString(R.string.box_menu_collected_date) + ": " + dateFormat.format(new Date(this.collect.getCollectedDate() * 1000L)));
        TextView entranceText = (TextView) view.findViewById(R.id.asset_box_menu_vendor);
        SQLiteDatabase db = DatabaseProvider.getDatabase();
        // Creates Entrance if it is missing so the join below can run on a new database.
        // MultiEntrance is not created here.
        db.execSQL("create table if not exists Entrance(vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50),sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),ralrelixType varchar(200),  disable varchar(10) default '0', loginAPI varchar(200), loginRequire varchar(50) default '0',serviceEndpoint varchar(200), assetType varchar(50), serviceVersion varchar(200),colibs varchar(300), areaStr varchar(200), isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");
        String drmKey = this.entrance.drmKey;
        String language = AppConfig.language;
        Cursor cursor = null;
        DrmContent vendorEntrance;
        try {
            // Reads only the first joined row for this entrance key in the current app language.
            // No row leaves the vendor text unchanged.
            cursor = db.rawQuery("SELECT * FROM Entrance INNER JOIN MultiEntrance ON Entrance.vendor=? and Entrance.vendor = MultiEntrance.vendor and MultiEntrance.language=?", new String[]{drmKey, language});
            vendorEntrance = cursor.moveToFirst() ? SyncDatabase.entranceWithMultiFromCursor(cursor) : null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
            throw th;
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        if (vendorEntrance != null) {
            entranceText.setText(vendorEntrance.token);
        }
        ((TextView) view.findViewById(R.id.asset_box_menu_title)).setText(this.collect.getTitle());
        this.blurView = (ImageView) view.findViewById(R.id.asset_box_menu_blur_view);
        // The epub format string wins when present, and the non-epub one is the fallback. It
        // decides the folder name of the cover path.
        String trait = this.collect.getEpubFormatString() != null ? this.collect.getEpubFormatString() : this.collect.getNonepubFormatString();
        File file = new File(AppConfig.appFolderPath + this.collect.getVendor() + "/" + this.collect.getDelegateUserId() + "/" + IoUtils.appendMimeSuffix(this.collect.getId(), trait) + "/JALTETIX/Cover/000.jpg");
        // The cover is blurred into the background only when the file already exists on disk.
        // Otherwise the image view stays empty.
        if (file.exists()) {
            RequestManager cm = Glide.with(this);
            RequestBuilder req = cm.load(file).transform(new BlurTransformation(25, 15));
            req.into(this.blurView);
        }
        this.progressBar = (ProgressBar) view.findViewById(R.id.asset_box_collection_progress);
        this.actionButton = (TextView) view.findViewById(R.id.asset_box_action_button);
        // The action button starts invisible, and nothing in this method makes it visible.
        this.actionButton.setVisibility(4);
        this.availableText = (TextView) view.findViewById(R.id.asset_box_menu_available);
        RelativeLayout cancelLayout = (RelativeLayout) view.findViewById(R.id.asset_box_cancel_layout);
        cancelLayout.setOnClickListener(new DismissOrCollectListener(this, 1));
        View popupView = inflater.inflate(R.layout.asset_box_menu_lend_vendor_list, (ViewGroup) null);
        this.popupWidth = getResources().getDimensionPixelSize(R.dimen.asset_box_lend_popup_menu_width);
        this.vendorPopup = new PopupWindow(popupView, this.popupWidth, -2, true);
        this.vendorPopup.setBackgroundDrawable(new BitmapDrawable());
        this.vendorList = (ListView) popupView.findViewById(R.id.lend_vendor_list);
        Activity activity = getActivity();
        CopiesAdapter adapter = new CopiesAdapter();
        // The adapter starts with an empty list. LendButtonListener replaces it with the available
        // copies before it shows the popup.
        adapter.copies = new ArrayList<>();
        adapter.context = activity;
        adapter.inflater = LayoutInflater.from(activity);
        this.vendorAdapter = adapter;
        this.vendorList.setAdapter(adapter);
        // A tap on a copy in the popup is handled by CopiesItemClickListener.
        this.vendorList.setOnItemClickListener(new CopiesItemClickListener(this));
        // The inflated root must be a SwipeBackLayout. A swipe from the bottom edge finishes
        // through the TaggedDelegate instead of flinging back.
        SwipeBackLayout swipeLayout = (SwipeBackLayout) view;
        swipeLayout.setDragEdge(Side.BOTTOM);
        swipeLayout.setEnableFlingBack(false);
        swipeLayout.setSwipeFinish(new TaggedDelegate(this, 3));
        return view;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Releases the blurred bitmap by clearing the Glide request and detaching the drawable
        // callback. With no activity attached, even super.onDismiss is skipped.
        if (getActivity() != null) {
            if (this.blurView != null) {
                Glide.with(getActivity().getApplicationContext()).clear(this.blurView);
                if (this.blurView.getDrawable() != null) {
                    this.blurView.getDrawable().setCallback(null);
                }
                this.blurView.setImageBitmap(null);
                this.blurView.setImageDrawable(null);
                this.blurView.setImageResource(0);
            }
            super.onDismiss(dialog);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Unlike ItemMenuDialog, the size is applied even when a dimension is zero.
        window.setLayout(this.windowWidth, this.windowHeight);
        window.setBackgroundDrawableResource(17170445);
    }

    public CollectionMenuDialog(int i) {}
}
