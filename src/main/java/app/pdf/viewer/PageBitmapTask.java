/*
 * Builds a two-page spread bitmap on a background thread, then notifies listeners. When fromCache
 * is set, page bitmaps come from the shared PageCache. Otherwise CommonUtils.loadBitmap loads them
 * using the asset's titleText and each page's navItems entry. If one side is -1, the canvas is
 * still twice the width of the single page: the page goes in the right half when there is no left
 * page, and in the left half when there is no right page. The result is stored in the bitmap
 * field, not returned. onPostExecute then runs every Callback in listeners on the UI thread.
 */
package app.pdf.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.ralrelix.domain.Asset;
import com.ralrelix.vo.CommonUtils;

import app.cache2.PageCache;

import drm.rights.Callback;

import java.util.ArrayList;

public final class PageBitmapTask extends AsyncTask<Void, Void, Void> {
    public final Asset asset;
    public final int leftPage; // -1 when there is no left page
    public final int rightPage; // -1 when there is no right page
    public final boolean fromCache;
    /**
     * Written on the worker thread and read by listeners after onPostExecute. It stays null if a
     * needed source bitmap is missing, if the asset is null on the file path, or if an exception
     * occurs.
     */
    public Bitmap bitmap;

    /**
     * Untyped list that onPostExecute casts to ArrayList<Callback>. Only Callback objects belong
     * here, and they must be added before the task finishes or they are never run.
     */
    public final ArrayList listeners;

    public PageBitmapTask(Asset asset, int leftPage, int rightPage, boolean fromCache) {
        this.listeners = new ArrayList();
        this.asset = asset;
        this.leftPage = leftPage;
        this.rightPage = rightPage;
        this.fromCache = fromCache;
    }

    @Override
    public final Void doInBackground(Void[] params) {
        try {
            if (fromCache) {
                if (leftPage == -1) {
                    // Only a right page: the canvas doubles the page width, and the page is drawn
                    // at x equal to its own width. For example, a 600x800 page gives a 1200x800
                    // spread with the page in the right half and nothing drawn on the left.
                    Bitmap bitmap = PageCache.getInstance().getBitmap(rightPage);
                    if (bitmap != null) {
                        this.bitmap = Bitmap.createBitmap(
                                bitmap.getWidth() * 2,
                                bitmap.getHeight(),
                                Bitmap.Config.RGB_565);
                        final Canvas canvas = new Canvas(this.bitmap);
                        canvas.drawBitmap(bitmap, (float) bitmap.getWidth(), 0f, null);
                    }

                } else if (rightPage == -1) {
                    // Only a left page: the same doubled canvas, with the page drawn at the origin
                    // so the right half stays undrawn.
                    Bitmap bitmap = PageCache.getInstance().getBitmap(leftPage);
                    if (bitmap != null) {
                        this.bitmap = Bitmap.createBitmap(
                                bitmap.getWidth() * 2,
                                bitmap.getHeight(),
                                Bitmap.Config.RGB_565);
                        final Canvas canvas = new Canvas(this.bitmap);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                    }

                } else {
                    Bitmap leftBitmap = PageCache.getInstance().getBitmap(leftPage);
                    Bitmap rightBitmap = PageCache.getInstance().getBitmap(rightPage);

                    // Both pages must be cached, or no spread is built. The width is the sum of
                    // both widths, and the height is taken from the right page.
                    if(leftBitmap != null && rightBitmap != null) {
                        this.bitmap = Bitmap.createBitmap(
                                leftBitmap.getWidth() + rightBitmap.getWidth(),
                                rightBitmap.getHeight(),
                                Bitmap.Config.RGB_565);
                        final Canvas canvas = new Canvas(this.bitmap);
                        canvas.drawBitmap(leftBitmap, 0, 0, null);
                        canvas.drawBitmap(rightBitmap, (float) leftBitmap.getWidth(), 0, null);
                    }
                }
            } else {
                // Without an asset there is no way to resolve page paths, so the task ends with
                // bitmap still null. SpreadViewPager.refreshBitmaps always passes a null asset.
                if (asset == null) {
                    return null;
                }

                if (leftPage == -1) {
                    // The page index is used directly as a position in navItems, and the entry is
                    // cast to String.
                    Bitmap bitmap = CommonUtils.loadBitmap(asset.getOpf().titleText, (String) asset.getOpf().navItems.get(rightPage));
                    if (bitmap != null) {
                        this.bitmap = Bitmap.createBitmap(
                                bitmap.getWidth() * 2,
                                bitmap.getHeight(),
                                Bitmap.Config.RGB_565);
                        final Canvas canvas = new Canvas(this.bitmap);
                        canvas.drawBitmap(bitmap, (float) bitmap.getWidth(), 0f, null);
                    }

                } else if (rightPage == -1) {
                    Bitmap bitmap = CommonUtils.loadBitmap(asset.getOpf().titleText, (String) asset.getOpf().navItems.get(leftPage));
                    if (bitmap != null) {
                        this.bitmap = Bitmap.createBitmap(
                                bitmap.getWidth() * 2,
                                bitmap.getHeight(),
                                Bitmap.Config.RGB_565);
                        final Canvas canvas = new Canvas(this.bitmap);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                    }

                } else {
                    Bitmap leftBitmap = CommonUtils.loadBitmap(asset.getOpf().titleText, (String) asset.getOpf().navItems.get(leftPage));
                    Bitmap rightBitmap = CommonUtils.loadBitmap(asset.getOpf().titleText, (String) asset.getOpf().navItems.get(rightPage));

                    if(leftBitmap != null && rightBitmap != null) {
                        // In this branch the height comes from the left page, whereas the cached
                        // branch uses the right page's height.
                        this.bitmap = Bitmap.createBitmap(
                                leftBitmap.getWidth() + rightBitmap.getWidth(),
                                leftBitmap.getHeight(),
                                Bitmap.Config.RGB_565);
                        final Canvas canvas = new Canvas(this.bitmap);
                        canvas.drawBitmap(leftBitmap, 0, 0, null);
                        canvas.drawBitmap(rightBitmap, (float) leftBitmap.getWidth(), 0, null);
                    }
                }
            }


        } catch (Exception e) {
            // Any failure is logged and the task ends normally, so listeners still run and see
            // whatever bitmap was assigned.
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Void result) {
        super.onPostExecute(result);

        // Listeners run in the order they were added.
        for(Callback listener : (ArrayList<Callback>) this.listeners){
            listener.run();
        }
    }

}
