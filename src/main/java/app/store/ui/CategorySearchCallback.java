/*
 * Runs after a DownloadTask finishes. If downloaded is set, it clears the no-network state, shows
 * loading and starts a SearchTask for the focused category. Otherwise it shows the no-network
 * state.
 */
package app.store.ui;

import app.category.CategoryItemView;
import app.login.DownloadTask;
import app.login.SearchTask;
import app.ui.ImageRecycler;

import com.ralrelix.domain.DrmContent;

public final class CategorySearchCallback implements ActionCallback {
    public final StoreActivity activity;
    public final int categoryIndex;
    public final DownloadTask searchTask;

    public CategorySearchCallback(StoreActivity activity, DownloadTask task, int categoryIndex) {
        this.activity = activity;
        this.searchTask = task;
        this.categoryIndex = categoryIndex;
    }

    @Override
    public final void run() {
        if (this.searchTask.downloaded) {
            StoreActivity a = this.activity;
            a.showNoNetwork(false);
            a.showLoading();
            CategoryItemView row = a.navigationToolBar.getCurrentFocusCategoryItem();
            // Without a focused category row, loading is still shown but no search is started.
            if (row != null) {
                String query = a.getSearchQuery();
                String searchKey = ImageRecycler.getString(a, a.searchKeywordKey);
                DrmContent lib = StoreActivity.getCurrentLibrary();
                String libId = LibraryState.libraryId;
                String filter = row.getPostCategory().getQueryStr();
                // The search combines the current library, this category index, the library id,
                // the row's query filter, the stored keyword key and the typed query.
                SearchTask srch = new SearchTask(lib, this.categoryIndex, libId, filter, searchKey, query);
                StoreUiTask stu = new StoreUiTask(srch, a);
                // StoreUiTask is attached before execute, so it receives the search result.
                srch.listeners.add(stu);
                srch.execute(new Void[0]);
            }
        } else {
            this.activity.showNoNetwork(true);
        }
    }
}
