/*
 * Produces page bitmaps from stored page files and re-renders zoomed regions. loadBitmap converts
 * the file through the DRM helper. If radaee is enabled, it opens the bytes as a radaee Document,
 * marks matches of d_2.a, fits page 0 into the view size and renders it. Otherwise it decodes the
 * bytes as an image. The radaee path leaves mupdfDocument, currentPage and renderScale set, and
 * renderPage depends on them, so renderPage must follow a radaee loadBitmap on the same instance;
 * both lock on this.
 */
package app.pdf.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import app.cache2.PageCache;
import app.media.MediaOverlayParser;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.EpubUtils;
import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import java.io.File;

public final class PdfPageRenderer {
    public Page currentPage;
    public Document mupdfDocument;
    public final AbstractDRMHelper fileManager;
    public float renderScale;
    /**
     * When true, images above 1200 px on both sides are shrunk to 80% after decoding.
     */
    public final boolean scaleLargeImages;

    public PdfPageRenderer(boolean scaleLargeImages, AbstractDRMHelper fileManager) {
        this.scaleLargeImages = scaleLargeImages;
        this.fileManager = fileManager;
    }

    public Bitmap loadBitmap(File pageFile) {
        Bitmap bitmap = null;

        if (MediaOverlayParser.radaeeEnabled) {
            synchronized (this) {
                byte[] pageData = null;
                // A missing file leaves pageData null, so nothing is opened and null is returned.
                if (pageFile.exists()) {
                    String basePath = PageCache.basePath;
                    String path = pageFile.getAbsolutePath();
                    pageData = this.fileManager.convertData(basePath, path).convertedBytes;
                }
                if (pageData != null) {
                    mupdfDocument = new Document();
                    mupdfDocument.OpenMem(pageData, null);
                    currentPage = mupdfDocument.GetPage(0);

                    String searchText = com.bumptech.glide.d_2.a;
                    // Each match gets one markup annotation, spanning from its first character to
                    // its last.
                    if (searchText != null && searchText.length() > 0) {
                        currentPage.ObjsStart();
                        Page.Finder finder = currentPage.FindOpen(com.bumptech.glide.d_2.a, false, false);
                        int matchCount = finder.GetCount();
                        if (matchCount > 0) {
                            for (int i = 0; i < matchCount; i++) {
                                int charIndex = finder.GetFirstChar(i);
                                currentPage.AddAnnotMarkup(charIndex, charIndex + com.bumptech.glide.d_2.a.length() - 1, 0);
                            }
                        }
                        finder.Close();
                    }

                    RectF targetRect;
                    if (MediaOverlayParser.viewHeight > MediaOverlayParser.viewWidth) {
                        targetRect = new RectF(0f, 0f, MediaOverlayParser.viewWidth, MediaOverlayParser.viewHeight);
                    } else {
                        targetRect = new RectF(0f, 0f, MediaOverlayParser.viewWidth, MediaOverlayParser.viewHeight);
                    }

                    float pageWidth = mupdfDocument.GetPageWidth(0);
                    float pageHeight = mupdfDocument.GetPageHeight(0);
                    RectF pageRect = new RectF(0f, 0f, pageWidth, pageHeight);
                    RectF adjustedRect = EpubUtils.centerAndFitRect(pageRect, targetRect);
                    // Fitted width over page width, e.g. a 600-wide page fitted to 1080 px gives
                    // 1.8; renderPage reuses this as its base scale.
                    renderScale = adjustedRect.width() / pageWidth;

                    if (currentPage != null) {
                        try {
                            Bitmap.Config config = Bitmap.Config.ARGB_8888;
                            bitmap = Bitmap.createBitmap((int) adjustedRect.width(), (int) adjustedRect.height(), config);
                            bitmap.eraseColor(-1);

                            float scale = renderScale;
                            float left = 0f;
                            float bottom = pageHeight * scale + 0f;
                            // The y scale is negated and offset by the scaled page height, 800 *
                            // 1.8 = 1440 for an 800-high page, which turns the page's upward y
                            // axis into the bitmap's downward one.
                            Matrix matrix = new Matrix(scale, -scale, left, bottom);

                            System.currentTimeMillis();
                            currentPage.RenderToBmp(bitmap, matrix);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            try {
                String path = pageFile.getAbsolutePath();
                byte[] pageData = this.fileManager.convertData(PageCache.basePath, path).convertedBytes;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // This first decode only fills outWidth and outHeight; it returns no bitmap.
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeByteArray(pageData, 0, pageData.length, options);
                // Example: a 1600 by 2000 image becomes 1280 by 1600, while 1000 by 2000 keeps its
                // size because its width is not above 1200.
                float scaleFactor = (scaleLargeImages && options.outHeight > 1200 && options.outWidth > 1200) ? 0.8f : 1f;
                float height = options.outHeight * scaleFactor;
                float width = options.outWidth * scaleFactor;
                options.inJustDecodeBounds = false;
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(pageData, 0, pageData.length, options);
                bitmap = Bitmap.createScaledBitmap(decodedBitmap, (int) width, (int) height, false);
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public synchronized void renderPage(float offsetX, float offsetY, float scale, Bitmap bitmap) {
        mupdfDocument.GetPageWidth(0);
        float pageHeight = mupdfDocument.GetPageHeight(0);

        float totalScale = renderScale * scale;
        float translateX = -offsetX * scale;
        // Combines the base fit with the zoom and shifts by the region origin. With renderScale
        // 0.5, scale 2, page height 1000 and offset (100, 50), totalScale is 1, translateX is -200
        // and translateY is 1000 - 100 = 900.
        float translateY = totalScale * pageHeight - offsetY * scale;

        Matrix matrix = new Matrix(totalScale, -totalScale, translateX, translateY);

        if (currentPage != null) {
            if (com.bumptech.glide.d_2.a == null) {
                for (int i = 0; i < currentPage.GetAnnotCount(); i++) {
                    if (currentPage.GetAnnot(i).GetType() == 9) {
                        currentPage.GetAnnot(i).SetHide(true);
                    }
                }
            }
            currentPage.RenderToBmp(bitmap, matrix);
        }
    }
}
