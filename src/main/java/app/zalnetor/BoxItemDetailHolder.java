/*
 * Caches the child views of a detailed shelf item row so an adapter can bind them without repeated
 * lookups, and releases the cover image when the row is recycled. The constructor resolves each
 * view once by id from the inflated layout. position starts at 0 and is written from outside;
 * SpanOffsetDecoration and TimelineDecoration read it to pick a column shift. recycleCover casts
 * the cover's context to Activity, so the row must be inflated with an Activity context.
 */
package app.zalnetor;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralrelix.zalnetor.R;

public final class BoxItemDetailHolder extends RecyclerView.ViewHolder
{
	/**
	 * Item position written by the binding code; the decorations take it modulo the grid's span
	 * count to choose a column.
	 */
	public int position;
	public final TextView infoText;
	public final ImageView cover;
	public final View moreArea;
	public final TextView more;
	public final RelativeLayout sticker;
	public final TextView daysTitle;
	public final TextView days;
	public final RelativeLayout downloadLayout;
	public final ProgressBar downloadProgress;
	public final TextView downloadText;
	public final ImageView downloadIcon;
	public final View moreDivider;
	public final ProgressBar readingProgress;
	public final CardView cardView;
	public final RelativeLayout wrap;
	public final RelativeLayout reserveLayout;
	public final TextView reserveText;

	public BoxItemDetailHolder(View itemView)
	{
		super(itemView);

		position = 0;
		infoText = itemView.findViewById(R.id.box_item_info_text);
		cover = itemView.findViewById(R.id.box_item_cover);
		moreArea = itemView.findViewById(R.id.box_item_more_area);
		more = itemView.findViewById(R.id.box_item_more);
		sticker = itemView.findViewById(R.id.box_item_sticker);
		daysTitle = itemView.findViewById(R.id.box_item_days_title);
		days = itemView.findViewById(R.id.box_item_days);
		downloadLayout = itemView.findViewById(R.id.box_item_download_layout);
		downloadProgress = itemView.findViewById(R.id.box_item_download_progress);
		downloadText = itemView.findViewById(R.id.box_item_download_text);
		downloadIcon = itemView.findViewById(R.id.box_item_download_icon);
		moreDivider = itemView.findViewById(R.id.box_item_more_div);
		readingProgress = itemView.findViewById(R.id.box_item_reading_progress);
		cardView = itemView.findViewById(R.id.box_item_card_view);
		wrap = itemView.findViewById(R.id.box_item_wrap);
		reserveLayout = itemView.findViewById(R.id.box_item_reserve_layout);
		reserveText = itemView.findViewById(R.id.box_item_reserve_position);
	}

	/**
	 * Cancels any pending Glide load while the activity is alive, detaches the drawable's callback
	 * so it no longer refers back to the view, then empties the view.
	 */
	public final void recycleCover()
	{
		ImageView img = cover;
		Activity activity = (Activity) img.getContext();

		// Glide must not be touched once the activity is gone
		if (activity.isDestroyed() == false)
			Glide.with(img).clear(img);

		// Without a drawable there is no callback to detach, so this step is skipped.
		if (img.getDrawable() != null)
			img.getDrawable().setCallback(null);

		img.setImageBitmap(null);
	}
}
