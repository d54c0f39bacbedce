/*
 * Holds references to a book grid item's title, subtitle, card, container and cover views; the
 * constructor only passes the item view up, so the creator must assign each field.
 */
package app.store.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public final class BookItemViewHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public TextView subtitleView;
	public CardView cardView;
	public RelativeLayout container;
	public ImageView coverImage;

	public BookItemViewHolder(View itemView) {
		super(itemView);
	}
}
