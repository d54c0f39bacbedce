/*
 * Zoomable view that shows two pages side by side as one image and renders sharper regions for
 * only the visible part of each page. startPartialRender cancels earlier partial tasks and
 * computes one PageRenderState per page with getDoubleImageVisibleRect. It then registers a new
 * SpreadRenderTask in the partial task list and runs it with the left and right states.
 * leftPageSize and rightPageSize hold {width, height} in page pixels and must be set to non-null
 * arrays before a partial render, because the rectangle math reads both.
 */
package app.pdf.viewer;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ralrelix.domain.EpubUtils;

import app.reader2.ReaderActivity;

public final class SpreadPageView extends PageZoomView {
    /**
     * When only one page exists, both size fields hold that page's size, as set by the adapter and
     * the pager.
     */
    public float[] leftPageSize;
    public float[] rightPageSize;

    public SpreadPageView(final ReaderActivity context) {
        super(context);
    }

    @Override
    public final void startPartialRender() {

        cancelPartialTasks();

        final PageRenderState[] params = getDoubleImageVisibleRect();
        final SpreadRenderTask partialRenderTask = new SpreadRenderTask(this, this);
        getPartialPDFTaskList().add(partialRenderTask);

        // The states are passed in fixed order, left then right; SpreadRenderTask.render returns
        // null unless it receives exactly two.
        partialRenderTask.execute(params[0], params[1]);
    }

