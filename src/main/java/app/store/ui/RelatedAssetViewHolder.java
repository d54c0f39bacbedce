/*
 * Holder for one related asset row; the adapter fills coverView and titleView right after
 * inflating, so they are null until then.
 */
package app.store.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RelatedAssetViewHolder extends RecyclerView.ViewHolder {
	public ImageView coverView;
	public TextView titleView;

	public RelatedAssetViewHolder(View itemView) {
		super(itemView);
	}
}
