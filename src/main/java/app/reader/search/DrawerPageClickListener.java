/*
 * Click handler for a search result row: closes the search drawer if it is open, then sends the
 * reader to the zero-based page index taken from the result.
 */
package app.reader.search;

import android.view.View;

import app.reader2.ReaderActivity;

public final class DrawerPageClickListener implements View.OnClickListener {

    public final SearchResultAdapter adapter;
    public final int pageIndex;

    public DrawerPageClickListener(SearchResultAdapter adapter, int pageIndex) {
        this.adapter = adapter;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onClick(View v) {
        ReaderActivity activity = adapter.activity;
        if (activity.drawerLayout.isDrawerOpen(activity.searchMenu)) {
            activity.drawerLayout.closeDrawer(activity.searchMenu);
        }
        // pageIndex is already zero-based, because the adapter subtracts one from the stored page
        // number.
        activity.goToPage(pageIndex);
    }
}
