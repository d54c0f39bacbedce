/*
 * Lays out and paints a vertical time line for the sectioned borrowed page. The constructor
 * computes a horizontal shift for each of headerSpan columns. getItemOffsets applies that shift to
 * detail item rows using each row's position within its section. onDraw paints the time line
 * drawable between fixed left and right bounds behind child rows, except at position 0, at section
 * header and footer rows and for TextView children. ShelfPagerAdapter.buildSections creates it
 * from the same header, footer and count lists it gives the adapter.
 */
package app.zalnetor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class TimelineDecoration extends RecyclerView.ItemDecoration
{
	public final Drawable divider;
	public final List sectionStarts;
	public final List sectionEnds;
	public final List sections;
	/**
	 * Column index to pixel shift, filled once in the constructor.
	 */
	public final HashMap offsetCache;
	public final Context context;

	public TimelineDecoration(Context context, ArrayList sectionStarts, ArrayList sectionEnds, List sections, int firstSpan, int firstSpanDef, int headerSpan)
	{
		offsetCache = new HashMap();
		this.context = context;
		divider = context.getResources().getDrawable(R.drawable.asset_box_time_line);
		this.sectionStarts = sectionStarts;
		this.sectionEnds = sectionEnds;
		this.sections = sections;

		DisplayMetrics metrics = new DisplayMetrics();
		Activity act = (Activity) context;
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int itemGap = (int) context.getResources().getDimension(R.dimen.asset_box_time_line_bound_shift);
		int itemGapDef = firstSpan;
		int itemGapSpacing = firstSpanDef;
		int spanCount = headerSpan;
		int previousOffset = 0;

		// Horizontal shift per span column, accumulated from the previous column
		for (int i = 0; i < spanCount; i++)
		{
			// Column 0 uses the bound-shift dimension, later columns use firstSpan, and each step
			// subtracts firstSpanDef; with 20, 10 and 14 over three columns this gives 20, then 10
			// - (14 - 20) = 16, then 10 - (14 - 16) = 12.
			int currentGap = i == 0 ? itemGap : itemGapDef;
			int prevGap = i == 0 ? 0 : itemGapSpacing;
			previousOffset = (currentGap - (prevGap - previousOffset));
			offsetCache.put(i, previousOffset);
		}
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

		if (holder instanceof BoxItemDetailHolder)
		{
			GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
			int spanCount = layoutManager.getSpanCount();
			int position = ((BoxItemDetailHolder) holder).position;
			// Counts are subtracted until one exceeds what is left; with counts [3, 2], position 4
			// becomes 1 and position 3 becomes 0, and a position past every section keeps the
			// remainder after all counts, e.g. 7 becomes 2.
			Iterator<Integer> it = sections.iterator();

			// Turn the overall position into a position within its section
			while (it.hasNext())
			{
				Integer sectionLength = (Integer) it.next();

				if (sectionLength > position)
					break;

				position -= sectionLength;
			}

			// offsetCache must hold every index below the grid's span count, which is true when it
			// was built with headerSpan equal to that count.
			int offsetId = position % spanCount;
			outRect.left = (int) offsetCache.get(offsetId);
			outRect.right = (int) offsetCache.get(offsetId) * -1;
		}
	}

	@Override
	public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
	{
		Resources res = context.getResources();
		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++)
		{
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int position = params.getViewPosition();

			// The row at position 0 never gets a time line.
			if (position == 0)
				continue;

			boolean done = false;

			// Section header and footer rows get no time line
			for (Iterator<LabelledCode> it = sectionEnds.iterator(); it.hasNext() ;)
			{
				LabelledCode labelledCode = it.next();

				if (labelledCode.code == position)
				{
					done = true;
					break;
				}
			}

			if (done == true)
				continue;

			for (Iterator<LabelledCode> it = sectionStarts.iterator(); it.hasNext() ;)
			{
				LabelledCode labelledCode = it.next();

				if (labelledCode.code == position)
				{
					done = true;
					break;
				}
			}

			if (done == true)
				continue;

			// TextView children get no time line either.
			if (!(child instanceof TextView))
			{
				// The line covers the child plus its vertical margins so consecutive rows join;
				// its horizontal bounds are fixed dimensions, not taken from the child.
				int top = child.getTop() - params.topMargin;
				int bottom = child.getBottom() + params.bottomMargin;
				int left = (int) res.getDimension(R.dimen.asset_box_time_line_bound_left);
				int right = (int) res.getDimension(R.dimen.asset_box_time_line_bound_right);
				divider.setBounds(left, top, right, bottom);
				divider.draw(canvas);
			}
		}
	}
}
