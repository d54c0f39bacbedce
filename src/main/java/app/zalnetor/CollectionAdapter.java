/*
 * Shows a grid of collection cards in a RecyclerView, each with a title and a cover image read
 * from app storage. onCreateViewHolder inflates a card layout, and onBindViewHolder fills it from
 * the Collect at that position. Binding also sizes the card and cover from the cover's aspect
 * ratio and tags the views with their position. All rows share the activity's click listener,
 * which reads those tags to tell rows apart.
 */
package app.zalnetor;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.ralrelix.Collect;
import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AppConfig;

import app.zalnetor.ui2.AssetListAdapter;
import util.IoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CollectionAdapter extends AssetListAdapter {
    /**
     * Raw list that onBindViewHolder casts item by item to Collect, so any other element type
     * fails at bind time.
     */
    public List items = new ArrayList();
    public final ZalneTorClickListener clickListener;
    public final RequestManager requestManager;
    public final int itemWidth;
    public final int itemHeight;

    @Override
    public void updateAssets(ArrayList list) {
    }

    public CollectionAdapter(ZalneTorActivity activity, RequestManager requestManager) {
        super(activity);
        this.requestManager = requestManager;
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        this.itemWidth = (int) this.context.getResources().getDimension(R.dimen.asset_box_item_width);
        this.itemHeight = (int) this.context.getResources().getDimension(R.dimen.asset_box_item_height);
        this.clickListener = activity.clickListener;
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void onItemUpdated(int position, Asset asset) {
        // Refreshes the row one past the given index, so position 3 redraws row 4.
        this.notifyItemChanged(position + 1);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BoxItemHolder holder = (BoxItemHolder) viewHolder;

        Collect collect = (Collect) this.items.get(position);
        holder.infoText.setText(collect.getTitle());

        // The shared listener gets only the clicked view, so the position stored under this tag is
        // how it finds the row.
        holder.infoText.setTag(R.id.asset_cover_tag, position);
        holder.cover.setTag(R.id.asset_cover_tag, position);
        holder.position = position;

        holder.cover.setOnClickListener(this.clickListener);
        holder.infoText.setOnClickListener(this.clickListener);
        holder.cover.setContentDescription(collect.getTitle());
        try {
            // Size the cover by its aspect ratio and grow the wrapper by the extra cover height
            double ratio = collect.getCoverSizeH() * 1.0 / collect.getCoverSizeW();
            int defaultCoverHeight = (int) (this.itemWidth * ratio);
            int coverHeight = (int) (this.selectedIndex * ratio);
            holder.cardView.getLayoutParams().width = this.selectedIndex;
            holder.cover.getLayoutParams().height = coverHeight;
            holder.wrap.getLayoutParams().height = this.itemHeight + (coverHeight - defaultCoverHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The EPUB format string wins when present; otherwise the non-EPUB one names the folder.
        String format = null;
        if (collect.getEpubFormatString() != null) {
            format = collect.getEpubFormatString();
        } else {
            format = collect.getNonepubFormatString();
        }

        String folderName = IoUtils.appendMimeSuffix(collect.getId(), format);
        // The cover path is vendor, delegate user and item folder under the app folder, ending at
        // Cover/000.jpg.
        String coverPath = AppConfig.appFolderPath + collect.getVendor() + "/" + collect.getDelegateUserId() + "/" + folderName + "/JALTETIX/Cover/" + "000" + ".jpg";

        // Load the locally stored cover only when it exists
        File file = new File(coverPath);
        if(file.exists()) {
            this.requestManager.asDrawable().load(file).dontAnimate().into(holder.cover);
        } else {
            // Clearing is needed because holders are recycled, so a card with no cover file would
            // otherwise keep another row's image.
            this.requestManager.clear(holder.cover);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View convertView = LayoutInflater.from(this.context).inflate(R.layout.asset_box_collection_item, parent, false);
        return new BoxItemHolder(convertView);
    }
}
