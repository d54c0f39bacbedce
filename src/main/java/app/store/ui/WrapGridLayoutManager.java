package app.store.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The related-assets grid of the detail menus: it does not scroll and is as tall as its rows, one
 * itemHeight each, so the menu's own scroll view carries it.
 */
public final class WrapGridLayoutManager extends GridLayoutManager {
    public int itemHeight;

    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    // Height is one fixed item height per row of the grid.
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int totalHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (i % getSpanCount() == 0) {
                totalHeight += itemHeight;
            }
        }
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), totalHeight);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
