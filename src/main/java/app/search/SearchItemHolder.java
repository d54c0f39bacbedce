/*
 * Holds the three text views of one search result row, so recycled rows skip lookups.
 */
package app.search;

import android.widget.TextView;

/**
 * item的物件
 */
public final class SearchItemHolder {
    public TextView pageNoView;
    public TextView titleView;
    public TextView contentView;
}
