package com.ralrelix.zalnetor;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The batch list's layout manager, without predictive item animations (see MyGridLayoutManager).
 */
public class MyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public MyStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
