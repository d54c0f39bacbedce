/*
 * Draws the PageItems of a two-page spread over a SpreadPageView and finds which item a touch
 * falls on. For each side it takes the page size from the first item, or from the view when that
 * width is 0, fits it into half the view, and pins it to the left or right edge of the fitted
 * content rect. It then builds a matrix of scale, translation and the view's status matrix. draw
 * applies that matrix to the canvas and paints each item's bitmap and a blue outline; hitTest maps
 * each item's bounds through a matching matrix and returns the first one that holds the point,
 * checking the left page first. draw records offsetX so hitTest can reuse it.
 */
package app.pageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.pdf.viewer.PageZoomView;
import app.pdf.viewer.SpreadPageView;

import com.ralrelix.domain.EpubUtils;

import java.util.Iterator;
import java.util.List;

public final class PageRenderer implements PageOverlay {
    /**
     * Extra horizontal shift for the right page, applied only when the view is taller than it is
     * wide.
     */
    public final int padding;
    /**
     * A null or empty list skips that side in draw, hitTest and clearBitmaps.
     */
    public List leftPages;
    public List rightPages;
    public int viewWidth;
    public int viewHeight;
    /**
     * The offsetX of the latest draw; a hitTest before any draw uses 0.
     */
    private int lastOffsetX;

    public PageRenderer(int padding) {
        super();
        this.padding = padding;
    }

