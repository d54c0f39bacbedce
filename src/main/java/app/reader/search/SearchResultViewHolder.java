/*
 * Holder for one search result row. Its constructor only passes the inflated view to super; the
 * adapter's onCreateViewHolder fills the four view fields right after constructing it.
 */
package app.reader.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout rootLayout;
    public ImageView thumbnailView;
    public TextView titleView;
    public TextView pageNumView;

    public SearchResultViewHolder(View view) {
        super(view);
    }
}
