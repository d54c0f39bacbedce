/*
 * Callback that copies a finished PageBitmapTask's bitmap into a page view. The view is held
 * through a WeakReference, so a queued task does not keep a discarded view alive. Nothing happens
 * if the view has been collected or the task produced no bitmap.
 */
package app.pdf.viewer;

import java.lang.ref.WeakReference;

import drm.rights.Callback;

public final class PageLoadCallback implements Callback {
    public final int mode;
    public final PageBitmapTask task;
    public final WeakReference viewRef;

    public PageLoadCallback(PageBitmapTask task, SpreadPageView view, int mode) {
        this.mode = mode;
        // Every mode stores the same fields. Mode only picks the branch in run, and both
        // branches apply the same update.
        switch (mode) {
            case 0:
                // fall-through
            case 1:
                this.task = task;
                this.viewRef = new WeakReference(view);
                break;
            default:
                this.task = task;
                this.viewRef = new WeakReference(view);
        }
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // A spread built from the cache also calls setSetBigPage(true) on the view; a
                // spread loaded from files only sets the image.
                if (viewRef.get() != null && task.bitmap != null) {
                    ((PageZoomView) viewRef.get()).setImageBitmap(task.bitmap);
                    if (task.fromCache)
                        ((PageZoomView) viewRef.get()).setSetBigPage(true);
                }
                break;
            default:
                if (viewRef.get() != null && task.bitmap != null) {
                    ((PageZoomView) viewRef.get()).setImageBitmap(task.bitmap);
                    if (task.fromCache)
                        ((PageZoomView) viewRef.get()).setSetBigPage(true);
                }
                break;
        }
    }
}
