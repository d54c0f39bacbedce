/*
 * Feeds a staggered grid of three sections, borrowed, purchased and free, each led by one header
 * row. Every row is addressed by a single flat position: with 2 borrowed, 1 purchased and 3 free
 * items, position 0 is a header, 1–2 are borrowed, 3 is a header, 4 is purchased, 5 is a header
 * and 6–8 are free, for a count of 9. The selection array mirrors those positions. The lists, the
 * selection array and the cover sizes must all be set before the grid binds.
 */
package app.batch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.ralrelix.zalnetor.R;
import com.ralrelix.zalnetor.batch.BatchActivity;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.Format;

import app.reader.ui.ClickDispatcher;
import util.IoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BatchAdapter extends RecyclerView.Adapter {
    public List borrowedItems = new ArrayList();
    public List purchasedItems = new ArrayList();
    public List freeItems = new ArrayList();

    /**
     * Holds one flag per position, including the header slots. It is null until resetSelection
     * runs and must be rebuilt whenever a list's size changes.
     */
    public boolean[] selection;
    public final int sectionHeight = IoUtils.dpToPx(31);
    public final String borrowedTitle;
    public final String purchasedTitle;
    public final String freeTitle;
    public final RequestManager requestManager;
    public final BatchActivity activity;
    /**
     * These are set from outside and applied to every cover on bind. They stay 0 until assigned.
     */
    public int coverWidth;
    public int coverHeight;
    public final ClickDispatcher itemClickListener = new ClickDispatcher(this, 1);

    public BatchAdapter(BatchActivity activity, RequestManager requestManager) {
        this.activity = activity;
        this.requestManager = requestManager;
        borrowedTitle = activity.getString(R.string.asset_box_batch_section_title_borrowed);
        purchasedTitle = activity.getString(R.string.asset_box_batch_section_title_purchased);
        freeTitle = activity.getString(R.string.asset_box_batch_section_title_free);
    }

    /**
     * Maps a flat position to a list index by subtracting the rows before it. Position 4 in the
     * 2/1/3 example gives 4 - 3 - 1 = 0, which is purchased[0]. Position 7 reaches the last
     * branch: 7 - 3 - 2 - 1 = 1, which is free[1]. Callers must pass an item position: a header
     * position falls through to the last branch and yields a negative or wrong index.
     */
    public final Asset getAsset(int position) {
        if (position > 0 && position < borrowedItems.size() + 1) {
            return (Asset) this.borrowedItems.get(position - 1);
        } else if (position > borrowedItems.size() + 1 && position < borrowedItems.size() + 1 + purchasedItems.size() + 1) {
            return (Asset) this.purchasedItems.get(position - (borrowedItems.size() + 1) - 1);
        } else {
            //noinspection UnnecessaryLocalVariable
            int index = position - (borrowedItems.size() + 1) - (purchasedItems.size() + 1) - 1;
            return (Asset) this.freeItems.get(index);
        }
    }

    public final ArrayList<Asset> getSelectedAssets() {
        ArrayList<Asset> assets = new ArrayList<>();
        for (int i = 0, n = selection.length; i < n; i++) {
            // Header slots are skipped because resetSelection and select-all leave them true, and
            // they have no asset.
            if (i == 0 || i == borrowedItems.size() + 1 || i == borrowedItems.size() + 1 + purchasedItems.size() + 1) {
                continue;
            }
            if (selection[i]) {
                assets.add(getAsset(i));
            }
        }
        return assets;
    }

    public final void resetSelection() {
        // The extra 3 slots are the three header rows, keeping the array the same length as
        // getItemCount.
        selection = new boolean[freeItems.size() + borrowedItems.size() + purchasedItems.size() + 3];
        selection[0] = true;
        selection[borrowedItems.size() + 1] = true;
        selection[borrowedItems.size() + 1 + purchasedItems.size() + 1] = true;
    }

    @Override
    public final int getItemCount() {
        return freeItems.size() + borrowedItems.size() + purchasedItems.size() + 3;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        // When the borrowed list is empty, this header sits at position 1, directly after the
        // first one.
        if (position == borrowedItems.size() + 1) {
            return 0;
        }
        if (position == borrowedItems.size() + 1 + purchasedItems.size() + 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                SectionTitleHolder holder2 = (SectionTitleHolder) holder;
                StaggeredGridLayoutManager.LayoutParams lp
                        = (StaggeredGridLayoutManager.LayoutParams) holder2.header.getLayoutParams();
                if (position == 0) {
                    if (borrowedItems.size() == 0) {
                        // An empty section keeps its header position but collapses it to zero
                        // height. This keeps the position arithmetic the same whether or not a
                        // section has items.
                        lp.height = 0;
                    } else {
                        lp.height = sectionHeight;
                        holder2.title.setText(borrowedTitle);
                    }
                } else if (position == borrowedItems.size() + 1) {
                    if (purchasedItems.size() == 0) {
                        lp.height = 0;
                    } else {
                        lp.height = sectionHeight;
                        holder2.title.setText(purchasedTitle);
                    }
                } else {
                    if (freeItems.size() == 0) {
                        lp.height = 0;
                    } else {
                        lp.height = sectionHeight;
                        holder2.title.setText(freeTitle);
                    }
                }

                // Full span stretches the header across every column instead of letting it occupy
                // one grid cell.
                lp.setFullSpan(true);
                break;
            }

            case 1: {
                MultiActionItemHolder holder2 = (MultiActionItemHolder) holder;

                AssetBase base = getAsset(position);
                holder2.title.setText(base.getTitle());
                // Builds the cover path from the app folder, vendor, delegate user id and the
                // asset id with a suffix taken from the first format's mime type. Each asset
                // therefore needs at least one format.
                String coverPath = AppConfig.appFolderPath
                        + base.getVendor()
                        + "/" + base.getDelegateUserId()
                        + "/"
                        + IoUtils.appendMimeSuffix(base.getId(), ((Format) base.getFormats().get(0)).getMimetype())
                        + "/JALTETIX/Cover/000.jpg";

                File cover = new File(coverPath);
                if (cover.exists()) {
                    requestManager.asDrawable().load(cover).dontAnimate().into(holder2.cover);
                } else {
                    // Clearing matters for recycled holders: without it, the cover of the asset
                    // that last used this view would still show.
                    requestManager.clear(holder2.cover);
                }
                holder2.cover.getLayoutParams().width = coverWidth;
                holder2.cover.getLayoutParams().height = coverHeight;
                holder2.title.getLayoutParams().width = coverWidth;

                holder.itemView.setOnClickListener(itemClickListener);
                // Each bind stores the current position as the tag on the shared click listener's
                // view, so it is refreshed whenever the row is rebound.
                holder.itemView.setTag(position);

                // The mask and the title colour both follow the selection flag, so
                // notifyDataSetChanged is enough to show a changed selection.
                holder2.mask.setVisibility(selection[position] ? View.VISIBLE : View.GONE);
                int titleColor = ContextCompat.getColor(activity, selection[position] ? R.color.batch_action_select : R.color.greyish_brown);
                holder2.title.setTextColor(titleColor);
                break;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BatchActivity context = activity;
        switch (viewType) {
            case 0:
                return new SectionTitleHolder(LayoutInflater.from(context).inflate(R.layout.asset_box_multi_action_section_title, parent, false));

            case 1:
                return new MultiActionItemHolder(LayoutInflater.from(context).inflate(R.layout.asset_box_multi_action_item, parent, false));
        }
        // getItemViewType only produces 0 and 1, so this null is reached only for other view
        // types.
        return null;
    }
}
