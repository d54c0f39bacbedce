/*
 * Process-wide store, reached through getInstance(), for rendered page bitmaps and their open
 * PdfPageRenderer objects keyed by page index, plus the zoom and layout state the reader views
 * share. PageLoadTask fills and trims both maps to match pageOrder, which is set through
 * replacePages(), and PageRenderTask looks renderers up by page. Both maps and pageOrder are
 * guarded by locking on the collection itself. clearBitmaps() empties everything; release() also
 * drops the view references and the singleton, so the next getInstance() builds a fresh cache.
 */
package app.cache2;

import app.media.MediaOverlayParser;

import util.StringUtils;

import android.graphics.Bitmap;

import app.pdf.viewer.PdfPageRenderer;
import app.pdf.viewer.PdfViewPager;
import app.reader3.ReaderListAdapter;

import com.ralrelix.assetreader.pageFlow.NewVerticalViewPager;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;

import java.util.ArrayList;
import java.util.HashMap;

public final class PageCache {
    public static String basePath;
    public final HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    public final HashMap<Integer, PdfPageRenderer> documentCache = new HashMap<>();
    /**
     * Page indices to keep cached; PageLoadTask evicts any other page and loads the listed ones
     * that are missing.
     */
    public final ArrayList<Integer> pageOrder = new ArrayList<>();
    public boolean hdRender = false;
    public ReaderListAdapter adapter;
    public PdfViewPager listener;
    public NewVerticalViewPager viewPager;
    public AbstractDRMHelper drmHelper;
    public Asset asset;
    public static PageCache instance;

    public int viewWidth = 0;
    public int viewHeight = 0;
    public float offsetX = 0f;
    public boolean fitWidthMode = true;
    public float widthScale = 1f;
    public float heightScale = 1f;
    public float scaledWidth = 0f;
    public float scaledHeight = 0f;
    public float translateX = 0f;
    public float translateY = 0f;
    public float pivotX;
    public float pivotY;
    public boolean zoomed = false;
    public boolean twoPageMode;
    public boolean fitByWidth = true;
    public int currentPage, previousPage;

    /**
     * Stores the bitmap and renderer only when the key has no entry yet, so an existing entry wins
     * and the new pair is not kept; each map is locked separately.
     */
    public static void cachePage(PageCache pageCache, Integer builder, Bitmap paint, PdfPageRenderer pdfPageRenderer) {
        synchronized (pageCache.bitmapCache) {
            if (pageCache.getBitmap(builder) == null) {
                pageCache.bitmapCache.put(builder, paint);
            }
        }

        synchronized (pageCache.documentCache) {
            if (pageCache.getDocument(builder) == null) {
                pageCache.documentCache.put(builder, pdfPageRenderer);
            }
        }
    }

    /**
     * Created lazily on the first call; after release() nulls it, the next call makes a new, empty
     * cache.
     */
    public static PageCache getInstance() {
        if (instance == null) {
            instance = new PageCache();
        }
        return instance;
    }

    /**
     * Replaces the list contents in place rather than the reference, so code locking on pageOrder
     * keeps using the same monitor.
     */
    public final void replacePages(ArrayList<Integer> pages) {
        if (pageOrder == null) return;

        synchronized (pageOrder) {
            pageOrder.clear();
            pageOrder.addAll(pages);
        }
    }

    /**
     * Only acts while zoomed, taking the scale from widthScale or heightScale by fitWidthMode.
     * Example with fitByWidth, scale 2, screenHeight 1000, scaledWidth 800, pivotX 100, pivotY
     * 300: offsetX = 100; 1600 is not under 1000, so baseOffsetY = 100, translateY = 1000 - 900*2
     * + 300 = -500 and translateX = 300 - 200 = 100.
     */
    public final void updateLayout() {
        float screenWidth = MediaOverlayParser.screenWidth;
        float screenHeight = MediaOverlayParser.screenHeight;

        if (zoomed) {
            float scale = fitWidthMode ? widthScale : heightScale;
            if (fitByWidth) {
                offsetX = pivotX * (scale - 1f);

                if (scaledWidth * scale < screenHeight) {
                    translateX = 0f;
                    translateY = 0f;
                } else {
                    float baseOffsetY = (screenHeight - scaledWidth) / 2f;
                    translateY = screenHeight - (screenHeight - baseOffsetY) * scale - (1f - scale) * pivotY;
                    translateX = pivotY * (scale - 1f) - scale * baseOffsetY;
                }
            } else if (scaledHeight * scale < screenWidth) {
                translateX = 0f;
                translateY = 0f;
            } else {
                float baseOffsetX = (screenWidth - scaledHeight) / 2f;
                offsetX = pivotX * (scale - 1f) - scale * baseOffsetX;
                translateX = pivotY * (scale - 1f);
                translateY = StringUtils.scaleOffset(1f, scale, screenHeight, translateX);
            }
        }
    }

    public final void clearBitmaps() {
        if (bitmapCache != null) {
            synchronized (bitmapCache) {
                bitmapCache.clear();
            }
        }

        closeDocuments();

        if (pageOrder != null) {
            synchronized (pageOrder) {
                pageOrder.clear();
            }
        }
    }

    /**
     * Closes each renderer's page handle and then its document, and nulls both fields so the
     * renderer keeps no closed handles, before emptying the map.
     */
    public final void closeDocuments() {
        if (documentCache != null) {
            synchronized (documentCache) {
                for (PdfPageRenderer document : documentCache.values()) {
                    if (document.currentPage != null) {
                        document.currentPage.Close();
                    }
                    if (document.mupdfDocument != null) {
                        document.mupdfDocument.Close();
                    }
                    document.currentPage = null;
                    document.mupdfDocument = null;
                }
                documentCache.clear();
            }
        }
    }

    /**
     * Does the same clearing as clearBitmaps(), then drops the view and asset references and the
     * singleton.
     */
    public final void release() {
        if (bitmapCache != null) {
            synchronized (bitmapCache) {
                bitmapCache.clear();
            }
        }

        closeDocuments();

        if (pageOrder != null) {
            synchronized (pageOrder) {
                pageOrder.clear();
            }
        }

        adapter = null;
        listener = null;
        viewPager = null;
        asset = null;
        instance = null;
    }

    public final Bitmap getBitmap(Integer key) {
        return bitmapCache == null ? null : bitmapCache.get(key);
    }

    public final PdfPageRenderer getDocument(Integer key) {
        return documentCache == null ? null : documentCache.get(key);
    }
}
