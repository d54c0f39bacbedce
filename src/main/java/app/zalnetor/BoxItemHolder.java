/*
 * Caches the text, cover, card and wrapper views of a compact shelf item row, each looked up once
 * by id. Its position field starts at 0 and is written from outside; SpanOffsetDecoration takes it
 * modulo the span count to pick a column shift.
 */
package app.zalnetor;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

public final class BoxItemHolder extends RecyclerView.ViewHolder
{
	public int position;
	public final TextView infoText;
	public final ImageView cover;
	public final CardView cardView;
	public final RelativeLayout wrap;

	public BoxItemHolder(View itemView)
	{
		super(itemView);

		position = 0;
		infoText = itemView.findViewById(R.id.box_item_info_text);
		cover = itemView.findViewById(R.id.box_item_cover);
		cardView = itemView.findViewById(R.id.box_item_card_view);
		wrap = itemView.findViewById(R.id.box_item_wrap);
	}
}
