/*
 * Holds the cover image and title views of one related-asset row; RelativeAssetsAdapter sets both
 * fields after construction.
 */
package app.store.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RelativeAssetViewHolder extends RecyclerView.ViewHolder {
	public ImageView cover;
	public TextView title;


	public RelativeAssetViewHolder(View itemView) {
		super(itemView);
	}
}
