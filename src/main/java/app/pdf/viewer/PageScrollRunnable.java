/*
 * Deferred zoom step for a PageZoomView at a fixed point: mode 0 zooms out at (x, y), and any
 * other mode zooms in there.
 */
package app.pdf.viewer;

public final class PageScrollRunnable implements Runnable {
    public final PageZoomView view;
    public final float x;
    public final float y;
    public final int mode;

    public PageScrollRunnable(PageZoomView view, float x, float y, int mode) {
        this.mode = mode;
        this.view = view;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                view.zoomOutAt(this.x, this.y);
                break;
            }
            default: {
                view.zoomInAt(this.x, this.y);
                break;
            }
        }
    }
}
