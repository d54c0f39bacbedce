package com.ralrelix.assetreader.pageFlow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The flow reader's list of pages, one row a page. */
public class ReaderListView extends ListView {
    public ReaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
