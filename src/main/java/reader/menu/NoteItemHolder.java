/*
 * Caches a note row's views so recycled rows skip lookups.
 */
package reader.menu;

import android.widget.ImageView;
import android.widget.TextView;

public final class NoteItemHolder {
    public ImageView thumbnail;
    public ImageView icon;
    public TextView numText;
}
