/*
 * Holds the title, page and memo views of one annotation row.
 */
package app.sort;

import android.widget.TextView;

public final class AnnotationViewHolder {
    public TextView title;
    public TextView pageNo;
    public TextView memo;
}
