/*
 * Caches a TOC row's title and page label views.
 */
package reader.menu;

import android.widget.TextView;

public final class TocItemHolder {
    public TextView pageNum;
    public TextView title;
}
