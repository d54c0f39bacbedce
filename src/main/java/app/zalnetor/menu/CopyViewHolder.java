/*
 * Plain holder for the two text views of a copy row, attached to the row as its tag.
 */
package app.zalnetor.menu;

import android.widget.TextView;

public final class CopyViewHolder {
    public TextView buttonView;
    public TextView titleView;
}
