/*
 * RecyclerView holder exposing a card row's card, cover image, content layout and title as public
 * fields, left null until the creator assigns them.
 */
package app.store.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public final class CardItemHolder extends RecyclerView.ViewHolder {
	public CardView cardView;
	public ImageView coverImage;
	public RelativeLayout contentLayout;
	public TextView titleView;

	public CardItemHolder(View view) {
		super(view);
	}
}
