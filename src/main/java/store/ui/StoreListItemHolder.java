/*
 * Caches one store row's views for StoreListAdapter's recycling.
 */
package store.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class StoreListItemHolder {
    public TextView titleView;
    public TextView distanceView;
    public ImageView imageView;
}