    public PageRenderState[] getDoubleImageVisibleRect() {

        // Bounds of the whole spread drawable in view coordinates after both the image matrix and
        // the status matrix are applied. Both pages take their top, bottom and outer edge from
        // this rect.
        final RectF imageRectForAll = new RectF(
                0,
                0,
                getDrawable().getIntrinsicWidth(),
                getDrawable().getIntrinsicHeight()
        );

        final Matrix m = new Matrix(getImageMatrix());
        m.postConcat(getStatusMatrixForAll());
        m.mapRect(imageRectForAll);

        // handle left page of synthetic double page view
        final RectF leftImageRectForAll = EpubUtils.centerAndFitRect(
                new RectF(0, 0, leftPageSize[0], leftPageSize[1]),
                new RectF(0, 0, getWidth() / 2, getHeight())
        );

        // The page rect from centerAndFitRect, sized against half the view, is scaled by the
        // status matrix only. It is then moved so its top-left matches the spread's top-left.
        getStatusMatrixForAll().mapRect(leftImageRectForAll);

        float leftImageOffsetX = imageRectForAll.left;
        float leftImageOffsetY = imageRectForAll.top;
        leftImageRectForAll.offsetTo(leftImageOffsetX, leftImageOffsetY);

        // Crop amounts in view pixels: how far the page extends past the left edge (cropX) and
        // past the right edge (cropWidth). Top and bottom crops use the whole spread's vertical
        // bounds. For example, a page rect from -200 to 800 in a 1000-wide view gives cropX 200
        // and cropWidth 0.
        final float leftCropX = leftImageRectForAll.left > 0 ? 0 : -leftImageRectForAll.left;
        final float leftCropWidth = leftImageRectForAll.right > getWidth() ? leftImageRectForAll.right - getWidth() : 0;
        final float leftCropY = imageRectForAll.top > 0 ? 0 : -imageRectForAll.top;
        final float leftCropHeight = imageRectForAll.bottom > getHeight() ? imageRectForAll.bottom - getHeight() : 0;

        // Visible fraction per axis, then the factor from view pixels to page pixels. Continuing
        // the example: width 1000 with 200 hidden gives a ratio of 0.8. A 1500-pixel page gives a
        // factor of 1.5, so the crop spans 300 to 300 + 1500 × 0.8 = 1500 in page pixels.
        final float leftNormalizedVisibleXBarRatio = (leftImageRectForAll.width() - leftCropX - leftCropWidth) / leftImageRectForAll.width();
        final float leftNormalizedVisibleYBarRatio = (leftImageRectForAll.height() - leftCropY - leftCropHeight) / leftImageRectForAll.height();
        final float leftScaleFactorX = leftPageSize[0] / leftImageRectForAll.width();
        final float leftScaleFactorY = leftPageSize[1] / leftImageRectForAll.height();

        RectF leftImageCropRect = new RectF(
                leftCropX * leftScaleFactorX,
                leftCropY * leftScaleFactorY,
                leftCropX * leftScaleFactorX + leftPageSize[0] * leftNormalizedVisibleXBarRatio,
                leftCropY * leftScaleFactorY + leftPageSize[1] * leftNormalizedVisibleYBarRatio
        );

        // A page entirely off screen gives a ratio at or below zero. The rect is emptied to width
        // 0, which SpreadRenderTask skips when rendering and uses to choose which state to keep.
        if (leftNormalizedVisibleXBarRatio <= 0) {
            leftImageCropRect.set(0, 0, 0, 0);
        }

        final PageRenderState left = new PageRenderState();
        left.pivotX = left.x = leftImageCropRect.left;
        left.pivotY = left.y = leftImageCropRect.top;
        // Both states carry the same view scale; SpreadRenderTask renders both pages at the left
        // state's scale.
        left.scale = getScale();
        left.width = leftImageCropRect.width();
        left.height = leftImageCropRect.height();

        // handle right page of synthetic double page view
        final RectF rightImageRectForAll = EpubUtils.centerAndFitRect(
                new RectF(0, 0, rightPageSize[0], rightPageSize[1]),
                new RectF(0, 0, getWidth() / 2, getHeight())
        );

        getStatusMatrixForAll().mapRect(rightImageRectForAll);

        // The right page is anchored to the spread's right edge, so its left edge is
        // imageRectForAll.right minus its mapped width. The crops below follow the same rules as
        // for the left page.
        float rightImageOffsetX = imageRectForAll.right - rightImageRectForAll.width();
        float rightImageOffsetY = imageRectForAll.top;
        rightImageRectForAll.offsetTo(rightImageOffsetX, rightImageOffsetY);

        final float rightCropX = rightImageRectForAll.left > 0 ? 0 : -rightImageRectForAll.left;
        final float rightCropWidth = rightImageRectForAll.right > getWidth() ? rightImageRectForAll.right - getWidth() : 0;
        final float rightCropY = imageRectForAll.top > 0 ? 0 : -imageRectForAll.top;
        final float rightCropHeight = imageRectForAll.bottom > getHeight() ? imageRectForAll.bottom - getHeight() : 0;

        final float rightNormalizedVisibleXBarRatio = (rightImageRectForAll.width() - rightCropX - rightCropWidth) / rightImageRectForAll.width();
        final float rightNormalizedVisibleYBarRatio = (rightImageRectForAll.height() - rightCropY - rightCropHeight) / rightImageRectForAll.height();
        final float rightScaleFactorX = rightPageSize[0] / rightImageRectForAll.width();
        final float rightScaleFactorY = rightPageSize[1] / rightImageRectForAll.height();

        RectF rightImageCropRect = new RectF(
                rightCropX * rightScaleFactorX,
                rightCropY * rightScaleFactorY,
                rightCropX * rightScaleFactorX + rightPageSize[0] * rightNormalizedVisibleXBarRatio,
                rightCropY * rightScaleFactorY + rightPageSize[1] * rightNormalizedVisibleYBarRatio
        );

        if (rightNormalizedVisibleXBarRatio <=0 ) {
            rightImageCropRect.set(0, 0, 0, 0);
        }

        final PageRenderState right = new PageRenderState();
        // Pivot is in spread coordinates, shifted by the left page width. x stays in the right
        // page's own coordinates, which is what renderPage receives.
        right.pivotX = leftPageSize[0] + rightImageCropRect.left;
        right.pivotY = right.y = rightImageCropRect.top;
        right.x = rightImageCropRect.left;

        right.scale = getScale();
        right.width = rightImageCropRect.width();
        right.height = rightImageCropRect.height();

        if (rightImageRectForAll.right > getWidth()) {
            getWidth();

        } else {
            rightImageRectForAll.width();
        }

        // Index 0 is the left page and index 1 the right, the order that startPartialRender and
        // SpreadRenderTask depend on.
        return new PageRenderState[]{left, right};

    }

    public float[] getLeftPageSize() { return leftPageSize; }
    public float[] getRightPageSize() { return rightPageSize; }
    /**
     * The arrays are stored by reference, not copied.
     */
    public void setLeftPageSize(float[] leftPageSize) { this.leftPageSize = leftPageSize; }
    public void setRightPageSize(float[] rightPageSize) { this.rightPageSize = rightPageSize; }

}
