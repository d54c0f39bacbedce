/*
 * Serves the bookmark list (kind 0) and the note list (any other kind). A tap reads the page index
 * stored at that position in the matching adapter, navigates to it and closes the menu drawer.
 */
package reader.menu;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class MarkClickListener implements AdapterView.OnItemClickListener {
    public final ReaderMenuController controller;
    public final int kind;

    public MarkClickListener(ReaderMenuController readerMenuController, int i) {
        this.kind = i;
        this.controller = readerMenuController;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        int i2 = this.kind;
        ReaderMenuController readerMenuController = this.controller;
        switch (i2) {
            case 0:
                // The bookmark adapter's items are spine indices sorted by reloadItems, so list
                // position i maps straight to a page.
                ArrayList arrayList = (ArrayList) readerMenuController.bookmarkAdapter.items;
                int i3 = arrayList != null ? (Integer) arrayList.get(i) : null;
                readerMenuController.pageNavigator.goToPage(i3);
                readerMenuController.drawerLayout.closeDrawer(readerMenuController.menuView);
                return;
            default:
                // The note adapter merges pages with pen marks and pages with memos into one
                // sorted list of spine indices.
                ArrayList arrayList2 = (ArrayList) readerMenuController.noteAdapter.items;
                int i4 = arrayList2 != null ? (Integer) arrayList2.get(i) : null;
                readerMenuController.pageNavigator.goToPage(i4);
                readerMenuController.drawerLayout.closeDrawer(readerMenuController.menuView);
                return;
        }
    }
}
