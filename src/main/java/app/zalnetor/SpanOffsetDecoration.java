/*
 * Shifts grid item rows sideways by a per-column amount so columns line up with custom gaps.
 * offsets, filled by ShelfPagerAdapter, maps a column index to a pixel shift. For detail and
 * compact item holders the column is the holder's position modulo the span count; the left edge
 * moves in by the shift and the right edge out by the same amount, keeping the width. Other
 * holders are left unshifted.
 */
package app.zalnetor;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

public final class SpanOffsetDecoration extends RecyclerView.ItemDecoration
{
	public HashMap offsets;

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

		if (holder instanceof BoxItemDetailHolder)
		{
			GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
			int spanCount = layoutManager.getSpanCount();
			int position = ((BoxItemDetailHolder) holder).position;
			// With 3 spans, position 7 gives column 1; offsets must hold every column index below
			// the span count.
			int offsetId = position % spanCount;
			outRect.left = (int) offsets.get(offsetId);
			outRect.right = (int) offsets.get(offsetId) * -1;
		}
		else if (holder instanceof BoxItemHolder)
		{
			GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
			int spanCount = layoutManager.getSpanCount();
			int position = ((BoxItemHolder) holder).position;
			int offsetId = position % spanCount;
			outRect.left = (int) offsets.get(offsetId);
			outRect.right = (int) offsets.get(offsetId) * -1;
		}
	}

	@Override
	public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
	{
	}
}
