/*
 * ViewPager for spreads that refreshes its child views and preloads pages around the current
 * spread. refreshBitmaps recomputes page sizes and starts a PageBitmapTask for each child not in
 * big page mode. preloadPages collects up to six distinct, in-range page numbers in
 * pendingPreloads, passes them to PageCache.replacePages, then starts a PageLoadTask on the cache.
 * The current, left and right page numbers all come from the current item through
 * findAdjacentPage.
 */
package app.pdf.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.cache2.PageCache;
import app.cache2.PageLoadTask;
import drm.rights.Callback;

public final class SpreadViewPager extends PdfViewPager {
    /**
     * Cleared at the start of every preloadPages call and filled only through preloadPage, which
     * drops duplicates.
     */
    public final ArrayList pendingPreloads;

    public SpreadViewPager(Context context) {
        super(context);
        this.pendingPreloads = new ArrayList();
    }

    @Override
    public final void refreshBitmaps() {
        for (int i = 0; i < this.getChildCount(); i++) {
            final SpreadPageView image = ((SpreadPageView) this.getChildAt(i));
            // Only views not in big page mode are refreshed.
            if (!image.bigPageMode) {

                int position = image.getPosition();

                int leftPage = activity.findAdjacentPage(position, true);
                int rightPage = activity.findAdjacentPage(position, false);

                float[] leftPageSize = null;
                float[] rightPageSize = null;

                Bitmap rightBitmap = PageCache.getInstance().getBitmap(rightPage);
                Bitmap leftBitmap = PageCache.getInstance().getBitmap(leftPage);

                // Same size rules as the adapter: a lone page's size fills both halves, and a
                // missing cached bitmap leaves both sizes null.
                if (leftPage == -1 && rightBitmap != null) {
                    leftPageSize = new float[] { rightBitmap.getWidth(), rightBitmap.getHeight() };
                    rightPageSize = new float[] { rightBitmap.getWidth(), rightBitmap.getHeight() };

                } else if (rightPage == -1 && leftBitmap != null) {
                    leftPageSize = new float[] { leftBitmap.getWidth(), leftBitmap.getHeight() };
                    rightPageSize = new float[] { leftBitmap.getWidth(), leftBitmap.getHeight() };

                } else if (leftBitmap != null && rightBitmap != null) {
                    leftPageSize = new float[] { leftBitmap.getWidth(), leftBitmap.getHeight() };
                    rightPageSize = new float[] { rightBitmap.getWidth(), rightBitmap.getHeight() };
                }

                image.setLeftPageSize(leftPageSize);
                image.setRightPageSize(rightPageSize);

                boolean fromCache = ((leftPage == -1 || leftBitmap != null) && (rightPage == -1 || rightBitmap != null)) ? true : false;

                // The task gets a null asset, so if a side is not cached it has no source and the
                // view keeps its current image.
                final PageBitmapTask pageTask = new PageBitmapTask(null, leftPage, rightPage, fromCache);
                final Callback pageLoadListener = new PageLoadCallback(pageTask, image, 1);
                pageTask.listeners.add(pageLoadListener);
                pageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    @Override
    public final void preloadPages(int position) {
        pendingPreloads.clear();
        int leftPage = this.activity.findAdjacentPage(position, true);
        int rightPage = this.activity.findAdjacentPage(position, false);

        preloadPage(leftPage);
        preloadPage(rightPage);
        // Neighbours extend in the direction set by reversed. For example, not reversed with left
        // 4 and right 5 adds 4, 5, 5, 6, 4, 3, which after dropping duplicates becomes 4, 5, 6, 3.
        if (this.reversed) {
            preloadPage(leftPage-1);
            preloadPage(leftPage-2);
            preloadPage(rightPage+1);
            preloadPage(rightPage+2);
        } else {
            preloadPage(leftPage+1);
            preloadPage(leftPage+2);
            preloadPage(rightPage-1);
            preloadPage(rightPage-2);
        }

        PageCache.getInstance().replacePages(pendingPreloads);
        final PageCache cache = PageCache.getInstance();
        new PageLoadTask(cache).execute(new Integer[0]);
    }

    public final void preloadPage(final int pageNumber) {

        // Indices outside 0 to navItems.size() - 1, such as -1 or neighbours past either end, are
        // ignored.
        if (pageNumber < 0 || pageNumber >= asset.getOpf().navItems.size()) {
            return;
        }

        // The int is autoboxed to Integer, so contains compares by value and each page number is
        // added once.
        if (!pendingPreloads.contains(pageNumber)) {
            pendingPreloads.add(pageNumber);
        }
    }

    @Override
    public int getCurrentPageNumber() {
        // The right page is preferred, with the left as fallback, matching the page number the
        // adapter gives each view.
        int currentPage = getRightPageNumber();
        if (currentPage == -1) {
            currentPage = getLeftPageNumber();
        }
        return currentPage;
    }

    @Override
    public int getLeftPageNumber() {
        return SpreadViewPager.this.activity.findAdjacentPage(SpreadViewPager.this.getCurrentItem(), true);
    }

    @Override
    public int getRightPageNumber() {
        return SpreadViewPager.this.activity.findAdjacentPage(SpreadViewPager.this.getCurrentItem(), false);
    }

}