    @Override
    public final void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public final void draw(Canvas canvas, PageZoomView pageZoomView, int offsetX) {
        SpreadPageView spreadPageView = (SpreadPageView)pageZoomView;
        this.lastOffsetX = offsetX;
        Paint paint = new Paint();
        // -16776961 is 0xFF0000FF, opaque blue, used for item outlines.
        paint.setColor(-16776961);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Fitting the drawable's intrinsic size into the view gives the content rect that both
        // pages are anchored to.
        RectF dstRect = new RectF(0.0f, 0.0f, (float)spreadPageView.getDrawable().getIntrinsicWidth(), (float)spreadPageView.getDrawable().getIntrinsicHeight());
        // 計算內容在畫面中的區域
        RectF rect = EpubUtils.centerAndFitRect(dstRect, new RectF(0.0f, 0.0f, (float)spreadPageView.getWidth(), (float)spreadPageView.getHeight()));
        if(spreadPageView.getLeftPageSize() != null && this.leftPages != null && !this.leftPages.isEmpty()) {
            canvas.save();
            // Only the first item's size is read; the rest of the list is assumed to share the
            // same page coordinates.
            float leftPageWidth = ((PageItem)this.leftPages.get(0)).width;
            float leftPageHeight = ((PageItem)this.leftPages.get(0)).height;
            if(leftPageWidth == 0.0f) {
                leftPageWidth = spreadPageView.getLeftPageSize()[0];
                leftPageHeight = spreadPageView.getLeftPageSize()[1];
            }
            // 計算左頁在半個畫面中的區域
            RectF leftPageRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, leftPageWidth, leftPageHeight), new RectF(0.0f, 0.0f, spreadPageView.getWidth() / 2, spreadPageView.getHeight()));
            // 將左頁區域移到內容區域的左上角
            leftPageRect.offsetTo(rect.left, rect.top);
            Matrix leftPageMatrix = new Matrix();
            // 左頁的縮放比例
            float scale = leftPageRect.width() / leftPageWidth;
            leftPageMatrix.postScale(scale, scale);
            // 位移左頁
            leftPageMatrix.postTranslate(rect.left, rect.top);
            // 套用頁面目前的變換矩陣
            leftPageMatrix.postConcat(spreadPageView.getStatusMatrixForAll());
            // 再套用畫布原有的矩陣
            leftPageMatrix.postConcat(canvas.getMatrix());
            // 將此映射矩陣設定到當前畫布
            canvas.setMatrix(leftPageMatrix);
            // 繪製左頁各項目的圖片與外框
            Iterator lit = this.leftPages.iterator();
            while(lit.hasNext()) {
                Object li = lit.next();
                String path = ((PageItem)li).getImagePath();
                // 項目的區域
                RectF bounds = ((PageItem)li).bounds;
                if(path != null) {
                    // 左頁的圖形
                    Bitmap bitmap = ((PageItem)li).getBitmap();
                    if(bitmap != null) {
                        // 將圖片繪製到項目區域
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, null);
                    }
                    else {
                        // 圖片尚未載入時只畫外框
                        canvas.drawRect(bounds, paint);
                    }
                }
                // Every item gets an outline, drawn on top of its bitmap when one was drawn.
                canvas.drawRect(bounds, paint);
            }

            // 還原畫布狀態
            canvas.restore();
        }

        if(spreadPageView.getRightPageSize() != null && this.rightPages != null && !this.rightPages.isEmpty()) {
            canvas.save();
            float rightPageWidth = ((PageItem)this.rightPages.get(0)).width;
            float rightPageHeight = ((PageItem)this.rightPages.get(0)).height;
            if(rightPageWidth == 0f) {
                rightPageWidth = spreadPageView.getRightPageSize()[0];
                rightPageHeight = spreadPageView.getRightPageSize()[1];
            }
            RectF rightPageRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, rightPageWidth, rightPageHeight), new RectF(0.0f, 0.0f, spreadPageView.getWidth() / 2, spreadPageView.getHeight()));
            // Pins the right page to the right edge of the content rect: its left is rect.right
            // minus its fitted width.
            rightPageRect.offsetTo(rect.right - rightPageRect.width(), rect.top);
            Matrix rightPageMatrix = new Matrix();
            float scale = rightPageRect.width() / rightPageWidth;
            rightPageMatrix.postScale(scale, scale);
            // 直向時另加上間距
            if(this.viewHeight > this.viewWidth) {
                rightPageMatrix.postTranslate(rightPageRect.left + ((float)this.padding) - ((float)offsetX), rect.top);
            }
            else {
                rightPageMatrix.postTranslate(rightPageRect.left - ((float)offsetX), rect.top);
            }

            rightPageMatrix.postConcat(spreadPageView.getStatusMatrixForAll());
            rightPageMatrix.postConcat(canvas.getMatrix());
            canvas.setMatrix(rightPageMatrix);
            Iterator rit = this.rightPages.iterator();
            while(rit.hasNext()) {
                Object ri = rit.next();
                String path = ((PageItem)ri).getImagePath();
                // 項目的區域
                RectF bounds = ((PageItem)ri).bounds;
                if(path != null) {
                    Bitmap bitmap = ((PageItem)ri).getBitmap();
                    if(bitmap != null) {
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, null);
                    }
                    else {
                        canvas.drawRect(bounds, paint);
                    }
                }
                canvas.drawRect(bounds, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public final PageItem hitTest(float x, float y, PageZoomView pageZoomView) {
        SpreadPageView spreadPageView = (SpreadPageView)pageZoomView;
        // Repeats the layout from draw, but the canvas's matrix is not part of these matrices.
        RectF dstRect = new RectF(0.0f, 0.0f, (float)spreadPageView.getDrawable().getIntrinsicWidth(), (float)spreadPageView.getDrawable().getIntrinsicHeight());
        RectF rect = EpubUtils.centerAndFitRect(dstRect, new RectF(0.0f, 0.0f, (float)spreadPageView.getWidth(), (float)spreadPageView.getHeight()));
        if(spreadPageView.getLeftPageSize() != null && this.leftPages != null && !this.leftPages.isEmpty()) {
            float leftPageWidth = ((PageItem)this.leftPages.get(0)).width;
            float leftPageHeight = ((PageItem)this.leftPages.get(0)).height;
            if(leftPageWidth == 0f) {
                leftPageWidth = spreadPageView.getLeftPageSize()[0];
                leftPageHeight = spreadPageView.getLeftPageSize()[1];
            }

            RectF leftPageRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, leftPageWidth, leftPageHeight), new RectF(0.0f, 0.0f, spreadPageView.getWidth() / 2, spreadPageView.getHeight()));
            leftPageRect.offsetTo(rect.left, rect.top);
            Matrix leftPageMatrix = new Matrix();
            float scale = leftPageRect.width() / leftPageWidth;
            leftPageMatrix.postScale(scale, scale);
            leftPageMatrix.postTranslate(leftPageRect.left, leftPageRect.top);
            leftPageMatrix.postConcat(spreadPageView.getStatusMatrixForAll());
            Iterator lit = this.leftPages.iterator();
            while(lit.hasNext()) {
                Object li = lit.next();
                RectF bounds = new RectF();
                // mapRect stores the axis-aligned box of the mapped bounds, so the test is on that
                // box.
                leftPageMatrix.mapRect(bounds, ((PageItem)li).bounds);
                // The first match wins, and left page items are tested before right page items.
                if(bounds.contains(x, y)) {
                    return ((PageItem)li);
                }
            }
        }

        if(spreadPageView.getRightPageSize() != null && this.rightPages != null && !this.rightPages.isEmpty()) {
            float rightPageWidth = ((PageItem)this.rightPages.get(0)).width;
            float rightPageHeight = ((PageItem)this.rightPages.get(0)).height;
            if(rightPageWidth == 0f) {
                rightPageWidth = spreadPageView.getRightPageSize()[0];
                rightPageHeight = spreadPageView.getRightPageSize()[1];
            }
            RectF rightPageRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, rightPageWidth, rightPageHeight), new RectF(0.0f, 0.0f, spreadPageView.getWidth() / 2, spreadPageView.getHeight()));
            rightPageRect.offsetTo(rect.right - rightPageRect.width(), rect.top);
            Matrix rightPageMatrix = new Matrix();
            float scale = rightPageRect.width() / rightPageWidth;
            rightPageMatrix.postScale(scale, scale);
            // Uses the same portrait padding as draw and the offset saved by the latest draw, so
            // hits line up with what was painted.
            rightPageMatrix.postTranslate(rightPageRect.left + (this.viewHeight > this.viewWidth ? (float)this.padding : 0.0f) - ((float)this.lastOffsetX), rightPageRect.top);
            rightPageMatrix.postConcat(spreadPageView.getStatusMatrixForAll());
            Iterator rit = this.rightPages.iterator();
            while(rit.hasNext()) {
                Object ri = rit.next();
                RectF bounds = new RectF();
                rightPageMatrix.mapRect(bounds, ((PageItem)ri).bounds);
                if(bounds.contains(x, y)) {
                    return ((PageItem)ri);
                }
            }
        }

        // Null when no item contains the point or when both sides are skipped.
        return null;
    }

    @Override
    public final void clearBitmaps() {
        if(this.leftPages != null && !this.leftPages.isEmpty()) {
            Iterator li = this.leftPages.iterator();

            while(li.hasNext()) {
                Object leftPage = li.next();
                if(((PageItem)leftPage).bitmap != null) {
                    ((PageItem)leftPage).bitmap = null;
                }
            }
        }

        if(this.rightPages != null && !this.rightPages.isEmpty()) {
            Iterator ri = this.rightPages.iterator();

            while(ri.hasNext()) {
                Object rightPage = ri.next();
                if(((PageItem)rightPage).bitmap != null) {
                    ((PageItem)rightPage).bitmap = null;
                }
            }
        }
    }
}
