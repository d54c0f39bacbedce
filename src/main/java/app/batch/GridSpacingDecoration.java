/*
 * Shifts item cells horizontally by an amount chosen per grid column and adds fixed top and bottom
 * gaps. Header rows keep the zero insets set by the default implementation. spanOffsets and the
 * two vertical offsets must be assigned before the first layout pass.
 */
package app.batch;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.HashMap;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public HashMap spanOffsets;
    public int topOffset;
    public int bottomOffset;

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildViewHolder(view) instanceof MultiActionItemHolder) {
            int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int pos = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() % spanCount;

            Integer offset = (Integer) spanOffsets.get(pos);
            // A column with no entry in the map keeps all four insets at zero, including top and
            // bottom.
            if (offset != null) {
                outRect.left = offset;
                // The negated right inset moves the cell sideways instead of narrowing it: an
                // offset of 8 gives left 8 and right -8.
                outRect.right = offset * -1;
                outRect.top = topOffset;
                outRect.bottom = bottomOffset;
            }
        }
    }
}
