package app.sort;

import android.widget.TextView;

/**
 * Holds the title and page views of one table-of-contents row.
 */
public final class NcxViewHolder {
    public TextView title;
    public TextView pageNo;
}
