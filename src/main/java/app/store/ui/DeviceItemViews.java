/*
 * Caches the three views of one device row so a reused row skips findViewById.
 */
package app.store.ui;

import android.widget.ImageButton;
import android.widget.TextView;

public final class DeviceItemViews {
    public TextView nameView;
    public TextView joinTimeView;
    public ImageButton removeButton;
}
