/*
 * Keeps the stickers of one book and asset in an in-memory list backed by a SyncDatabase, and lets
 * a PageZoomView place, move, hit-test, draw and delete them. Touch positions are mapped back
 * through the view's crop and status matrices into the page drawable's pixel space before they are
 * stored, and drawing maps stored points forward through the same chain. startSticker, dragSticker
 * and onTouch record the host view that removeSticker and commitSticker later invalidate.
 * Deletions mark a memo DELETED and write it back through updatePenMemo.
 */
package app.reader.note;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.EpubUtils;

import model.Annotation;
import app.storage.SyncDatabase;
import text.TextBuilder;
import app.pdf.viewer.PageZoomView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public final class StickerManager implements StickerHandler {
    public final Asset asset;
    public final String bookId;
    /**
     * Loaded by setColorIndex and assigned to each new sticker's iconBitmap; it stays null until
     * setColorIndex is called.
     */
    public Bitmap colorBitmap;
    public Annotation currentSticker;
    /**
     * Starts true, and startSticker returns null while it is true, so a new sticker can only be
     * placed after setDrawingEnabled(false).
     */
    public boolean drawingEnabled = true;
    /**
     * Set by startSticker, dragSticker and onTouch; removeSticker and commitSticker invalidate it,
     * so one of those must run before them.
     */
    public View hostView;
    public int colorIndex = 0;

    public final Context context;
    public final SyncDatabase store;
    /**
     * The list returned by the store at construction; startSticker appends to it, removeSticker
     * and clearAll take from it, and drawing and hit-testing walk it in order.
     */
    public final ArrayList<Annotation> stickers;

    public StickerManager(Asset asset, String bookId, Context context, int type) {
        this.context = context;
        this.bookId = bookId;
        this.asset = asset;
        store = new SyncDatabase(26);
        // Loads the saved pen memos for this asset's serial id and book, then resolves each one's
        // icon bitmap and color resource id from its memoStyle.
        ArrayList<Annotation> memos = store.findPenMemos(asset.getSerialId(), bookId);
        this.stickers = memos;
        for (Annotation annotation : memos) {
            // Element 4 of the split style is the suffix of both resource names below; a style
            // that splits into fewer parts throws ArrayIndexOutOfBoundsException here.
            String[] split = annotation.memoStyle.replace("", "").split("");
            Resources resources = context.getResources();
            String bitmapName = com.bumptech.glide.e_2.c(5, "") + split[4];
            String bitmapType = com.bumptech.glide.e_2.c(64, "");
            Context context2 = this.context;
            annotation.iconBitmap = BitmapFactory.decodeResource(resources, context2.getResources().getIdentifier(bitmapName, bitmapType, context2.getPackageName()));
            Resources resources2 = context.getResources();
            String iconName = com.bumptech.glide.e_2.c(1435, "") + split[4];
            String iconType = com.bumptech.glide.e_2.c(-73, "");
            Context context3 = this.context;
            annotation.colorResId = resources2.getIdentifier(iconName, iconType, context3.getPackageName());
        }
    }


    @Override
    public final void onSizeChanged(int w, int h) {
    }

    @Override
    public final void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
    }

    @Override
    public final void clearAll() {
        ArrayList<Annotation> list = this.stickers;
        Iterator<Annotation> it = list.iterator();
        while (it.hasNext()) {
            Annotation next = it.next();
            next.setSyncStatus(AccountStatus.DELETED);
            next.refreshUpdateTime();
            this.store.updatePenMemo(next);
        }
        list.clear();
    }

    @Override
    public final void setColorIndex(int index) {
        // Records the index that later stickers carry in their style and loads the bitmap whose
        // resource name is built from it; startSticker reads both.
        this.colorIndex = index;
        Resources resources = this.context.getResources();
        String name = TextBuilder.build(493, "", new StringBuilder(), index);
        String defType = com.bumptech.glide.e_2.c(-95, "");
        Context con = this.context;
        colorBitmap = BitmapFactory.decodeResource(resources, con.getResources().getIdentifier(name, defType, con.getPackageName()));
    }

    @Override
    public final void updateSticker(Annotation sticker) {
        sticker.refreshUpdateTime();
        this.store.updatePenMemo(sticker);
    }

    @Override
    public final Annotation startSticker(View view, MotionEvent motionEvent) {
        hostView = view;
        if (this.drawingEnabled) {
            return null;
        }
        PageZoomView pageZoomView = (PageZoomView) view;
        if (motionEvent.getAction() != 0) {
            return null;
        }
        String uuid = UUID.randomUUID().toString();
        // The new annotation records the page drawable's intrinsic size, a random UUID, the book
        // id and the asset serial id.
        this.currentSticker = new Annotation(pageZoomView.getDrawable().getIntrinsicWidth(), pageZoomView.getDrawable().getIntrinsicHeight(), uuid, this.bookId, this.asset.getSerialId());
        Matrix inverse = new Matrix();
        Matrix viewMatrix = new Matrix();
        // The view's transform is the optional crop matrix followed by the status matrix;
        // inverting it turns the touch into coordinates of the unzoomed view.
        if (pageZoomView.cropEnabled) {
            viewMatrix.set(pageZoomView.getCropMatrix());
        }
        viewMatrix.postConcat(pageZoomView.getStatusMatrixForAll());
        viewMatrix.invert(inverse);
        float[] mapped = new float[2];
        inverse.mapPoints(mapped, new float[]{motionEvent.getX(), motionEvent.getY()});
        float touchX = mapped[0];
        float touchY = mapped[1];
        RectF drawableRect = new RectF(0.0f, 0.0f, (float) pageZoomView.getDrawable().getIntrinsicWidth(), (float) pageZoomView.getDrawable().getIntrinsicHeight());
        RectF viewRect = new RectF(0.0f, 0.0f, (float) pageZoomView.getWidth(), (float) pageZoomView.getHeight());
        // fitted is where the whole drawable sits inside the view before zoom; removing its offset
        // and dividing by its scale gives drawable pixels.
        RectF fitted = EpubUtils.centerAndFitRect(drawableRect, viewRect);
        PointF touchPoint = new PointF(touchX, touchY);
        RectF sourceRect = new RectF(0.0f, 0.0f, (float) pageZoomView.getDrawable().getIntrinsicWidth(), (float) pageZoomView.getDrawable().getIntrinsicHeight());
        PointF pagePoint = new PointF();
        float width = fitted.width() / sourceRect.width();
        float height = fitted.height() / sourceRect.height();
        pagePoint.x = touchPoint.x;
        pagePoint.y = touchPoint.y;
        // If fitted were left 0, top 150, 500 wide for a 1000-pixel drawable, scale is 0.5, and a
        // touch at (250, 500) becomes (250, 350) and then (500, 700).
        pagePoint.offset(-fitted.left, -fitted.top);
        pagePoint.x /= width;
        pagePoint.y /= height;
        float pageX = pagePoint.x;
        // Clamps the point into the drawable, so a touch in the margin around the page lands on
        // the nearest page edge.
        if (pageX < 0.0f) {
            pagePoint.x = 0.0f;
        }
        float pageY = pagePoint.y;
        if (pageY < 0.0f) {
            pagePoint.y = 0.0f;
        }
        if (pageX > ((float) pageZoomView.getDrawable().getIntrinsicWidth())) {
            pagePoint.x = (float) pageZoomView.getDrawable().getIntrinsicWidth();
        }
        if (pageY > ((float) pageZoomView.getDrawable().getIntrinsicHeight())) {
            pagePoint.y = (float) pageZoomView.getDrawable().getIntrinsicHeight();
        }
        this.currentSticker.addPoint(pagePoint.x, pagePoint.y);
        Annotation sticker = this.currentSticker;
        // The style string and the color resource name both end in colorIndex; iconBitmap reuses
        // the bitmap that setColorIndex loaded.
        sticker.memoStyle = com.bumptech.glide.d_2.k(6, "") + this.colorIndex;
        Annotation sticker2 = this.currentSticker;
        sticker2.iconBitmap = this.colorBitmap;
        Annotation sticker3 = this.currentSticker;
        Resources resources = this.context.getResources();
        String iconName = com.bumptech.glide.d_2.k(2279, "") + this.colorIndex;
        String iconType = com.bumptech.glide.d_2.k(104, "");
        Context con = this.context;
        sticker3.colorResId = resources.getIdentifier(iconName, iconType, con.getPackageName());
        this.currentSticker.newSData();
        view.invalidate();
        if (this.currentSticker != null) {
            // Inserts the memo, then reads it back by sync creation time and asset serial id to
            // copy the store-assigned memoSerialId onto the in-memory object before listing it.
            this.store.insertPenMemo(this.currentSticker);
            Annotation stored = this.store.findPenMemoBySync(this.currentSticker.getSyncCreateTime(), this.asset.getSerialId());
            Annotation sticker4 = this.currentSticker;
            sticker4.memoSerialId = stored.memoSerialId;
            this.stickers.add(sticker4);
        }
        return this.currentSticker;
    }

    @Override
    public final void removeSticker(Annotation sticker) {
        sticker.setSyncStatus(AccountStatus.DELETED);
        sticker.refreshUpdateTime();
        this.store.updatePenMemo(sticker);
        this.stickers.remove(sticker);
        this.hostView.invalidate();
    }

    @Override
    public final void commitSticker(Annotation sticker) {
        sticker.refreshUpdateTime();
        this.store.updatePenMemo(sticker);
        this.hostView.invalidate();
    }

    @Override
    public final void dragSticker(View view, MotionEvent motionEvent, Annotation sticker) {
        this.hostView = view;
        PageZoomView pageZoomView = (PageZoomView) view;
        Matrix inverse = new Matrix();
        Matrix viewMatrix = new Matrix();
        if (pageZoomView.cropEnabled) {
            viewMatrix.set(pageZoomView.getCropMatrix());
        }
        viewMatrix.postConcat(pageZoomView.getStatusMatrixForAll());
        viewMatrix.invert(inverse);
        float[] mapped = new float[2];
        inverse.mapPoints(mapped, new float[]{motionEvent.getX(), motionEvent.getY()});
        float touchX = mapped[0];
        float touchY = mapped[1];
        RectF drawableRect = new RectF(0.0f, 0.0f, (float) pageZoomView.getDrawable().getIntrinsicWidth(), (float) pageZoomView.getDrawable().getIntrinsicHeight());
        RectF viewRect = new RectF(0.0f, 0.0f, (float) pageZoomView.getWidth(), (float) pageZoomView.getHeight());
        RectF fitted = EpubUtils.centerAndFitRect(drawableRect, viewRect);
        PointF touchPoint = new PointF(touchX, touchY);
        RectF sourceRect = new RectF(0.0f, 0.0f, (float) pageZoomView.getDrawable().getIntrinsicWidth(), (float) pageZoomView.getDrawable().getIntrinsicHeight());
        PointF pagePoint = new PointF();
        float width = fitted.width() / sourceRect.width();
        float height = fitted.height() / sourceRect.height();
        pagePoint.x = touchPoint.x;
        pagePoint.y = touchPoint.y;
        pagePoint.offset(-fitted.left, -fitted.top);
        pagePoint.x /= width;
        pagePoint.y /= height;
        float pageX = pagePoint.x;
        if (pageX < 0.0f) {
            pagePoint.x = 0.0f;
        }
        float pageY = pagePoint.y;
        if (pageY < 0.0f) {
            pagePoint.y = 0.0f;
        }
        if (pageX > ((float) pageZoomView.getDrawable().getIntrinsicWidth())) {
            pagePoint.x = (float) pageZoomView.getDrawable().getIntrinsicWidth();
        }
        if (pageY > ((float) pageZoomView.getDrawable().getIntrinsicHeight())) {
            pagePoint.y = (float) pageZoomView.getDrawable().getIntrinsicHeight();
        }
        // The page size is refreshed so that drawing and hit-testing scale the point against the
        // current drawable.
        sticker.pageWidth = pageZoomView.getDrawable().getIntrinsicWidth();
        sticker.pageHeight = pageZoomView.getDrawable().getIntrinsicHeight();
        float x = pagePoint.x;
        float y = pagePoint.y;
        // Points are cleared and one added, so the sticker is anchored at exactly this position;
        // bounds are recomputed for later hit-tests.
        sticker.points.clear();
        sticker.addPoint(x, y);
        sticker.bounds = null;
        sticker.bounds = sticker.computeBounds();
        view.invalidate();
    }

    @Override
    public final boolean isDrawingEnabled() {
        return this.drawingEnabled;
    }

    @Override
    public final void drawStickers(Canvas canvas, PageZoomView pageZoomView) {
        RectF drawableRect = new RectF(0.0f, 0.0f, (float) pageZoomView.getDrawable().getIntrinsicWidth(), (float) pageZoomView.getDrawable().getIntrinsicHeight());
        RectF viewRect = new RectF(0.0f, 0.0f, (float) pageZoomView.getWidth(), (float) pageZoomView.getHeight());
        RectF fitted = EpubUtils.centerAndFitRect(drawableRect, viewRect);
        ArrayList<Annotation> list = this.stickers;
        if (list != null && !list.isEmpty()) {
            for (Annotation sticker : list) {
                canvas.save();
                float pageWidth = sticker.pageWidth;
                Matrix matrix = new Matrix();
                // The width ratio scales both axes, so a 1000-pixel page in a 500-pixel-wide
                // fitted rect draws at 0.5.
                float width = fitted.width() / pageWidth;
                matrix.postScale(width, width);
                matrix.postTranslate(fitted.left, fitted.top);
                if (pageZoomView.cropEnabled) {
                    matrix.postConcat(pageZoomView.getCropMatrix());
                }
                matrix.postConcat(pageZoomView.getStatusMatrixForAll());
                // Composing with the canvas matrix keeps any transform the caller already applied;
                // save and restore return the canvas to it after each sticker.
                matrix.postConcat(canvas.getMatrix());
                canvas.setMatrix(matrix);
                sticker.setScale(width);
                sticker.draw(canvas, true, (int) pageWidth);
                canvas.restore();
            }
        }
    }

    @Override
    public final Annotation onTouch(View view, MotionEvent motionEvent) {
        this.hostView = view;
        PageZoomView pageZoomView = (PageZoomView) view;
        RectF drawableRect = new RectF(0.0f, 0.0f, (float) pageZoomView.getDrawable().getIntrinsicWidth(), (float) pageZoomView.getDrawable().getIntrinsicHeight());
        RectF viewRect = new RectF(0.0f, 0.0f, (float) pageZoomView.getWidth(), (float) pageZoomView.getHeight());
        RectF fitted = EpubUtils.centerAndFitRect(drawableRect, viewRect);
        ArrayList<Annotation> list = this.stickers;
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (Annotation sticker : list) {
            float pageWidth = sticker.pageWidth;
            // A zero pageWidth falls back to the drawable's intrinsic width so the scale stays
            // finite.
            if (pageWidth == 0.0f) {
                pageWidth = (float) pageZoomView.getDrawable().getIntrinsicWidth();
            }
            Matrix matrix = new Matrix();
            matrix.postScale(fitted.width() / pageWidth, fitted.width() / pageWidth);
            matrix.postTranslate(fitted.left, fitted.top);
            if (pageZoomView.cropEnabled) {
                matrix.postConcat(pageZoomView.getCropMatrix());
            }
            matrix.postConcat(pageZoomView.getStatusMatrixForAll());
            RectF hitRect = new RectF();
            matrix.mapRect(hitRect, sticker.computeBounds());
            if (hitRect.contains(motionEvent.getX(), motionEvent.getY())) {
                return sticker;
            }
        }
        return null;
    }
}
