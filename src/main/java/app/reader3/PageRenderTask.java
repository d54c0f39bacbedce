/*
 * Renders part of a page into a bitmap off the UI thread and gives it to the ZoomablePageView that
 * started the task. The view is held weakly so the task does not keep it alive. Its scale and page
 * number are read at construction, so later zoom changes do not alter this render. The page's
 * renderer comes from PageCache; failures, including running out of memory, yield null and leave
 * the view untouched.
 */
package app.reader3;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.cache2.PageCache;
import app.pdf.viewer.PageRenderState;
import app.pdf.viewer.PdfPageRenderer;

import java.lang.ref.WeakReference;

public final class PageRenderTask extends AsyncTask<PageRenderState, Void, Bitmap> {
    public final WeakReference viewRef;
    public final float scale;
   public final int pageNumber;
    public PageRenderState pageData;

    public PageRenderTask(ZoomablePageView view) {
        this.viewRef = new WeakReference(view);
        this.scale = ((ZoomablePageView)viewRef.get()).getScale();
        this.pageNumber = ((ZoomablePageView)viewRef.get()).getPageNumber();
    }

    public final Bitmap doInBackground(PageRenderState... params) {
        if (viewRef.get() == null) {
            return null;
        }
        PageRenderState data = params[0];
        pageData = data;

        Bitmap bitmap = null;
        try {
            Bitmap.Config lowMemoryConfig = Bitmap.Config.RGB_565;
            Bitmap.Config config = Bitmap.Config.ARGB_8888;

            // Bitmap size is the region size times scale; for example, 300 by 400 at scale 2 gives
            // 600 by 800, filled white before drawing.
            int width = (int)(data.width * (float)scale);
            int height = (int)(data.height * (float)scale);

            bitmap = Bitmap.createBitmap(width, height, config);
            bitmap.eraseColor(0xFFFFFFFF);

            int pageNumber = this.pageNumber;
            PdfPageRenderer renderer = PageCache.getInstance().getDocument(pageNumber);
            renderer.renderPage(data.x, data.y, scale, bitmap);
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public final void onPostExecute(Bitmap bitmap) {
        if (viewRef.get() != null) {
            ZoomablePageView view = (ZoomablePageView)viewRef.get();
            if (bitmap != null) {
                // A double-tap after the task started discards the result.
                if (!view.doubleTapped) {
                    pageData.bitmap = bitmap;
                    view.bigPageRegion = pageData;
                    view.invalidate();
                }
            } else {
                view.getClass();
            }
        }
    }
}
