/*
 * Holds the parallax header container and its default header, and can empty the container.
 * clearHeader goes through each child, detaches the drawable callbacks of its recentImg and
 * sticker images, clears their images and tags, and then removes all children.
 */
package app.zalnetor;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

public final class ParallaxHeaderHolder extends RecyclerView.ViewHolder
{
	public final RelativeLayout parallaxHeader;
	public final RelativeLayout parallaxHeaderDefault;

	public ParallaxHeaderHolder(View itemView)
	{
		super(itemView);

		parallaxHeader = itemView.findViewById(R.id.parallax_header);
		parallaxHeaderDefault = itemView.findViewById(R.id.parallax_header_default);
	}

	public final void clearHeader()
	{
		for (int i = 0; i < parallaxHeader.getChildCount(); i++)
		{
			View view = parallaxHeader.getChildAt(i);
			ImageView recentImage = view.findViewById(R.id.recentImg);
			ImageView sticker = view.findViewById(R.id.sticker);
			// Each child must contain both image views, each with a drawable set.
			recentImage.getDrawable().setCallback(null);
			recentImage.setImageBitmap(null);
			recentImage.setTag(null);
			sticker.getDrawable().setCallback(null);
			sticker.setImageDrawable(null);
			sticker.setTag(null);
		}

		parallaxHeader.removeAllViews();
	}
}
