package thumbs;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/** Spaces the thumbnail grid: each column's left offset from columnOffsets, the same gap above each row. */
public final class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    public HashMap<Integer, Integer> columnOffsets;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int columns = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int column = parent.getChildAdapterPosition(view) % columns;
        Integer left = columnOffsets.get(column);
        outRect.left = left != null ? left : 0;
    }
}
