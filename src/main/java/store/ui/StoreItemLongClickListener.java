/*
 * Long-pressing any item puts the library list into edit mode. If edit mode is already on, nothing
 * changes, and in both cases the press is reported as consumed.
 */
package store.ui;

import android.view.View;
import android.widget.AdapterView;

public final class StoreItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final StoreListController panel;

    public StoreItemLongClickListener(StoreListController panel) {
        this.panel = panel;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        StoreListController panel = this.panel;
        if (panel.editMode) return true;
        panel.editMode = true;
        panel.setEditMode(true);
        return true;
    }
}
