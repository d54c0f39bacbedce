package com.ralrelix.zalnetor;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The shelf grids' layout manager, without predictive item animations: the shelf replaces its
 * lists as a whole on each reload, which those animations do not survive.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
