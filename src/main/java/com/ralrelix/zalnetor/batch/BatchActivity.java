/*
 * Screen for acting on many stored assets at once. It shows them in a RecyclerView grid, switches
 * between a downloaded list and an expired list built from assets the database reports as not
 * downloaded, tracks selection in BatchAdapter and confirms deletion or removal through dialogs.
 * onCreate measures the screen to size covers and per-column spacing, then opens in expired mode.
 * Each switch refills the adapter's three vendor buckets, resets selection and refreshes the count
 * label. One ProgressDialog serves showProgress, showMessage and hideProgress. onDestroy sets
 * activityDestroyed and releases cover images and Glide memory, and onResume clears the flag.
 */
package com.ralrelix.zalnetor.batch;

import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.ZalneTorView;
import app.batch.BatchActionClickListener;
import app.batch.BatchAdapter;
import app.batch.BatchCheckListener;
import app.batch.GridSpacingDecoration;
import app.batch.MultiActionItemHolder;
import app.storage.SyncDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ralrelix.zalnetor.MyStaggeredGridLayoutManager;
import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;

import java.util.ArrayList;
import java.util.HashMap;

import util.IoUtils;

public class BatchActivity extends Activity implements ActivityStateHolder, ZalneTorView {
    public BatchAdapter adapter;
    public int columnStep;
    public Button downloadedButton;
    /**
     * True while the expired list is shown. It starts false so that the onClickExpiredBtn(null)
     * call in onCreate goes through and sets it.
     */
    public boolean expiredMode = false;
    public Button expiredButton;
    public int gutterWidth;
    public int innerSpacing;
    public int outerSpacing;
    public RecyclerView recyclerView;
    /**
     * Set in onDestroy and cleared in onResume; hideProgress and isActivityClosed read it.
     */
    public boolean activityDestroyed = false;
    public RequestManager requestManager;
    public ProgressDialog progressDialog;

    @Override
    public final boolean isActivityClosed() {
        return this.activityDestroyed;
    }

    public int spanCount;
    public TextView currentSelectCountView;
    public CheckBox selectAllCheckBox;
    /**
     * Held in a field so setSelectAllChecked can detach and reattach this same listener.
     */
    public final BatchCheckListener selectAllListener = new BatchCheckListener(this, 0);

