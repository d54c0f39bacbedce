/*
 * Routes clicks from many screens through one View.OnClickListener: the kind code given at
 * construction picks a branch in onClick, and target is cast to the type that branch expects.
 * Branches cover batch selection, asset tagging against the AssetTag table, purchase and login
 * flows, store category navigation, reader menu tabs, sync popups, and annotation pen color and
 * thickness. Several branches read or write static LibraryState fields shared with the store
 * screens. Branches 12 and 15 work together: the popup built in 12 gets a dispatcher of kind 15
 * for its back button. Any kind outside 1 to 22 falls to the search menu branch.
 */
package app.reader.ui;

import app.zalnetor.ZalneTorActivity;
import app.zalnetor.ZalneTorCallback;
import app.zalnetor.menu.AddTagAdapter;
import app.zalnetor.menu.BuyCollectionDialog;
import app.zalnetor.menu.LendButtonListener;
import app.zalnetor.menu.TagMenuDialog;
import app.asset.task.BuyBookTask;
import app.zalnetor.ui.ActionDialogListener;
import app.batch.BatchAdapter;
import app.category.CategoryGroup;
import app.category.PostCategoryDialog;
import util.IoUtils;
import app.pen.AnnotationPalette;
import app.pen.AnnotationToolbar;
import app.pen.ThicknessPanel;
import app.reader.data.TaggedDelegate;
import app.reader2.ReaderActivity;
import app.reading.ReadingTracker;
import app.storage.SyncDatabase;
import app.store.ui.AssetMenuBaseAdapter;
import app.store.ui.BuyBookDialog;
import app.store.ui.DeleteDeviceDialog;
import app.store.ui.LibraryState;
import app.store.ui.MarqueePopupWindow;
import app.store.ui.StoreActivity;
import app.store.ui.SyncPopup;
import app.store.ui.WebViewDialogFragment;
import app.sync.SyncManager;
import app.syncconflict.SyncProgressPopup;
import util.StringUtils;
import app.ui.ImageRecycler;
import reader.menu.ChapterClickListener;
import reader.menu.MarkClickListener;
import reader.menu.MenuListAdapter;
import reader.menu.ReaderMenuController;

import com.ralrelix.assetreader.R;
import com.ralrelix.assetreader.ReaderThumbsActivity;
import com.ralrelix.assetreader.search.SearchResultMenu;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ContentItem;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Marquee;
import com.ralrelix.domain.DomainConfig;
import com.ralrelix.frontepub.WebDialogFragment;

import java.util.ArrayList;

import org.sqlite.database.sqlite.SQLiteDatabase;

