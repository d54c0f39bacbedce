/*
 * Plain holder for a copy row's cover image, row layout and title, with no behaviour of its own.
 */
package app.store.ui;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class CopyItemViews {
	public ImageView coverView;
	public RelativeLayout rowLayout;
	public TextView titleView;
}
