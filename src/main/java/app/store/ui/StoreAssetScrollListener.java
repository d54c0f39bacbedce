/*
 * Scroll listener that hides the navigation toolbar as the list scrolls and requests the next page
 * at the end. Vertical scroll is summed into scrollProgress, held between 0 and
 * currentImageBgHeight, and the toolbar is moved up by that amount. Once the final adapter item is
 * visible, no load is running and totalItemCount is not yet reached, it sets loading and starts a
 * DownloadTask carrying the next offset.
 */
package app.store.ui;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import app.login.DownloadTask;
import tw.com.jaltetix.r00.storeassetract.StoreAssetRectRecyclerView;

public final class StoreAssetScrollListener extends RecyclerView.OnScrollListener {
    public final StoreAssetRectRecyclerView storeAssetRecyclerView;

    public StoreAssetScrollListener(StoreAssetRectRecyclerView storeAssetRecyclerView) {
        this.storeAssetRecyclerView = storeAssetRecyclerView;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        StoreAssetRectRecyclerView storeAssetRecyclerView = this.storeAssetRecyclerView;
        // The clamp keeps the toolbar fully hidden past the header height: with height 300,
        // scrolling a total of 350 gives 300.
        storeAssetRecyclerView.scrollProgress += dy;
        if (storeAssetRecyclerView.scrollProgress <= 0.0d) {
            storeAssetRecyclerView.scrollProgress = 0.0d;
        } else if (storeAssetRecyclerView.scrollProgress >= storeAssetRecyclerView.currentImageBgHeight) {
            storeAssetRecyclerView.scrollProgress = storeAssetRecyclerView.currentImageBgHeight;
        }
        storeAssetRecyclerView.navigationToolBar.setTranslationY(-((float) storeAssetRecyclerView.scrollProgress));
        int itemCount = recyclerView.getAdapter().getItemCount();
        // Each staggered column reports its own last visible position, and the loop keeps the
        // largest.
        int[] iArr = storeAssetRecyclerView.layoutManager.findLastVisibleItemPositions(null);
        int lastItemIndex = 0;
        for (int i1 = 0; i1 < iArr.length; i1++) {
            if (i1 == 0) {
                lastItemIndex = iArr[i1];
            } else if (iArr[i1] > lastItemIndex) {
                lastItemIndex = iArr[i1];
            }
        }
        // Load the next page of 50 items once the last item is visible
        if (!storeAssetRecyclerView.loading && lastItemIndex + 1 == itemCount && itemCount < storeAssetRecyclerView.totalItemCount) {
            storeAssetRecyclerView.loading = true;
            // Rounds the count down to a multiple of 50: 123 items give offset 100.
            int offset = (recyclerView.getAdapter().getItemCount() / 50) * 50;
            StoreActivity storeActivity = (StoreActivity) storeAssetRecyclerView.getContext();
            DownloadTask downloadTask = new DownloadTask(storeActivity);
            CategorySearchCallback categorySearchCallback = new CategorySearchCallback(storeActivity, downloadTask, offset);
            downloadTask.listeners.add(categorySearchCallback);
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
