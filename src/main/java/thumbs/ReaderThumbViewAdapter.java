/*
 * Maps each grid position to a page through pageAt, so the same index drives the cell's tag, its
 * picture, its frame and its number. The item count and each cell's picture both come from the
 * asset's nav items, read fresh on every call. Cells are built in code, with a fixed image size,
 * and all of them share one click listener.
 */
package thumbs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.domain.Asset;
import com.ralrelix.vo.CommonUtils;

/**
 * The page reader's thumbnail grid: one cell a page (its small image and number), the current
 * page framed. A cell's tag is its page index, which the click listener hands back to the reader.
 * When pages run right to left (pageOrderForward false) each row is shown mirrored.
 */
public final class ReaderThumbViewAdapter extends RecyclerView.Adapter<ReaderThumbViewAdapter.Holder> {
    public final Context context;
    public final Asset asset;
    public final int thumbSize;
    public final int currentPage;
    public final View.OnClickListener clickListener;
    public final boolean portrait;
    public final boolean pageOrderForward;
    public final int columnCount;

    public ReaderThumbViewAdapter(Context context, Asset asset, int thumbSize, int currentPage,
            View.OnClickListener clickListener, boolean portrait, Boolean pageOrderForward, int columnCount) {
        this.context = context;
        this.asset = asset;
        this.thumbSize = thumbSize;
        this.currentPage = currentPage;
        this.clickListener = clickListener;
        this.portrait = portrait;
        // A null order counts as forward, so only an explicit false mirrors the rows.
        this.pageOrderForward = pageOrderForward == null || pageOrderForward;
        this.columnCount = columnCount;
    }

    /** The page shown at a grid position. */
    public int pageAt(int position) {
        if (pageOrderForward) {
            return position;
        }
        // Worked example with 3 columns and 8 pages: in row 1, position 3 shows page 5 and
        // position 5 shows page 3. In the short last row, inRow is 2, so position 6 shows page 7
        // and position 7 shows page 6.
        int row = position / columnCount;
        int inRow = Math.min(columnCount, getItemCount() - row * columnCount);
        return row * columnCount + (inRow - 1 - position % columnCount);
    }

    @Override
    public int getItemCount() {
        return asset.getOpf().navItems.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Portrait thumbnails are a third taller than wide, for example 90 by 120 for a thumbSize
        // of 90.
        cell.addView(image, new LinearLayout.LayoutParams(thumbSize, portrait ? thumbSize * 4 / 3 : thumbSize));
        TextView number = new TextView(context);
        number.setGravity(Gravity.CENTER);
        cell.addView(number);
        cell.setOnClickListener(clickListener);
        return new Holder(cell, image, number);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int page = pageAt(position);
        // The tag is a string, so the listener has to parse it back to an index.
        holder.itemView.setTag(String.valueOf(page));
        holder.image.setImageBitmap(CommonUtils.loadBitmap(asset.getOpf().titleText, (String) asset.getOpf().navItems.get(page)));
        // The frame is the background colour showing around the FIT_CENTER image, and it is
        // compared with the zero-based currentPage.
        holder.image.setBackgroundColor(page == currentPage ? Color.parseColor("#FF1E6FB8") : Color.TRANSPARENT);
        // Page numbers are shown one-based.
        holder.number.setText(String.valueOf(page + 1));
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView number;

        public Holder(View itemView, ImageView image, TextView number) {
            super(itemView);
            this.image = image;
            this.number = number;
        }
    }
}
