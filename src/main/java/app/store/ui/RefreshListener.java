/*
 * Stops the swipe spinner immediately, then reloads store information through the activity, which
 * shows its own progress.
 */
package app.store.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final StoreActivity activity;

    public RefreshListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        StoreActivity a = this.activity;
        a.swipeRefreshLayout.setRefreshing(false);
        a.fetchStoreInfo();
    }
}
