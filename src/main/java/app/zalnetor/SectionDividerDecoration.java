/*
 * Draws a divider beneath the rows whose positions appear in a list of LabelledCode entries;
 * ShelfPagerAdapter.buildSections fills that list with section footer positions. getItemOffsets
 * reserves the divider's height under every row. onDrawOver paints the divider into that space
 * only for matching rows, after the rows themselves are drawn, so it appears on top of them.
 */
package app.zalnetor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SectionDividerDecoration extends RecyclerView.ItemDecoration
{
	public final Drawable divider;
	/**
	 * LabelledCode entries; only their code is read, and it is compared with a child's position.
	 */
	public final List sections;

	public SectionDividerDecoration(Context context, ArrayList sections)
	{
		divider = context.getResources().getDrawable(R.drawable.asset_box_section_divider);
		this.sections = sections;
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		// Every row gets a bottom inset equal to the divider's intrinsic height.
		outRect.set(0, 0, 0, divider.getIntrinsicHeight());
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
			Iterator<LabelledCode> it = sections.iterator();

			// Draw the divider below a section's footer row
			while (it.hasNext())
			{
				LabelledCode labelledCode = (LabelledCode) it.next();

				if (labelledCode.code != position) continue;
				// The divider starts below the child's bottom margin, in the inset reserved by
				// getItemOffsets, and spans the list width minus padding.
				int top = child.getBottom() + params.bottomMargin;
				int bottom = top + divider.getIntrinsicHeight();
				divider.setBounds(left, top, right, bottom);
				divider.draw(canvas);
				break;
			}
		}
	}
}
