/*
 * Handles taps on table of contents rows. It maps the tapped chapter's href to a page index
 * through the adapter, asks the reader activity to show that page, then closes the menu drawer.
 */
package reader.menu;

import app.pen.AnnotationHost;
import app.reader2.ReaderActivity;

import android.view.View;
import android.widget.AdapterView;

import com.ralrelix.domain.ContentGroup;

public final class ChapterClickListener implements AdapterView.OnItemClickListener {
    public final MenuListAdapter adapter;
    public final ReaderMenuController controller;

    public ChapterClickListener(ReaderMenuController readerMenuController, MenuListAdapter menuListAdapter) {
        this.controller = readerMenuController;
        this.adapter = menuListAdapter;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        ReaderMenuController readerMenuController = this.controller;
        // Position i indexes the controller's chapters, which is the same list the TOC adapter
        // shows. indexOfHref returns 0 for an unknown href, so such a chapter opens the first
        // page.
        int indexOfHref = this.adapter.indexOfHref(((ContentGroup) readerMenuController.chapters.get(i)).title);
        AnnotationHost annotationHost = readerMenuController.menuHelper;
        ((ReaderActivity) annotationHost).goToPage(indexOfHref);
        readerMenuController.drawerLayout.closeDrawer(readerMenuController.menuView);
    }
}
