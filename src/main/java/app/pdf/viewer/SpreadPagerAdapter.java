/*
 * Pager adapter in which each position is a two-page spread. getCount pairs up pages.
 * instantiateItem finds a position's left and right pages through ReaderActivity.findAdjacentPage
 * and starts a PageBitmapTask to fill a new SpreadPageView. Outside trial mode it also attaches
 * pen, note and bookmark controllers. It records the page sizes the view needs for partial
 * rendering.
 */
package app.pdf.viewer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrelix.domain.Asset;

import app.cache2.PageCache;
import app.reader.note.NoteManager;
import app.pageview.PageRenderer;
import app.pen.PenMarkTool;
import app.reader2.ReaderActivity;
import drm.rights.Callback;

public final class SpreadPagerAdapter extends PdfPagerAdapter {

    public SpreadPagerAdapter(ReaderActivity activity, Asset asset, boolean reversed, boolean trial) {
        super(activity, asset, reversed, trial);
    }

    @Override
    public final int getCount() {
        // Integer division with +2 leaves room for a lone first or last page: 5 pages give 3
        // spreads, 4 pages also give 3, and a missing opf gives 0. Trial mode counts
        // trialPageCount instead of all nav items.
        int count = (opf == null) ? 0 : ((trial ? trialPageCount : opf.navItems.size()) + 2) / 2;
        return count;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final ReaderActivity activity = this.activity;
        final SpreadPageView image = new SpreadPageView(activity);
        image.maxScale = 4.0f;

        // Either index is -1 when the spread has no page on that side.
        int leftPage = activity.findAdjacentPage(position, true);
        int rightPage = activity.findAdjacentPage(position, false);

        image.setPosition(position);

            Bitmap leftBitmap = PageCache.getInstance().getBitmap(leftPage);
            Bitmap rightBitmap = PageCache.getInstance().getBitmap(rightPage);

            // True only when every side that exists is already cached, for example left -1 with
            // the right cached. Otherwise the task loads pages from the asset files.
            boolean fromCache = ((leftPage == -1 || leftBitmap != null) && (rightPage == -1 || rightBitmap != null)) ? true : false;

            final PageBitmapTask pageTask = new PageBitmapTask(asset, leftPage, rightPage, fromCache);
            // The listener is added before the task starts, so it is present when onPostExecute
            // runs.
            final Callback pageLoadListener = new PageLoadCallback(pageTask, image, 0);
            pageTask.listeners.add(pageLoadListener);
            pageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        if (!activity.isTrial) {
            // The same page index selects the href from spineItems; an absent side passes null to
            // the controllers.
            String leftItemHref = leftPage == -1 ? null : (String) asset.getOpf().spineItems.get(leftPage);
            String rightItemHref = rightPage == -1 ? null : (String) asset.getOpf().spineItems.get(rightPage);

            image.setLightPenController(new PenMarkTool(asset, leftItemHref, rightItemHref, shortSide, longSide));
            image.setMemoController(new NoteManager(asset, leftItemHref, rightItemHref, activity, longSide));

            PageRenderer mediaAreaRenderer = new PageRenderer(longSide);
            mediaAreaRenderer.rightPages = activity.getPageBookmarks(rightPage);
            mediaAreaRenderer.leftPages = activity.getPageBookmarks(leftPage);
            image.setMediaAreaController(mediaAreaRenderer);
        }

        float[] leftPageSize = null;
        float[] rightPageSize = null;

        // Sizes come only from cached bitmaps, and a lone page's size is used for both halves. If
        // a needed side is not cached, both arrays stay null.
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

        // The right page becomes the view's page number, falling back to the left when there is no
        // right page.
        int pageNumber = rightPage != -1 ? rightPage : leftPage;

        image.setPageNumber(pageNumber);
        image.setLeftPageSize(leftPageSize);
        image.setRightPageSize(rightPageSize);

        image.setPosition(position);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(image);

        // A crop already active in the adapter is reapplied to each new view using the shared
        // matrix, scale and crop rect.
        if (cropActive) {
            ((PageZoomView) image).enterCropMode(matrix, scale, cropRect);
        }

        return image;
    }


}