    @Override
    public final void showProgress(String str) {
        this.progressDialog.setMessage(str);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    public final void showMessage(String title, String message) {
        this.progressDialog.setTitle(title);
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    public final void hideProgress() {
        // Dismisses only while the activity is neither finishing nor destroyed, and only if the
        // dialog exists and is showing, so repeated calls or calls after teardown do nothing.
        if (!isFinishing() && !this.activityDestroyed) {
            Dialog dialog = this.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Gathers downloaded assets for every loaded entrance, then sorts them by vendor: the
     * free-edition vendor goes to freeItems, "ralrelix" to purchasedItems and any other vendor to
     * borrowedItems. The select-all box is unchecked without firing its listener.
     */
    public final void showDownloadedList() {
        setSelectAllChecked(false);
        ArrayList purchaseItems = new ArrayList();
        ArrayList purchaseItems2 = new ArrayList();
        ArrayList purchaseItems3 = new ArrayList();
        ArrayList downloadItems = new ArrayList();
        EntranceRegistry instance = EntranceRegistry.getInstance();
        instance.loadEntrances();
        ArrayList entries = instance.entries;
        for (int i = 0; i < entries.size(); i++) {
            // A new SyncDatabase(4) is made for each entrance, and the results are concatenated in
            // registry order.
            downloadItems.addAll(new SyncDatabase(4).findDownloadedAssets(((DrmContent) entries.get(i)).contentInfo));
        }
        for (int i = 0; i < downloadItems.size(); i++) {
            AssetBase asset = (Asset) downloadItems.get(i);
            // Only the first format decides: the asset is kept when that format's downloaded value
            // is nonzero and skipped otherwise.
            Format format = (Format) asset.getFormats().get(0);
            if (format.getDownloadedItem() != 0L) {
                if (AppConfig.freeEdition.equals(asset.getVendor())) {
                    purchaseItems3.add(asset);
                } else if ("ralrelix".equals(asset.getVendor())) {
                    purchaseItems2.add(asset);
                } else {
                    purchaseItems.add(asset);
                }
            }
        }
        BatchAdapter batchAdapter = this.adapter;
        batchAdapter.borrowedItems = purchaseItems;
        batchAdapter.purchasedItems = purchaseItems2;
        batchAdapter.freeItems = purchaseItems3;
        // Runs after the buckets are swapped and before the redraw, so the count below reads the
        // fresh selection array.
        batchAdapter.resetSelection();
        this.adapter.notifyDataSetChanged();
        updateSelectCount();
    }

    /**
     * Same flow as showDownloadedList, but over not-downloaded assets with no format check. The
     * vendor-to-bucket mapping is the same.
     */
    public final void showExpiredList() {
        setSelectAllChecked(false);
        ArrayList purchaseItems = new ArrayList();
        ArrayList purchaseItems2 = new ArrayList();
        ArrayList purchaseItems3 = new ArrayList();
        ArrayList downloadItems = new ArrayList();
        EntranceRegistry instance = EntranceRegistry.getInstance();
        instance.loadEntrances();
        ArrayList entries = instance.entries;
        for (int i = 0; i < entries.size(); i++) {
            downloadItems.addAll(new SyncDatabase(4).findNotDownloadedAssets(((DrmContent) entries.get(i)).contentInfo));
        }
        for (int i = 0; i < downloadItems.size(); i++) {
            AssetBase asset = (Asset) downloadItems.get(i);
            if (AppConfig.freeEdition.equals(asset.getVendor())) {
                purchaseItems.add(asset);
            } else if ("ralrelix".equals(asset.getVendor())) {
                purchaseItems3.add(asset);
            } else {
                purchaseItems2.add(asset);
            }
        }
        BatchAdapter batchAdapter = this.adapter;
        batchAdapter.freeItems = purchaseItems;
        batchAdapter.borrowedItems = purchaseItems2;
        batchAdapter.purchasedItems = purchaseItems3;
        batchAdapter.resetSelection();
        this.adapter.notifyDataSetChanged();
        updateSelectCount();
    }

    /**
     * The listener is removed while the state is set, so this programmatic change does not run
     * selectAllListener. It is put back afterwards.
     */
    public final void setSelectAllChecked(boolean isSelected) {
        this.selectAllCheckBox.setOnCheckedChangeListener(null);
        this.selectAllCheckBox.setChecked(isSelected);
        this.selectAllCheckBox.setOnCheckedChangeListener(this.selectAllListener);
    }

    /**
     * Adds the number of true entries in adapter.selection to the starting value, pads it with a
     * space on each side and formats it into the string resource. The span runs from the first
     * space to just past the last space of the whole text, so it covers only the padded number
     * when the resource text itself has no spaces.
     */
    public final void updateSelectCount() {
        int textRes = R.string.asset_box_batch_current_select_count;
        int count = -3;

        StringBuilder countText = new StringBuilder();
        countText.append(" ");
        int index = 0;
        while (true) {
            boolean[] selection = this.adapter.selection;
            if (index >= selection.length) {
                break;
            } else if (selection[index]) {
                count++;
            }
            index++;
        }
        String str = getString(textRes, countText.append(String.valueOf(count)).append(" ").toString());
        SpannableString styledText = new SpannableString(str);
        int indexOf = str.indexOf(" ");
        int lastIndexOf = str.lastIndexOf(" ") + 1;
        styledText.setSpan(new UnderlineSpan(), indexOf, lastIndexOf, 0);
        styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.batch_action_select)), indexOf, lastIndexOf, 0);
        this.currentSelectCountView.setText(styledText);
    }

    public void onClickCancelBtn(View view) {
        finish();
    }

    /**
     * In expired mode the dialog uses the remove message and listener mode 0; otherwise it uses
     * the delete message and mode 1. An empty selection shows no dialog.
     */
    public void onClickDeleteBtn(View view) {
        if (this.expiredMode) {
            ArrayList selectedAssets = this.adapter.getSelectedAssets();
            if (selectedAssets.size() != 0) {
                new AlertDialog.Builder(this).setTitle(R.string.common_alert).setMessage(R.string.whether_remove_book).setPositiveButton(R.string.common_confirm, new BatchActionClickListener(this, selectedAssets, 0)).setNegativeButton(R.string.common_cancel, null).show();
                return;
            }
            return;
        }
        ArrayList selectedAssets2 = this.adapter.getSelectedAssets();
        if (selectedAssets2.size() != 0) {
            new AlertDialog.Builder(this).setTitle(R.string.common_alert).setMessage(R.string.whether_delete_book).setPositiveButton(R.string.common_delete, new BatchActionClickListener(this, selectedAssets2, 1)).setNegativeButton(R.string.common_cancel, null).show();
        }
    }

    /**
     * Acts only when leaving expired mode: it highlights this button (-1 is opaque white as an
     * ARGB int), restores the grey style on the other, loads the list, then clears expiredMode.
     * Clicking the active button does nothing.
     */
    public void onClickDownloadedBtn(View view) {
        if (this.expiredMode) {
            this.downloadedButton.setTextColor(-1);
            this.downloadedButton.setBackgroundResource(R.drawable.asset_box_multi_action_btn_bg_pressed);
            this.expiredButton.setTextColor(ContextCompat.getColor(this, R.color.greyish_brown));
            this.expiredButton.setBackgroundResource(R.drawable.asset_box_multi_action_btn_bg);
            showDownloadedList();
            this.expiredMode = false;
        }
    }

    /**
     * Mirror of onClickDownloadedBtn. onCreate calls it with a null view, which the method never
     * reads.
     */
    public void onClickExpiredBtn(View view) {
        if (!this.expiredMode) {
            this.expiredButton.setTextColor(-1);
            this.expiredButton.setBackgroundResource(R.drawable.asset_box_multi_action_btn_bg_pressed);
            this.downloadedButton.setTextColor(ContextCompat.getColor(this, R.color.greyish_brown));
            this.downloadedButton.setBackgroundResource(R.drawable.asset_box_multi_action_btn_bg);
            showExpiredList();
            this.expiredMode = true;
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.asset_box_batch_activity);
        this.expiredButton = (Button) findViewById(R.id.expiredBtn);
        this.downloadedButton = (Button) findViewById(R.id.downloadedBtn);
        this.currentSelectCountView = (TextView) findViewById(R.id.currentSelectCountTV);
        this.requestManager = Glide.with(this);
        this.selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCB);
        this.selectAllCheckBox.setOnCheckedChangeListener(this.selectAllListener);
        this.recyclerView = (RecyclerView) findViewById(R.id.multiActionRV);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        // Counts how many whole cover widths fit the screen. It needs the cover dimension to be no
        // wider than the screen, since a spanCount of 0 would break the divisions below.
        this.spanCount = widthPixels / ((int) getResources().getDimension(R.dimen.asset_box_batch_cover_width));
        // One unit of the row: 20 units per cover, 1 between covers and 6 on each edge.
        double unit = widthPixels * 1.0d / ((int) (this.spanCount * 20.0d + (this.spanCount - 1) + 12.0d));
        // Example: a width of 1080 and a 300 px cover dimension give spanCount 3, a divisor of 74
        // and a unit of about 14.59. That makes gutterWidth 291, innerSpacing 14, outerSpacing 87
        // and columnStep 360 - 291 = 69.
        this.gutterWidth = (int) (20.0d * unit);
        this.innerSpacing = (int) unit;
        this.outerSpacing = (int) (unit * 6.0d);
        this.columnStep = (widthPixels / this.spanCount) - this.gutterWidth;
        MyStaggeredGridLayoutManager staggeredGridLayoutManager = new MyStaggeredGridLayoutManager(this.spanCount, 1);
        this.recyclerView.setLayoutManager(staggeredGridLayoutManager);
        RequestManager k = this.requestManager;
        this.adapter = new BatchAdapter(this, k);
        BatchAdapter batchAdapter = this.adapter;
        batchAdapter.coverWidth = this.gutterWidth;
        // Covers keep a 3:4 width-to-height ratio; a coverWidth of 291 gives round(388.0) = 388.
        batchAdapter.coverHeight = (int) Math.round(1.3333333333333333d * batchAdapter.coverWidth);
        this.recyclerView.setAdapter(this.adapter);
        int inner = this.innerSpacing;
        int outer = this.outerSpacing;
        int step = this.columnStep;
        int columns = this.spanCount;
        int topOffset = IoUtils.dpToPx(15);
        int bottomOffset = IoUtils.dpToPx(15);
        GridSpacingDecoration decoration = new GridSpacingDecoration();
        decoration.spanOffsets = new HashMap<>();
        decoration.topOffset = topOffset;
        decoration.bottomOffset = bottomOffset;
        int offset = 0;
        // Each offset is that column's base (outer for column 0, inner after it) minus the step,
        // plus the previous offset. With the numbers above, column 0 gets 87, column 1 gets 14 -
        // (69 - 87) = 32 and column 2 gets 14 - (69 - 32) = -23.
        for (int column = 0; column < columns; column++) {
            int shift = column == 0 ? 0 : step;
            int base = column == 0 ? outer : inner;
            offset = base - (shift - offset);
            decoration.spanOffsets.put(column, offset);
        }
        this.recyclerView.addItemDecoration(decoration);
        // The adapter, check box and count view must already exist, since showExpiredList uses all
        // three.
        onClickExpiredBtn(null);
        // Created only after the first list load, so showProgress and showMessage need onCreate to
        // have returned.
        this.progressDialog = new ProgressDialog(this);
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        this.activityDestroyed = true;
        // Loops up to the adapter's item count but reads attached children, so indexes past the
        // last child give null and the check below skips them.
        int itemCount = this.recyclerView.getAdapter().getItemCount();
        for (int i = 0; i < itemCount; i++) {
            View childAt = this.recyclerView.getChildAt(i);
            if (childAt != null && childAt.getParent() != null) {
                RecyclerView.ViewHolder childViewHolder = this.recyclerView.getChildViewHolder(childAt);
                if (childViewHolder instanceof MultiActionItemHolder) {
                    ImageView imageView = ((MultiActionItemHolder) childViewHolder).cover;
                    // Glide is asked to clear the view only while its activity is not reported
                    // destroyed. The drawable callback and the bitmap are dropped in both cases.
                    if (!((Activity) imageView.getContext()).isDestroyed()) {
                        Glide.with(imageView).clear(imageView);
                    }
                    if (imageView.getDrawable() != null) {
                        imageView.getDrawable().setCallback(null);
                    }
                    imageView.setImageBitmap(null);
                }
            }
        }
        // Once the views are released, the view pool, adapter and children are dropped, and
        // Glide's memory cache and bitmap pool are emptied.
        this.recyclerView.getRecycledViewPool().clear();
        this.recyclerView.setAdapter(null);
        this.recyclerView.removeAllViews();
        Glide.get(this).clearMemory();
        Glide.get(this).getBitmapPool().clearMemory();
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // Clears the flag so that hideProgress and isActivityClosed act again once the activity is
        // back in front.
        this.activityDestroyed = false;
    }
}
