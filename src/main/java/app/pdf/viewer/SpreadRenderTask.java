/*
 * Background task that renders the visible part of each spread page at the current zoom and joins
 * the results into one bitmap. render requires exactly two PageRenderState values, left first, and
 * turns each into a rectangle in page pixels. It then asks the host activity for the two page
 * numbers and calls composeBitmap. The task's state field ends up holding the state of whichever
 * page has a visible region.
 */
package app.pdf.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.cache2.PageCache;

public final class SpreadRenderTask extends PageRenderTask {
    /**
     * Kept as well as the superclass's view, because render needs this view's host and position.
     */
    public final SpreadPageView pageView;

    public SpreadRenderTask(SpreadPageView view, PageZoomView PDFPageView) {
        super(PDFPageView);
        this.pageView = view;
    }

    @Override
    public final Bitmap doInBackground(PageRenderState[] params) {
        return render(params);
    }

    @Override
    public final Bitmap render(PageRenderState... params) {

        // viewRef comes from the superclass; a collected view or the wrong number of states ends
        // the task with no bitmap.
        if (viewRef == null || viewRef.get() == null || params.length != 2)
            return null;

        PageRenderState leftParams = params[0];
        PageRenderState rightParams = params[1];

        final float[] leftParamsRect = new float[]{
                leftParams.x,
                leftParams.y,
                leftParams.x + leftParams.width,
                leftParams.y + leftParams.height
        };

        final float[] rightParamsRect = new float[]{
                rightParams.x,
                rightParams.y,
                rightParams.x + rightParams.width,
                rightParams.y + rightParams.height
        };

        // Page numbers are looked up again at render time from the view's position rather than
        // taken from the states.
        int leftPage = pageView.host.findAdjacentPage(pageView.position, true);
        int rightPage = pageView.host.findAdjacentPage(pageView.position, false);

        Bitmap composedBitmap = null;
        // On failure the bitmap is null, but state below is still updated.
        try {
            composedBitmap = composeBitmap(leftPage, rightPage, leftParamsRect, rightParamsRect, leftParams.scale);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // keep the state of the page that has a visible region
        if (leftParams.width == 0.0F) {
            state = rightParams;
        } else {
            state = leftParams;
        }

        return composedBitmap;
    }

    /**
     * Synchronized on this task. Each side with a positive width becomes a bitmap of its rect size
     * times scale; for example, a 400x300 region at scale 2 gives 800x600.
     */
    public final synchronized Bitmap composeBitmap(int leftPage, int rightPage, float[] leftParamsRect, float[] rightParamsRect, float scale) {

        Bitmap leftBitmap = null;
        Bitmap rightBitmap = null;

        // An empty rect, as produced for an off-screen page, skips that side entirely.
        if (leftParamsRect[0] != leftParamsRect[2] && leftParamsRect[2] - leftParamsRect[0] > 0) {

            final RectF rect = new RectF(leftParamsRect[0], leftParamsRect[1], leftParamsRect[2], leftParamsRect[3]);
            leftBitmap = Bitmap.createBitmap((int) (rect.width() * scale), (int) (rect.height() * scale), Bitmap.Config.ARGB_8888);

            if (leftPage != -1) {
                // An existing page is rendered over white, starting from the region's top-left in
                // page pixels; a side with no page (-1) is filled black.
                leftBitmap.eraseColor(Color.WHITE);
                PageCache.getInstance().getDocument(leftPage).renderPage(rect.left, rect.top, scale, leftBitmap);
            } else {
                leftBitmap.eraseColor(Color.BLACK);
            }
        }

        if (rightParamsRect[0] != rightParamsRect[2] && rightParamsRect[2] - rightParamsRect[0] > 0) {

            final RectF rect = new RectF(rightParamsRect[0], rightParamsRect[1], rightParamsRect[2], rightParamsRect[3]);
            rightBitmap = Bitmap.createBitmap((int) (rect.width() * scale), (int) (rect.height() * scale), Bitmap.Config.ARGB_8888);

            if (rightPage != -1) {
                rightBitmap.eraseColor(Color.WHITE);
                PageCache.getInstance().getDocument(rightPage).renderPage(rect.left, rect.top, scale, rightBitmap);
            } else {
                rightBitmap.eraseColor(Color.BLACK);
            }
        }

        int leftBitmapWidth = 0;
        int rightBitmapWidth = 0;
        int height = 0;

        if (leftBitmap != null) {
            leftBitmapWidth = leftBitmap.getWidth();
        }

        if (rightBitmap != null) {
            rightBitmapWidth = rightBitmap.getWidth();
        }

        // The height falls back to the one side that was rendered. If both sides were skipped,
        // rightBitmap is null here and the call throws, which render catches.
        if (leftBitmap == null) {
            height = rightBitmap.getHeight();
        } else if (rightBitmap == null) {
            height = leftBitmap.getHeight();
        } else {
            height = Math.max(leftBitmap.getHeight(), rightBitmap.getHeight());
        }

        System.gc();

        // The result is RGB_565, as wide as both sides together and as tall as the taller one; the
        // right region starts at the left region's width.
        final Bitmap composedBitmap = Bitmap.createBitmap(leftBitmapWidth + rightBitmapWidth, height, Bitmap.Config.RGB_565);
        final Paint paint = new Paint();
        paint.setFilterBitmap(true);

        final Canvas canvas = new Canvas(composedBitmap);
        if (leftBitmap != null) {
            canvas.drawBitmap(leftBitmap, 0, 0, null);
        }
        if (rightBitmap != null) {
            canvas.drawBitmap(rightBitmap, (float) leftBitmapWidth, 0, null);
        }

        return composedBitmap;
    }
}
