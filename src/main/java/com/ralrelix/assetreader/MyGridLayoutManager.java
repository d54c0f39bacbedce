package com.ralrelix.assetreader;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** The thumbnail grid's layout: columnCount columns, no predictive animations. */
public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
