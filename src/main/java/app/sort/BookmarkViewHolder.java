/*
 * Holds the title and page views of one bookmark row.
 */
package app.sort;

import android.widget.TextView;

public final class BookmarkViewHolder {
    public TextView title;
    public TextView pageNo;
}
