/*
 * Contract for a layer drawn over a zoomable page view: it is told the view size, draws with a
 * horizontal offset, maps a touch point to a PageItem and can drop its cached bitmaps.
 */
package app.pageview;

import android.graphics.Canvas;

import app.pdf.viewer.PageZoomView;

public interface PageOverlay {
    void setViewSize(int width, int height);
    void draw(Canvas canvas, PageZoomView pageZoomView, int offsetX);
    PageItem hitTest(float x, float y, PageZoomView pageZoomView);
    void clearBitmaps();
}