import tw.com.jaltetix.r00.storeassetract.NeedLoginView;
import tw.com.jaltetix.r00.storeassetract.QRCodeScanActivity;
import tw.com.jaltetix.r00.storeassetract.category.MainCategorySection;
import tw.com.jaltetix.storeassetract.login.StoreSsoLoginDialog;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * One instance binds one target to one kind, and the pair must match: onClick casts target without
 * checking, so a mismatch throws ClassCastException only when the view is clicked.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    /**
     * Selects the branch in onClick; values 1 to 22 each have their own case, and every other
     * value is treated as a search menu.
     */
    public final int kind;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: { // BatchAdapter: toggle item select
                // The clicked row's position is stored as its view tag; the cast unboxes an
                // Integer, so a null tag throws NullPointerException and a non-Integer tag throws
                // ClassCastException.
                int idx = (int) view.getTag();
                BatchAdapter ba = (BatchAdapter) target;
                ba.selection[idx] = !ba.selection[idx];
                // Counts selected rows after the toggle so that select-all is checked only when
                // every row is selected; for example 3 of 3 checks it and 2 of 3 clears it.
                int checked = 0;
                for (int j = 0; j < ba.selection.length; j++)
                    if (ba.selection[j]) checked++;
                int total = ba.selection.length;
                ba.activity.setSelectAllChecked(checked == total);
                // Only the toggled row is redrawn, and then the activity refreshes its selected
                // count.
                ba.notifyItemChanged(idx);
                ba.activity.updateSelectCount();
                return;
            }
            case 2: { // AddTagAdapter: toggle asset tag
                int idx = (int) view.getTag();
                AddTagAdapter ta = (AddTagAdapter) target;
                String brn = ta.id;
                String vendor = ta.vendor;
                String uid = ta.userId;
                // The tag id is the timeout field of the DomainConfig at the clicked position,
                // converted to a string because that is the form used in the query arguments and
                // in selectedTags.
                String tagId = String.valueOf(((DomainConfig) ta.assets.get(idx)).timeout);
                SyncDatabase repo = ta.repository;
                Cursor c = null;
                ContentItem at = null;
                try {
                    // Fetches the newest AssetTag row for this vendor, user, brn and tag by
                    // ordering on syncUpdateTime descending with limit 1, so at most one row
                    // returns and at stays null when none exists.
                    c = repo.db.query("AssetTag", null,
                            "vendor=? and userId=? and brn=? and tagId=?",
                            new String[]{vendor, uid, brn, tagId},
                            null, null, "syncUpdateTime desc", "1");
                    if (c.moveToFirst())
                        for (int k = 0; k < c.getCount(); k++)
                            at = SyncDatabase.assetTagFromCursor(c);
                } finally {
                    // The cursor is closed and SQLite memory is released even when the query
                    // throws.
                    if (c != null) c.close();
                    SQLiteDatabase.releaseMemory();
                }
                // There are three outcomes. A tag that is already selected is being removed, so
                // its row is marked DELETED rather than erased. An unselected tag that has a
                // DELETED row is revived as ACTIVE. Otherwise a new row is inserted.
                if (ta.selectedTags.contains(tagId)) {
                    // A selected tag with no stored row writes nothing; the reload below still
                    // refreshes the list.
                    if (at != null) {
                        at.setSyncStatus(AccountStatus.DELETED);
                        // The update time is refreshed before writing so that this row sorts first
                        // on the next syncUpdateTime desc lookup.
                        at.refreshUpdateTime();
                        repo.updateAssetTag(at);
                    }
                } else if (at != null && at.getSyncStatus() == AccountStatus.DELETED) {
                    at.setSyncStatus(AccountStatus.ACTIVE);
                    at.refreshUpdateTime();
                    repo.updateAssetTag(at);
                } else {
                    // The new item carries vendor, user id, brn and tag id in its checksum, url,
                    // sizeText and note fields, as the column mapping below shows.
                    ContentItem ci = new ContentItem();
                    ci.newSData();
                    ci.checksum = vendor;
                    ci.url = uid;
                    ci.sizeText = brn;
                    ci.note = tagId;
                    repo.getClass();
                    // Insert failures are printed and swallowed, so the click still goes on to
                    // reload the tag list.
                    try {
                        android.content.ContentValues cv = new android.content.ContentValues();
                        cv.put("vendor", ci.checksum);
                        cv.put("userId", ci.url);
                        cv.put("brn", ci.sizeText);
                        cv.put("tagId", ci.note);
                        cv.put("syncCreateTime", ci.getSyncCreateTime());
                        cv.put("syncUpdateTime", ci.getSyncUpdateTime());
                        cv.put("syncTime", ci.getSyncTime());
                        cv.put("syncStatus", ci.getSyncStatus().getValue());
                        // syncObjectId is written only when it is set; otherwise the column is
                        // left out of the insert.
                        if (ci.getSyncObjectId() != null)
                            cv.put("syncObjectId", ci.getSyncObjectId());
                        repo.db.insert("AssetTag", null, cv);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The active tag ids are reloaded from the database instead of selectedTags being
                // edited in place, so the list shows whatever the chosen branch actually stored.
                ta.selectedTags = repo.findActiveTagIds(vendor, uid, brn);
                ta.notifyDataSetChanged();
                return;
            }
            case 3: // TagMenuDialog: dismiss
                ((TagMenuDialog) target).dismiss();
                return;
            case 4: // BuyCollectionDialog: dismiss
                ((BuyCollectionDialog) target).dismiss();
                return;
            case 5: {
                LendButtonListener listener = (LendButtonListener) target;
                // Builds a purchase task for the dialog's entrance and the asset id, with a
                // callback bound to the dialog's activity.
                BuyBookTask task = new BuyBookTask(listener.dialog.entrance, listener.asset.getId());
                ZalneTorCallback cb = new ZalneTorCallback((ZalneTorActivity) listener.dialog.getActivity(), task);
                // The callback is registered before execution starts so it is in place when the
                // task reports its result.
                task.listeners.add(cb);
                // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
                // instead of waiting on the serial default executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            case 6: // WebViewDialogFragment: dismiss
                ((WebViewDialogFragment) target).dismiss();
                return;
            case 7: // BuyBookDialog: dismiss
                ((BuyBookDialog) target).dismiss();
                return;
            case 8: // DeleteDeviceDialog: cancel / sendRemoveResult(false)
                ((DeleteDeviceDialog) target).sendRemoveResult(false);
                return;
            case 9: { // MarqueePopupWindow: mark all as checked
                // Each marquee is marked checked both in memory and through the helper, and the
                // list redraws once after the loop.
                MarqueePopupWindow mp = (MarqueePopupWindow) target;
                int total = mp.items.size();
                for (int i = 0; i < total; i++) {
                    Marquee m = (Marquee) mp.items.get(i);
                    m.setChecked(true);
                    mp.helper.markMarqueeChecked(m);
                }
                mp.adapter.notifyDataSetChanged();
                return;
            }
            case 10: { // NeedLoginView: login/logout toggle
                int state = NeedLoginView.INITIAL_STATE;
                NeedLoginView v = (NeedLoginView) target;
                v.getClass();
                // The user counts as logged in when the registry holds an entrance under this
                // view's drmKey; a hit leads to logout confirmation and a miss leads to login.
                if (EntranceRegistry.getInstance().findById(v.entrance.drmKey) != null) {
                    // Logged-in: show logout confirm dialog
                    if (v.getContext() != null && !((StoreActivity) v.getContext()).isFinishing()) {
                        new AlertDialog.Builder(v.getContext())
                                .setTitle(tw.com.jaltetix.r00.storeassetract.R.string.common_message)
                                .setMessage(v.getContext().getString(tw.com.jaltetix.r00.storeassetract.R.string.store_login_fragment_logout_confirm_message, v.entrance.token))
                                .setPositiveButton(tw.com.jaltetix.r00.storeassetract.R.string.common_confirm, new ActionDialogListener(this, 7))
                                .setNegativeButton(tw.com.jaltetix.r00.storeassetract.R.string.common_cancel, null)
                                .show();
                    }
                } else {
                    // Entrances whose sessionId is webSSO log in through a dialog fragment sized
                    // to match this view; all other entrances use startLogin.
                    if ("webSSO".equals(v.entrance.sessionId)) {
                        FragmentTransaction ft = ((StoreActivity) v.getContext()).getFragmentManager().beginTransaction();
                        StoreSsoLoginDialog dlg = new StoreSsoLoginDialog();
                        dlg.needLoginView = v;
                        dlg.dialogWidth = v.getWidth();
                        dlg.dialogHeight = v.getHeight();
                        dlg.bookInfo = v.entrance;
                        dlg.show(ft, "SSO_LOGIN_FRAGMENT");
                    } else {
                        NeedLoginView.startLogin(v);
                    }
                }
                return;
            }
            case 11: // QRCodeScanActivity: finish
                ((QRCodeScanActivity) target).finish();
                return;
            case 12: { // AssetMenuBaseAdapter: open subcategory popup
                ArrayList<CategoryGroup> items = LibraryState.items;
                // Nothing opens while the shared category path is empty.
                if (items.size() == 0) return;
                AssetMenuBaseAdapter menuAdapter = (AssetMenuBaseAdapter) target;
                // The popup is 300 dp wide; dpToPx converts the width so the size holds across
                // screen densities.
                int popupWidth = IoUtils.dpToPx(300);
                PostCategoryDialog popup = new PostCategoryDialog();
                Context ctx = menuAdapter.context;
                popup.context = ctx;
                View v = View.inflate(ctx, tw.com.jaltetix.r00.storeassetract.R.layout.subcategory_list_layout_v2, null);
                popup.rootView = v;
                popup.setContentView(v);
                popup.parentNameView = (TextView) v.findViewById(tw.com.jaltetix.r00.storeassetract.R.id.parentCategoryName);
                popup.subCategoryScroll = (ScrollView) v.findViewById(tw.com.jaltetix.r00.storeassetract.R.id.subCategoryListSV);
                // Both groups start from the element that StringUtils.elementAt returns for index
                // 1. If that group has no subcategories and the path holds at least two entries,
                // the current group moves to index 2 so that the popup has something to list.
                popup.parentGroup = (CategoryGroup) StringUtils.elementAt(items, 1);
                popup.currentGroup = (CategoryGroup) StringUtils.elementAt(items, 1);
                if (popup.currentGroup.subCategories == null || popup.currentGroup.subCategories.size() == 0)
                    if (items.size() >= 2)
                        popup.currentGroup = (CategoryGroup) StringUtils.elementAt(items, 2);
                popup.parentNameView.setText(popup.currentGroup.category.getName());
                popup.backButton = (Button) v.findViewById(tw.com.jaltetix.r00.storeassetract.R.id.backBtn);
                // The back button reuses this class with kind 15, which steps LibraryState.items
                // back by one.
                popup.backButton.setOnClickListener(new ClickDispatcher(popup, 15));
                // Back is hidden when the current group is at index 0 or is absent from the path
                // (index -1), since there is nothing to return to.
                popup.backButton.setVisibility(LibraryState.items.indexOf(popup.currentGroup) < 1 ? View.GONE : View.VISIBLE);
                popup.setSubCategories(popup.currentGroup.subCategories);
                popup.activity = (StoreActivity) ctx;
                popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                popup.setWidth(popupWidth);
                // The height is one 51 dp row per entry plus one extra row, plus a 1 dp divider
                // per entry, capped at 450 dp. For example 5 entries give 51*6 + 5 = 311 dp, while
                // 9 entries give 51*10 + 9 = 519 dp and are cut to 450.
                int rowH = IoUtils.dpToPx(51) * (PostCategoryDialog.getRowCount() + 1)
                        + IoUtils.dpToPx(1) * PostCategoryDialog.getRowCount();
                if (rowH >= IoUtils.dpToPx(450)) rowH = IoUtils.dpToPx(450);
                popup.setHeight(rowH);
                popup.setFocusable(true);
                popup.setOutsideTouchable(true);
                popup.setElevation(5f);
                // The popup drops down from the adapter's emptyView.
                popup.showAsDropDown(menuAdapter.emptyView);
                return;
            }
            case 13: { // ReaderThumbsActivity: return tag to reader
                ReaderThumbsActivity ra = (ReaderThumbsActivity) target;
                Intent i = new Intent(ra, ReaderActivity.class);
                // The reader gets the clicked view's tag as text under the key returned by the
                // string helper; result code -1 is Activity.RESULT_OK.
                i.putExtra(com.bumptech.glide.e_2.c(495, "?167"), view.getTag().toString());
                ra.setResult(-1, i);
                ra.finish();
                return;
            }
            case 14: { // MainCategorySection: select library
                String libraryId = (String) view.getTag();
                // Clicking the library that is already selected does nothing. The tag must be a
                // non-null String, or the cast or the equals call throws.
                if (libraryId.equals(LibraryState.libraryId)) return;
                LibraryState.libraryId = libraryId;
                // Switching library resets the category index to 0 and, further down, clears the
                // cached category list, so the new library starts at its first category.
                LibraryState.categoryIndex = 0;
                MainCategorySection section = (MainCategorySection) target;
                int count = section.categoryListLayout.getChildCount();
                // Category buttons stay disabled while the toolbar rebuilds its styles and
                // categories. The child count is then read again, not reused, before the buttons
                // are re-enabled.
                for (int i = 0; i < count; i++) {
                    View child = section.categoryListLayout.getChildAt(i);
                    if (child instanceof Button) child.setEnabled(false);
                }
                section.navigationToolBar.resetButtonStyles();
                section.navigationToolBar.updatePostCategories();
                section.navigationToolBar.applyCategoryColors();
                int childCount = section.categoryListLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = section.categoryListLayout.getChildAt(i);
                    if (child instanceof Button) child.setEnabled(true);
                }
                // The saved keyword decides the reload: when it is null or empty only the category
                // assets load, and otherwise loadAllCategories runs.
                String keyword = ImageRecycler.getString(section.context, "keyword");
                LibraryState.categoryList = null;
                // The filter button is shown only for the book library, compared
                // case-insensitively.
                if ("book".equalsIgnoreCase(libraryId)) {
                    ((StoreActivity) section.context).filterButton.setVisibility(View.VISIBLE);
                } else {
                    ((StoreActivity) section.context).filterButton.setVisibility(View.GONE);
                }
                if (keyword == null || keyword.length() == 0) {
                    ((StoreActivity) section.context).loadCategoryAssets(false);
                } else {
                    ((StoreActivity) section.context).loadAllCategories();
                }
                return;
            }
            case 15: { // PostCategoryDialog: back button
                ArrayList<CategoryGroup> items = LibraryState.items;
                PostCategoryDialog dlg = (PostCategoryDialog) target;
                // Each group steps back one place in the shared path. An index of 0, or a group
                // missing from the path (-1), gives a negative value and leaves that group
                // unchanged; for example current at 3 and parent at 2 become 2 and 1.
                int ci2 = items.indexOf(dlg.currentGroup) - 1;
                int pi = items.indexOf(dlg.parentGroup) - 1;
                if (ci2 >= 0) dlg.currentGroup = (CategoryGroup) items.get(ci2);
                if (pi >= 0) dlg.parentGroup = (CategoryGroup) items.get(pi);
                // The path then drops its last entry. Back is visible only when the current group
                // sits at index 1 or later, so the list holds at least two entries whenever this
                // runs.
                items.remove(items.size() - 1);
                dlg.parentNameView.setText(dlg.currentGroup.category.getName());
                dlg.setSubCategories(dlg.currentGroup.subCategories);
                dlg.backButton.setVisibility(LibraryState.items.indexOf(dlg.currentGroup) < 1 ? View.GONE : View.VISIBLE);
                int h = IoUtils.dpToPx(51) * (PostCategoryDialog.getRowCount() + 1)
                        + IoUtils.dpToPx(1) * PostCategoryDialog.getRowCount();
                if (h >= IoUtils.dpToPx(450)) h = IoUtils.dpToPx(450);
                // update resizes the open popup in place, keeping its width and using the same
                // height rule as when it opened.
                dlg.update(dlg.getWidth(), h);
                return;
            }
            case 16: { // SyncProgressPopup: exit reader action
                SyncProgressPopup popup = (SyncProgressPopup) target;
                // The countdown is cancelled first so it cannot fire after the reader closes.
                CountDownTimer timer = popup.timer;
                if (timer != null) timer.cancel();
                ReaderActivity activity = (ReaderActivity) popup.context;
                activity.getClass();
                // Sync is stopped before the activity finishes and onReaderDestroyed runs; the
                // popup is dismissed last.
                SyncManager.getInstance().stop();
                activity.finish();
                activity.onReaderDestroyed();
                popup.dismiss();
                return;
            }
            case 17: { // SyncPopup: start sync
                SyncPopup popup = (SyncPopup) target;
                ((ReaderActivity) popup.context).startSync();
                popup.dismiss();
                return;
            }
            case 18: { // ReaderMenuController: tab switcher
                ReaderMenuController mc = (ReaderMenuController) target;
                // Every tab loses its underline and selection first, and then only the clicked tab
                // gets them back, so a single tab looks active.
                for (int i = 0; i < mc.tabBar.getChildCount(); i++) {
                    View tabView = mc.tabBar.getChildAt(i);
                    tabView.findViewWithTag(mc.lineTabLabel).setVisibility(View.INVISIBLE);
                    tabView.findViewWithTag(mc.iconTabLabel).setSelected(false);
                }
                View underline = view.findViewWithTag(mc.lineTabLabel);
                View icon = view.findViewWithTag(mc.iconTabLabel);
                underline.setVisibility(View.VISIBLE);
                icon.setSelected(true);
                int tabId = view.getId();
                // The clicked tab's id picks the list. The contents tab gets a chapter adapter and
                // chapter clicks. The note tab passes 1 to the adapter and 0 to the
                // MarkClickListener, and the bookmark tab passes the reverse. selectedTab records
                // the choice.
                int tocId = R.id.reader_menu_toc_tab;
                Context ctx2 = mc.context;
                Asset asset2 = mc.asset;
                ListView lv = mc.listView;
                if (tabId == tocId) {
                    MenuListAdapter adp = new MenuListAdapter(ctx2, mc.chapters, asset2);
                    lv.setAdapter(adp);
                    lv.setOnItemClickListener(new ChapterClickListener(mc, adp));
                    mc.selectedTab = tocId;
                } else if (view.getId() == R.id.reader_menu_note_tab) {
                    mc.bookmarkAdapter = new MenuListAdapter(ctx2, asset2, 1);
                    lv.setAdapter(mc.bookmarkAdapter);
                    lv.setOnItemClickListener(new MarkClickListener(mc, 0));
                    mc.selectedTab = R.id.reader_menu_note_tab;
                } else if (view.getId() == R.id.reader_menu_bookmark_tab) {
                    mc.noteAdapter = new MenuListAdapter(ctx2, asset2, 0);
                    lv.setAdapter(mc.noteAdapter);
                    lv.setOnItemClickListener(new MarkClickListener(mc, 1));
                    mc.selectedTab = R.id.reader_menu_bookmark_tab;
                }
                return;
            }
            case 19:
                // Syncs reading records for the store activity and reports through a
                // TaggedDelegate of kind 8 that refers back to this dispatcher.
                new ReadingTracker((StoreZalneTorActivity) target, null)
                        .syncRecords(new TaggedDelegate(this, 8));
                return;
            case 20:
                ((WebDialogFragment) target).dismiss();
                return;
            case 21: { // AnnotationPalette: color selection
                int id = view.getId();
                AnnotationPalette ap = (AnnotationPalette) target;
                // The opacity button toggles translucency and shows the selected highlight only
                // while translucent; every other id is treated as a color swatch.
                if (id == R.id.paint_color_opacity) {
                    ap.translucent = !ap.translucent;
                    if (ap.translucent)
                        ap.opacityButton.setBackgroundColor(ap.selectedColor);
                    else
                        ap.opacityButton.setBackgroundColor(0);
                } else {
                    // All seven swatches are cleared first so that only the chosen one is
                    // highlighted. An id that matches none of them leaves every swatch cleared and
                    // keeps the previous color.
                    ap.purpleButton.setBackgroundColor(0);
                    ap.yellowButton.setBackgroundColor(0);
                    ap.redButton.setBackgroundColor(0);
                    ap.blueButton.setBackgroundColor(0);
                    ap.greenButton.setBackgroundColor(0);
                    ap.blackButton.setBackgroundColor(0);
                    ap.greyButton.setBackgroundColor(0);
                    if (id == R.id.paint_color_purple) {
                        ap.colorResId = R.color.reader_paint_color_purple;
                        ap.colorDrawableResId = R.drawable.reader_paint_color_purple;
                        ap.purpleButton.setBackgroundColor(ap.selectedColor);
                    } else if (id == R.id.paint_color_yellow) {
                        ap.colorResId = R.color.reader_paint_color_yellow;
                        ap.colorDrawableResId = R.drawable.reader_paint_color_yellow;
                        ap.yellowButton.setBackgroundColor(ap.selectedColor);
                    } else if (id == R.id.paint_color_red) {
                        ap.colorResId = R.color.reader_paint_color_red;
                        ap.colorDrawableResId = R.drawable.reader_paint_color_red;
                        ap.redButton.setBackgroundColor(ap.selectedColor);
                    } else if (id == R.id.paint_color_blue) {
                        ap.colorResId = R.color.reader_paint_color_blue;
                        ap.colorDrawableResId = R.drawable.reader_paint_color_blue;
                        ap.blueButton.setBackgroundColor(ap.selectedColor);
                    } else if (id == R.id.paint_color_green) {
                        ap.colorResId = R.color.reader_paint_color_green;
                        ap.colorDrawableResId = R.drawable.reader_paint_color_green;
                        ap.greenButton.setBackgroundColor(ap.selectedColor);
                    } else if (id == R.id.paint_color_black) {
                        ap.colorResId = R.color.reader_paint_color_black;
                        ap.colorDrawableResId = R.drawable.reader_paint_color_black;
                        ap.blackButton.setBackgroundColor(ap.selectedColor);
                    } else if (id == R.id.paint_color_grey) {
                        ap.colorResId = R.color.reader_paint_color_grey;
                        ap.colorDrawableResId = R.drawable.reader_paint_color_grey;
                        ap.greyButton.setBackgroundColor(ap.selectedColor);
                    }
                }
                // The toolbar is updated from the palette state whichever button was pressed. When
                // translucent it uses opacity 0.5 and a pen icon tinted with the color; otherwise
                // it uses opacity 1.0 and the color's own drawable.
                AnnotationToolbar toolbar = ap.toolbar;
                int colorRes = ap.colorResId;
                int drawRes = ap.colorDrawableResId;
                boolean opacity = ap.translucent;
                toolbar.colorRes = colorRes;
                toolbar.lightPen.setPenColor(ContextCompat.getColor(toolbar.context, colorRes));
                if (opacity) {
                    toolbar.opacity = 0.5f;
                    toolbar.penIconDrawable.tintColor = ContextCompat.getColor(toolbar.context, colorRes);
                    toolbar.closeButton.setImageDrawable(toolbar.penIconDrawable);
                    toolbar.closeButton.invalidate();
                } else {
                    toolbar.closeButton.setImageResource(drawRes);
                    toolbar.opacity = 1.0f;
                }
                // The pen gets the same 0.5 or 1.0 value through setScale.
                toolbar.lightPen.setScale(toolbar.opacity);
                // The tool icon's paint takes the resolved color so that the tool button previews
                // it.
                toolbar.toolIconDrawable.paint.setColor(ContextCompat.getColor(toolbar.context, colorRes));
                toolbar.toolButton.setImageDrawable(toolbar.toolIconDrawable);
                toolbar.toolButton.invalidate();
                return;
            }
            case 22: { // ThicknessPanel: thickness selection
                int id = view.getId();
                ThicknessPanel tp = (ThicknessPanel) target;
                // thickness holds an integer resource id, not a size; the actual width comes from
                // getInteger below. An unknown id keeps the previous thickness.
                if (id == R.id.paint_thick_1) {
                    tp.thickness = R.integer.reader_paint_thickness_1;
                } else if (view.getId() == R.id.paint_thick_2) {
                    tp.thickness = R.integer.reader_paint_thickness_2;
                } else if (view.getId() == R.id.paint_thick_3) {
                    tp.thickness = R.integer.reader_paint_thickness_3;
                } else if (view.getId() == R.id.paint_thick_4) {
                    tp.thickness = R.integer.reader_paint_thickness_4;
                } else if (view.getId() == R.id.paint_thick_5) {
                    tp.thickness = R.integer.reader_paint_thickness_5;
                }
                tp.applyThickness(tp.thickness);
                AnnotationToolbar toolbar = tp.toolbar;
                int thick = tp.thickness;
                toolbar.thicknessRes = thick;
                // The pen size and the tool icon's stroke width both read the same integer
                // resource.
                toolbar.lightPen.setPenSize(toolbar.context.getResources().getInteger(thick));
                toolbar.toolIconDrawable.paint.setStrokeWidth(toolbar.context.getResources().getInteger(toolbar.thicknessRes));
                toolbar.toolButton.setImageDrawable(toolbar.toolIconDrawable);
                toolbar.toolButton.invalidate();
                return;
            }
            default: { // SearchResultMenu: expand search view
                SearchResultMenu menu = (SearchResultMenu) target;
                // Expands the search view only while it is collapsed, so a click on an open one
                // does nothing.
                if (menu.searchView.isIconified()) {
                    menu.searchView.setIconified(false);
                }
                return;
            }
        }
    }
}
