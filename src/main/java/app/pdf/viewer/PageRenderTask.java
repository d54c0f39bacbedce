/*
 * Renders part of one page on a background thread and hands the bitmap to its PageZoomView. The
 * constructor freezes the view's scale and page number. doInBackground sizes a white bitmap to the
 * requested region times that scale and asks the PageCache document to draw into it. onPostExecute
 * installs the filled state as the view's partialRender.
 */
package app.pdf.viewer;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.cache2.PageCache;

import java.lang.ref.WeakReference;

public class PageRenderTask extends AsyncTask<PageRenderState, Void, Bitmap> {
    public final int pageNumber;
    public PageRenderState state;
    public final float scale;
    /**
     * Weak so a pending task does not keep a discarded view from being collected; each use checks
     * for null.
     */
    public final WeakReference viewRef;

    public PageRenderTask(PageZoomView view) {
        this.viewRef = new WeakReference(view);
        // Read once here, so zoom changes after the task is created do not affect its output.
        this.scale = ((PageZoomView) this.viewRef.get()).getScale();
        this.pageNumber = ((PageZoomView) this.viewRef.get()).getPageNumber();
    }

    /**
     * Only states[0] is used. Returns null if the view is gone, the region has no positive size,
     * or creating or rendering the bitmap throws.
     */
    public Bitmap render(PageRenderState... states) {
        Bitmap bitmap = null;
        if (this.viewRef.get() != null) {
            PageRenderState state = states[0];
            try {
                // Kept in a field because onPostExecute, which runs on the UI thread, needs the
                // same state object.
                this.state = state;
                float width = state.width;
                if (width > 0f) {
                    float height = state.height;
                    if (height > 0f) {
                        // Example: a 400 by 300 region at scale 2.5 gives a 1000 by 750 bitmap,
                        // filled with -1 (opaque white) before drawing.
                        float adjustedWidth = width * this.scale;
                        float adjustedHeight = height * this.scale;
                        Bitmap.Config config = Bitmap.Config.ARGB_8888;
                        bitmap = Bitmap.createBitmap((int) adjustedWidth, (int) adjustedHeight, config);
                        bitmap.eraseColor(-1);
                        
                        PageRenderState currentState = this.state;
                        PageCache.getInstance().getDocument(this.pageNumber).renderPage(
                            currentState.x,
                            currentState.y,
                            this.scale,
                            bitmap
                        );
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public Bitmap doInBackground(PageRenderState[] params) {
        return render(params);
    }

    @Override
    public final void onPostExecute(Bitmap result) {
        if (viewRef.get() != null) {
            PageZoomView view = (PageZoomView) viewRef.get();
            PageRenderState currentState = this.state;
            if (result != null) {
                // A result that arrives while a double tap is active is dropped, leaving the
                // previous partialRender in place.
                if (!view.doubleTapActive) {
                    currentState.bitmap = result;
                    view.partialRender = currentState;
                    view.invalidate();
                }
            }
        }
    }
}
