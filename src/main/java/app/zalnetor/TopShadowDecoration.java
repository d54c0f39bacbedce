/*
 * Paints a top shadow drawable above the rows, aligned to the bottom edge of the row at position 0
 * and spanning the list's width minus its padding. Drawing in onDrawOver puts it over the rows;
 * once row 0 is scrolled out and no longer a child, nothing is drawn.
 */
package app.zalnetor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

public final class TopShadowDecoration extends RecyclerView.ItemDecoration
{
	public final Drawable divider;

	public TopShadowDecoration(Context context)
	{
		divider = context.getResources().getDrawable(R.drawable.asset_bg_topshadow);
	}

	@Override
	public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state)
	{
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++)
		{
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int position = params.getViewPosition();

			// The shadow sits at the bottom edge of the first item
			if (position == 0)
			{
				// The shadow's height is measured upward from the row's bottom, so it overlaps the
				// first row rather than the next one.
				int top = child.getBottom() - divider.getIntrinsicHeight();
				int bottom = child.getBottom();
				divider.setBounds(left, top, right, bottom);
				divider.draw(canvas);
			}
		}
	}
}
