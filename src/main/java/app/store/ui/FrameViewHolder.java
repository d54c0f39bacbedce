/*
 * Holds a frame layout and an image view for one grid row; both start null until the creator
 * assigns them.
 */
package app.store.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class FrameViewHolder extends RecyclerView.ViewHolder {
	public FrameLayout frameLayout;
	public ImageView imageView;

	public FrameViewHolder(View itemView) {
		super(itemView);
	}
}
