/*
 * Background job that brings PageCache in line with its pageOrder list and then refreshes
 * whichever view is attached. doInBackground holds the pageOrder lock while it drops and closes
 * entries for pages no longer listed. It then loads each listed page that has no bitmap, from a
 * path built from the asset's OPF data. onPostExecute runs on the UI thread and notifies the
 * adapter, or else the PdfViewPager, or else walks the vertical pager's children, recomputing fit
 * sizes and zoom matrices. Locks are taken pageOrder first, then documentCache.
 */
package app.cache2;

import app.media.MediaOverlayParser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;

import app.pdf.viewer.PdfPageRenderer;
import app.reader3.ZoomablePageView;

import java.io.File;
import java.util.ArrayList;

public final class PageLoadTask extends AsyncTask<Integer, Void, Void> {
    public final PageCache cache;

    public PageLoadTask(PageCache cache) {
        this.cache = cache;
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final Void doInBackground(Integer... params) {
        if (cache.pageOrder == null || cache.bitmapCache == null) return null;

        synchronized (cache.pageOrder) {
            // Evict cached pages that are no longer in pageOrder
            ArrayList<Integer> cachedPages = new ArrayList();
            // Keys are gathered first and removed in a second loop, since removing from
            // bitmapCache while iterating its keySet would fail with
            // ConcurrentModificationException.
            for (Integer page : cache.bitmapCache.keySet()) {
                if (!cache.pageOrder.contains(page)) {
                    cachedPages.add(page);
                }
            }

            for (Integer page : cachedPages) {
                cache.bitmapCache.remove(page);
                synchronized (cache.documentCache) {
                    // The removed renderer is closed the same way as in closeDocuments(), page
                    // handle before document.
                    PdfPageRenderer renderer = cache.documentCache.remove(page);
                    if (renderer != null) {
                        if (renderer.currentPage != null) {
                            renderer.currentPage.Close();
                        }
                        if (renderer.mupdfDocument != null) {
                            renderer.mupdfDocument.Close();
                        }
                        renderer.currentPage = null;
                        renderer.mupdfDocument = null;
                    }
                }
            }

            // Fill missing pages in cache
            for (Integer builder : cache.pageOrder) {
                Bitmap bitmap = cache.getBitmap(builder);

                if (bitmap == null) {
                    try {
                        // Without an asset no path can be built, so each missing page is skipped.
                        if (cache.asset == null) continue;

                        // The path is titleText followed by the nav item at this page index.
                        String imagePath = cache.asset.getOpf().titleText + (String) cache.asset.getOpf().navItems.get(builder);
                        File pageFile = new File(imagePath);
                        PdfPageRenderer renderer = new PdfPageRenderer(cache.hdRender, cache.drmHelper);
                        bitmap = renderer.loadBitmap(pageFile);
                        // If another thread cached this page in the meantime, cachePage keeps the
                        // existing entry.
                        PageCache.cachePage(cache, builder, bitmap, renderer);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void result) {

        // Only the first non-null target is refreshed, in the order adapter, listener, viewPager.
        if (cache.adapter != null) {
            cache.adapter.notifyDataSetChanged();
        } else if (cache.listener != null) {
            cache.listener.refreshBitmaps();
        } else if (cache.viewPager != null) {
            ViewGroup viewPager = cache.viewPager;
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                ZoomablePageView page = (ZoomablePageView) viewPager.getChildAt(i);

                // Children not yet showing the full bitmap get the cached one when it exists and
                // are marked big.
                if (!page.bigPage) {
                    Bitmap cachedBitmap = PageCache.getInstance().getBitmap(page.getPosition());
                    if (cachedBitmap != null) {
                        page.setImageBitmap(cachedBitmap);
                        page.setSetBigPage(true);
                    }
                }

                float bitmapWidth = page.getDrawable().getIntrinsicWidth();
                float bitmapHeight = page.getDrawable().getIntrinsicHeight();
                float screenWidth = MediaOverlayParser.screenWidth;
                float screenHeight = MediaOverlayParser.screenHeight;

                // scaledHeight receives the size across the screen width and scaledWidth the size
                // along the screen height. Example: a 2000x3000 bitmap on a 1000x1500 screen
                // exceeds the width with factor 2, giving scaledHeight 1000 and scaledWidth 1500;
                // a 500x600 bitmap gives widthScale 2, below heightScale 2.5, so scaledHeight is
                // 500 and scaledWidth 1200.
                if (bitmapWidth > screenWidth || bitmapHeight > screenHeight) {
                    if (bitmapWidth > screenWidth) {
                        float scaleFactor = bitmapWidth / screenWidth;
                        PageCache.getInstance().scaledHeight = screenWidth;
                        PageCache.getInstance().scaledWidth = bitmapHeight / scaleFactor;
                    } else {
                        float scaleFactor = bitmapHeight / screenHeight;
                        PageCache.getInstance().scaledHeight = bitmapWidth / scaleFactor;
                        PageCache.getInstance().scaledWidth = screenHeight;
                    }
                } else {
                    float widthScale = screenWidth / bitmapWidth;
                    float heightScale = screenHeight / bitmapHeight;

                    if (widthScale < heightScale) {
                        PageCache.getInstance().scaledHeight = bitmapWidth;
                        PageCache.getInstance().scaledWidth = bitmapHeight * widthScale;
                    } else {
                        PageCache.getInstance().scaledHeight = bitmapWidth * heightScale;
                        PageCache.getInstance().scaledWidth = bitmapHeight;
                    }
                }

                // Only widthScale is recomputed here; for scaledHeight 500 on a 1000-wide screen
                // it becomes 2, while heightScale keeps its prior value.
                PageCache.getInstance().widthScale = screenWidth
                        / PageCache.getInstance().scaledHeight;

                // Runs once per child on shared state, so the values from the last child are the
                // ones that remain.
                PageCache.getInstance().updateLayout();
            }

            float scale = PageCache.getInstance().fitWidthMode
                    ? PageCache.getInstance().widthScale
                    : PageCache.getInstance().heightScale;

            // Zoom is applied to the children only when the chosen scale enlarges the page.
            if (scale > 1) {
                int viewWidth = PageCache.getInstance().viewWidth;
                int viewHeight = PageCache.getInstance().viewHeight;
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    ZoomablePageView page = (ZoomablePageView) viewPager.getChildAt(i);
                    page.setSetBigPage(true);
                    page.setScaleMode(true);
                    page.setScale(scale);

                    float px = PageCache.getInstance().pivotX;
                    float py = PageCache.getInstance().pivotY;
                    float ox = PageCache.getInstance().offsetX;
                    // The vertical offset comes from translateX when the view is wider than tall,
                    // otherwise from translateY.
                    float oy = viewWidth > viewHeight
                            ? PageCache.getInstance().translateX
                            : PageCache.getInstance().translateY;

                    // Reset first, so each pass builds scale-around-pivot then translate from
                    // scratch instead of stacking on the previous matrix.
                    page.getStatusMatrixForAll().reset();
                    page.getStatusMatrixForAll().postScale(scale, scale, px, py);
                    page.getStatusMatrixForAll().postTranslate(ox, oy);
                    page.invalidate();
                }
            }
        }
    }
}
