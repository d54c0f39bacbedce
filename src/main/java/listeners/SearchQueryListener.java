package listeners;

import android.view.View;
import android.widget.SearchView;

import com.ralrelix.assetreader.search.SearchResultMenu;

/**
 * The page reader's search field (kind 1): a submitted word becomes the search menu's result key
 * and the text pages highlight (d_2.a); the hits come from the book's full-text index, whose
 * file names are hidden strings, so the lookup stops there and the menu shows "no result".
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final SearchResultMenu menu;
    public final int kind;

    public SearchQueryListener(SearchResultMenu menu, int kind) {
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        String word = query.trim();
        if (word.isEmpty()) {
            return false;
        }
        menu.resultKey = word;
        com.bumptech.glide.d_2.a = word;
        menu.adapter.query = word;
        menu.adapter.results = null;
        menu.adapter.notifyDataSetChanged();
        menu.noResultView.setVisibility(View.VISIBLE);
        menu.searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
