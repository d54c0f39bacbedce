/*
 * Runnable that, when run, zooms the view out at the stored point for mode 0 and in for any other
 * mode.
 */
package app.reader3;

public final class PageViewAction implements Runnable {
    public final int mode;
    public final ZoomablePageView view;
    public final float x;
    public final float y;

    public PageViewAction(ZoomablePageView view, float x, float y, int mode) {
        this.mode = mode;
        this.view = view;
        this.x = x;
        this.y = y;
    }

    public final void run() {
        switch (mode) {
            case 0:
                view.zoomOutAt(x, y);
                break;
            default:
                view.zoomInAt(x, y);
        }
    }
}
