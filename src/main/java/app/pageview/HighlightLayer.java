/*
 * Draws page items over a zoomable page view and finds which item a touch falls on. draw and
 * hitTest build the same transform. The drawable's intrinsic size is centered and fit into the
 * view, item coordinates are scaled by fitted width over the first item's width and shifted to the
 * fitted rect, then the crop matrix (when cropping is on) and the view's status matrix are
 * appended. draw applies this transform to the canvas, while hitTest maps each item's bounds
 * through it to screen space. clearBitmaps drops the items' cached bitmaps.
 */
package app.pageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.pdf.viewer.PageZoomView;

import com.ralrelix.domain.EpubUtils;

import java.util.List;

/** Overlay that draws each page item's image and a blue outline over the page. */
public final class HighlightLayer implements PageOverlay {
    /**
     * Raw list whose elements are cast to PageItem; the first element's width is used as the page
     * width for every item, and a null or empty list means draw paints nothing and hitTest returns
     * null.
     */
    public List items;

    @Override public final void setViewSize(int i, int i2) {}

    @Override public final void draw(Canvas canvas, PageZoomView view, int pageIndex) {
        Paint highlightPaint = new Paint();
        // Opaque blue (the value of Color.BLUE), stroked so only outlines are painted.
        highlightPaint.setColor(-16776961);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        Drawable drawable = view.getDrawable();
        RectF drawableBounds = new RectF();
        drawableBounds.left = 0f;
        drawableBounds.top = 0f;
        drawableBounds.right = drawable.getIntrinsicWidth();
        drawableBounds.bottom = drawable.getIntrinsicHeight();
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        RectF rectF = new RectF();
        rectF.left = 0f;
        rectF.right = viewWidth;
        rectF.top = 0f;
        rectF.bottom = viewHeight;
        // Computed before the empty check, so view.getDrawable() must be non-null even when there
        // are no items.
        RectF centeredAndFitRect = EpubUtils.centerAndFitRect(drawableBounds, rectF);
        if (items == null || items.isEmpty()) {
            return;
        }
        canvas.save();
        // Item bounds are in page units; scale them to the fitted drawable area
        float pageWidth = ((PageItem) items.get(0)).width;
        // A zero page width falls back to the drawable's intrinsic width, making the scale
        // fittedWidth / intrinsicWidth, e.g. 500 / 1000 = 0.5.
        if (pageWidth == 0.0f) pageWidth = view.getDrawable().getIntrinsicWidth();
        Matrix matrix = new Matrix();
        // Both axes use the width ratio, so heights scale the same as widths; e.g. page width 612
        // and fitted width 918 give 1.5, mapping item point (100, 200) to (150 + left, 300 + top).
        matrix.postScale(centeredAndFitRect.width() / pageWidth, centeredAndFitRect.width() / pageWidth);
        matrix.postTranslate(centeredAndFitRect.left, centeredAndFitRect.top);
        if (view.cropEnabled) {
            matrix.postConcat(view.getCropMatrix());
        }
        // Post-concatenation applies each step after the previous ones, so crop comes after
        // fitting and the status matrix is applied last.
        matrix.postConcat(view.getStatusMatrixForAll());
        // setMatrix replaces the canvas matrix instead of combining with it; the save/restore pair
        // puts the old one back after the items are drawn.
        canvas.setMatrix(matrix);
        for (PageItem item : (List<PageItem>) items) {
            if (item.bounds == null) continue;
            String imagePath = item.getImagePath();
            RectF bounds = item.bounds;
            if (imagePath != null) {
                Bitmap b = item.getBitmap();
                if (b != null) {
                    Rect rect2 = new Rect();
                    rect2.left = 0;
                    rect2.right = b.getWidth();
                    rect2.top = 0;
                    rect2.bottom = b.getHeight();
                    // The whole bitmap is stretched to fill the item's bounds, whatever its aspect
                    // ratio.
                    canvas.drawBitmap(b, rect2, bounds, null);
                } else {
                    canvas.drawRect(bounds, highlightPaint);
                }
            }
            // Every item with bounds gets an outline, painted over its bitmap when one was drawn.
            canvas.drawRect(bounds, highlightPaint);
        }
        canvas.restore();
    }

    /**
     * Only clears each item's bitmap field; nothing is recycled here.
     */
    @Override public final void clearBitmaps() {
        if (items == null || items.isEmpty()) return;
        for (PageItem item : (List<PageItem>) items) {
            if (item.bitmap != null) {
                item.bitmap = null;
            }
        }
    }

    /**
     * Touch coordinates are in view space; building the same matrix as draw keeps hit areas
     * aligned with the drawn outlines, and list order decides overlaps because the first
     * containing item is returned.
     */
    @Override public final PageItem hitTest(float touchX, float touchY, PageZoomView view) {
        Drawable drawable = view.getDrawable();
        RectF drawableBounds = new RectF();
        drawableBounds.left = 0;
        drawableBounds.top = 0;
        drawableBounds.right = drawable.getIntrinsicWidth();
        drawableBounds.bottom = drawable.getIntrinsicHeight();
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = viewWidth;
        rectF.bottom = viewHeight;
        RectF centeredAndFitRect = EpubUtils.centerAndFitRect(drawableBounds, rectF);
        if (items == null || items.isEmpty()) return null;
        float pageWidth = ((PageItem) items.get(0)).width;
        if (pageWidth == 0.0f) pageWidth = view.getDrawable().getIntrinsicWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(centeredAndFitRect.width() / pageWidth, centeredAndFitRect.width() / pageWidth);
        matrix.postTranslate(centeredAndFitRect.left, centeredAndFitRect.top);
        if (view.cropEnabled) {
            matrix.postConcat(view.getCropMatrix());
        }
        matrix.postConcat(view.getStatusMatrixForAll());
        for (PageItem item : (List<PageItem>) items) {
            RectF rect2 = new RectF();
            RectF bounds = item.bounds;
            if (bounds == null) continue;
            // mapRect stores the axis-aligned box around the mapped bounds in rect2.
            matrix.mapRect(rect2, bounds);
            if (rect2.contains(touchX, touchY)) {
                return item;
            }
        }
        return null;
    }
}
