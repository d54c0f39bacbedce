/*
 * Holds one title TextView for a grid row, assigned after construction.
 */
package app.store.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder extends RecyclerView.ViewHolder{
	public TextView titleView;

	public TitleViewHolder(View itemView) {
		super(itemView);
	}
}
