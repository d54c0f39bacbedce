package store;

import android.widget.SearchView;

import app.store.ui.StoreActivity;
import app.ui.ImageRecycler;

import tw.com.jaltetix.r00.storeassetract.SearchBar;

/**
 * The store search field: a submitted keyword is saved under the store's keyword key and the
 * store reloads with it, the way clearing it in onSearchBtnClick reloads without it.
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final SearchBar searchBar;
    public final int kind;

    public SearchQueryListener(SearchBar searchBar, int kind) {
        this.searchBar = searchBar;
        this.kind = kind;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        StoreActivity activity = searchBar.activityRef == null ? null : searchBar.activityRef.get();
        if (activity == null) {
            return false;
        }
        ImageRecycler.putString(activity, activity.searchKeywordKey, query.trim());
        searchBar.clearFocus();
        activity.fetchStoreInfo();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
