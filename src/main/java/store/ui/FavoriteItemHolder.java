/*
 * Caches one favourite row's views, which FavoriteAdapter stores as the row's tag.
 */
package store.ui;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class FavoriteItemHolder {
    public RelativeLayout itemLayout;
    public ImageView selectIcon, focusIcon;
    public TextView titleView;
}
