package app.store.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.HashMap;

/**
 * Item decoration that shifts grid items horizontally by a precomputed offset per span column.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	public final int topSpacing;
	public final int bottomSpacing;
	public final HashMap spanOffsets;

	/**
	 * Precomputes the horizontal offset of every span column.
	 * @param maxColumns number of columns to compute offsets for
	 * @param topSpacing top offset of each item
	 * @param bottomSpacing bottom offset of each item
	 */
	public GridSpacingDecoration(int renderGrid, int heightCellRenderGrid
		, int availableWidth, int maxColumns, int topSpacing, int bottomSpacing) {
        spanOffsets = new HashMap<Integer, Integer>();
        int offset = 0;
        int column = 0;
        while (column < maxColumns) {
        	int base = (column == 0 ? heightCellRenderGrid : renderGrid);
        	int shift = (column == 0 ? 0 : availableWidth);
        	// each column builds on the previous column's offset
        	offset = base - (shift - offset);
        	spanOffsets.put(column, offset);
            column = column + 1;
        }
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
		//only book, card and magazine items are offset, not cover images (ImageItemHolder)
		if (viewHolder instanceof BookItemViewHolder ||
				viewHolder instanceof CardItemHolder ||
				viewHolder instanceof MagazineItemHolder) {
			StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) parent.getLayoutManager();
			int spanCount = grid.getSpanCount();
			StaggeredGridLayoutManager.LayoutParams lp =
					(StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
			int spanIndex = lp.getSpanIndex() % spanCount;
			Integer offset = (Integer)this.spanOffsets.get(spanIndex);
			if (offset != null) {
				outRect.left = offset.intValue();
				outRect.right = offset * -1;
				outRect.top = this.topSpacing;
				outRect.bottom = this.bottomSpacing;
			}
		}
	}

}
