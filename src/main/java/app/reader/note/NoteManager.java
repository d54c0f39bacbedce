/*
 * Keeps the sticker notes of a two-page spread, one list per page id, and stores them through a
 * SyncDatabase. The constructor loads both pages' notes and restores their icons and colors. A
 * down touch, while drawing is not enabled, creates and inserts a note. onTouch hit-tests existing
 * notes, and dragSticker moves a note, switching it between pages when it crosses the spread's
 * center. drawStickers paints both lists, and deletions are soft: the row is updated with DELETED
 * status. The touch methods store the view in contentView, which removeSticker and commitSticker
 * later invalidate.
 */
package app.reader.note;

import android.content.Context;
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
import app.pdf.viewer.SpreadPageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * Touch input is mapped from view coordinates into a page-local space whose width is half the
 * spread drawable's width.
 */
public final class NoteManager
implements StickerHandler {
    public final Context context;
    public final SyncDatabase noteDao;
    /**
     * May be null; touches on a side whose id is null are ignored.
     */
    public final String leftPageId;
    public final String rightPageId;
    /**
     * Last view passed to a touch method; it stays null until one of them runs, so removeSticker
     * and commitSticker need such a call first.
     */
    public View contentView;
    public final ArrayList leftNotes;
    public final ArrayList rightNotes;
    public final Asset asset;
    /**
     * While true, startSticker creates nothing.
     */
    public boolean enabled = true;
    public int colorIndex = 0;
    /**
     * Icon given to new notes; it stays null until setColorIndex runs.
     */
    public Bitmap colorBitmap;

    public NoteManager(Asset asset, String leftPageId, String rightPageId, Context context, int index) {
        this.context = context;
        this.leftPageId = leftPageId;
        this.rightPageId = rightPageId;
        this.asset = asset;
        this.noteDao = new SyncDatabase(26);
        this.leftNotes = this.noteDao.findPenMemos(asset.getSerialId(), leftPageId);
        // Restore bitmap and color resource from the stored color tag
        Iterator iterator = this.leftNotes.iterator();
        while (iterator.hasNext()) {
            Annotation annotation = (Annotation)iterator.next();
            // The fifth piece of the split style string is the suffix appended to the resource
            // name prefixes below.
            String[] parts = annotation.memoStyle.replace("", "").split("");
            annotation.iconBitmap = BitmapFactory.decodeResource(context.getResources(), this.getResourceId(com.bumptech.glide.d_2.k(59, "") + parts[4], com.bumptech.glide.d_2.k(78, "")));
            annotation.colorResId = this.getResourceId(com.bumptech.glide.d_2.k(54, "") + parts[4], com.bumptech.glide.d_2.k(6, ""));
        }
        // The right page gets the same restoration as the left, with its own name and type
        // strings.
        this.rightNotes = this.noteDao.findPenMemos(asset.getSerialId(), rightPageId);
        Iterator iterator2 = this.rightNotes.iterator();
        while (iterator2.hasNext()) {
            Annotation annotation = (Annotation)iterator2.next();
            String[] parts = annotation.memoStyle.replace("", "").split("");
            annotation.iconBitmap = BitmapFactory.decodeResource(context.getResources(), this.getResourceId(com.bumptech.glide.d_2.k(5, "") + parts[4], com.bumptech.glide.d_2.k(285, "")));
            annotation.colorResId = this.getResourceId(com.bumptech.glide.d_2.k(30, "") + parts[4], com.bumptech.glide.d_2.k(1419, ""));
        }
    }

    @Override
    public final void clearAll() {
        Iterator iterator = this.leftNotes.iterator();
        while (iterator.hasNext()) {
            Annotation stickerAnnotation = (Annotation)iterator.next();
            stickerAnnotation.setSyncStatus(AccountStatus.DELETED);
            stickerAnnotation.refreshUpdateTime();
            this.noteDao.updatePenMemo(stickerAnnotation);
        }
        this.leftNotes.clear();
        Iterator iterator2 = this.rightNotes.iterator();
        while (iterator2.hasNext()) {
            Annotation stickerAnnotation = (Annotation)iterator2.next();
            stickerAnnotation.setSyncStatus(AccountStatus.DELETED);
            stickerAnnotation.refreshUpdateTime();
            this.noteDao.updatePenMemo(stickerAnnotation);
        }
        this.rightNotes.clear();
    }

    @Override
    public final void setColorIndex(int index) {
        this.colorIndex = index;
        // The bitmap is decoded once here, so every note created afterwards shares it until the
        // index changes again.
        this.colorBitmap = BitmapFactory.decodeResource(this.context.getResources(), this.getResourceId(TextBuilder.build(85, "", new StringBuilder(), index), com.bumptech.glide.e_2.c(64, "")));
    }

    @Override
    public final void updateSticker(Annotation stickerAnnotation) {
        // The update time is refreshed before the write, so the stored row carries the new time.
        stickerAnnotation.refreshUpdateTime();
        this.noteDao.updatePenMemo(stickerAnnotation);
    }

    @Override
    public final Annotation startSticker(View view, MotionEvent motionEvent) {
        this.contentView = view;
        Annotation annotation = null;
        if (this.enabled) {
            return null;
        }
        SpreadPageView spreadPageView = (SpreadPageView)view;
        if (motionEvent.getAction() == 0) {
            Matrix inverse = new Matrix();
            Matrix matrix = new Matrix();
            if (spreadPageView.cropEnabled) {
                matrix.set(spreadPageView.getCropMatrix());
            }
            // The crop matrix is applied first and the status matrix after it; inverting the
            // product maps a screen touch back to unzoomed view coordinates.
            matrix.postConcat(spreadPageView.getStatusMatrixForAll());
            matrix.invert(inverse);
            float[] mapped = new float[2];
            inverse.mapPoints(mapped, new float[]{motionEvent.getX(), motionEvent.getY()});
            float x = mapped[0];
            float y = mapped[1];
            // Rectangle that centerAndFitRect returns for the whole spread drawable inside the
            // view; its centerX splits left page from right page.
            RectF pageRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, spreadPageView.getDrawable().getIntrinsicWidth(), spreadPageView.getDrawable().getIntrinsicHeight()), new RectF(0.0f, 0.0f, spreadPageView.getWidth(), spreadPageView.getHeight()));
            String pageId;
            // Touches left of the spread's center belong to the left page
            if (x < pageRect.centerX()) {
                if (this.leftPageId == null) {
                    return null;
                }
                pageId = this.leftPageId;
            } else {
                pageId = this.rightPageId;
                if (pageId == null) {
                    return null;
                }
                // Shifts a right-page x so both pages share one local origin. For example, with
                // pageRect.left 100 and width 800, centerX is 500, so a touch at 650 becomes 650 -
                // 500 + 100 = 250.
                x = x - pageRect.centerX() + pageRect.left;
            }
            // The page size recorded is half the drawable's width by its full height, matching the
            // per-page space the point is converted into.
            annotation = new Annotation(spreadPageView.getDrawable().getIntrinsicWidth() / 2, spreadPageView.getDrawable().getIntrinsicHeight(), UUID.randomUUID().toString(), pageId, this.asset.getSerialId());
            PointF touchPoint = new PointF(x, y);
            RectF drawableRect = new RectF(0.0f, 0.0f, spreadPageView.getDrawable().getIntrinsicWidth(), spreadPageView.getDrawable().getIntrinsicHeight());
            PointF localPoint = new PointF();
            float scaleX = pageRect.width() / drawableRect.width();
            float scaleY = pageRect.height() / drawableRect.height();
            localPoint.x = touchPoint.x;
            localPoint.y = touchPoint.y;
            localPoint.offset(- pageRect.left, - pageRect.top);
            localPoint.x /= scaleX;
            // Continuing the example, with a 1600-wide drawable, scaleX = 800 / 1600 = 0.5; the x
            // of 250 is offset by -100 to 150, then divided to give 300 within an 800-wide page.
            localPoint.y /= scaleY;
            annotation.addPoint(localPoint.x, localPoint.y);
            annotation.memoStyle = com.bumptech.glide.e_2.c(15, "") + this.colorIndex;
            annotation.iconBitmap = this.colorBitmap;
            annotation.colorResId = this.getResourceId(com.bumptech.glide.e_2.c(5, "") + this.colorIndex, com.bumptech.glide.e_2.c(50, ""));
            annotation.newSData();
            spreadPageView.invalidate();
            // The note is inserted before its memoSerialId is known; the next lines read it back
            // by sync create time and asset serial to get the stored value.
            this.noteDao.insertPenMemo(annotation);
            String serialId = this.asset.getSerialId();
            annotation.memoSerialId = this.noteDao.findPenMemoBySync(annotation.getSyncCreateTime(), serialId).memoSerialId;
            // A note goes to the left list only when its page id equals leftPageId; otherwise it
            // goes to the right list.
            if (this.leftPageId != null && this.leftPageId.equals(pageId)) {
                this.leftNotes.add(annotation);
            } else {
                this.rightNotes.add(annotation);
            }
        }
        return annotation;
    }

    @Override
    public final void removeSticker(Annotation stickerAnnotation) {
        // This is a soft delete: the row is updated, not removed.
        stickerAnnotation.setSyncStatus(AccountStatus.DELETED);
        stickerAnnotation.refreshUpdateTime();
        this.noteDao.updatePenMemo(stickerAnnotation);
        // The list is chosen by the note's itemId, which dragSticker keeps in step with the list
        // the note sits in.
        if (stickerAnnotation.itemId.equals(this.leftPageId)) {
            this.leftNotes.remove(stickerAnnotation);
        } else {
            this.rightNotes.remove(stickerAnnotation);
        }
        this.contentView.invalidate();
    }

    @Override
    public final void commitSticker(Annotation stickerAnnotation) {
        stickerAnnotation.refreshUpdateTime();
        this.noteDao.updatePenMemo(stickerAnnotation);
        this.contentView.invalidate();
    }

    @Override
    public final void dragSticker(View view, MotionEvent motionEvent, Annotation stickerAnnotation) {
        this.contentView = view;
        SpreadPageView spreadPageView = (SpreadPageView)view;
        Matrix inverse = new Matrix();
        Matrix matrix = new Matrix();
        if (spreadPageView.cropEnabled) {
            matrix.set(spreadPageView.getCropMatrix());
        }
        matrix.postConcat(spreadPageView.getStatusMatrixForAll());
        matrix.invert(inverse);
        float[] mapped = new float[2];
        inverse.mapPoints(mapped, new float[]{motionEvent.getX(), motionEvent.getY()});
        float x = mapped[0];
        float y = mapped[1];
        RectF pageRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, spreadPageView.getDrawable().getIntrinsicWidth(), spreadPageView.getDrawable().getIntrinsicHeight()), new RectF(0.0f, 0.0f, spreadPageView.getWidth(), spreadPageView.getHeight()));
        String pageId;
        if (x < pageRect.centerX()) {
            if (this.leftPageId == null) {
                return;
            }
            pageId = this.leftPageId;
        } else {
            pageId = this.rightPageId;
            if (pageId == null) {
                return;
            }
            x = x - pageRect.centerX() + pageRect.left;
        }
        PointF touchPoint = new PointF(x, y);
        RectF drawableRect = new RectF(0.0f, 0.0f, spreadPageView.getDrawable().getIntrinsicWidth(), spreadPageView.getDrawable().getIntrinsicHeight());
        PointF localPoint = new PointF();
        float scaleX = pageRect.width() / drawableRect.width();
        float scaleY = pageRect.height() / drawableRect.height();
        localPoint.x = touchPoint.x;
        localPoint.y = touchPoint.y;
        localPoint.offset(- pageRect.left, - pageRect.top);
        localPoint.x /= scaleX;
        localPoint.y /= scaleY;
        stickerAnnotation.pageWidth = spreadPageView.getDrawable().getIntrinsicWidth() / 2;
        stickerAnnotation.pageHeight = spreadPageView.getDrawable().getIntrinsicHeight();
        stickerAnnotation.points.clear();
        stickerAnnotation.addPoint(localPoint.x, localPoint.y);
        // Bounds are cleared and then recomputed from the new point, so hit-testing in onTouch
        // uses the moved position.
        stickerAnnotation.bounds = null;
        stickerAnnotation.bounds = stickerAnnotation.computeBounds();
        stickerAnnotation.itemId = pageId;
        // Removing from both lists before re-adding moves the note to the other page when a drag
        // crosses the center.
        this.leftNotes.remove(stickerAnnotation);
        this.rightNotes.remove(stickerAnnotation);
        if (this.leftPageId != null && this.leftPageId.equals(pageId)) {
            this.leftNotes.add(stickerAnnotation);
        } else {
            this.rightNotes.add(stickerAnnotation);
        }
        view.invalidate();
    }

    @Override
    public final void setDrawingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean isDrawingEnabled() {
        return this.enabled;
    }

    @Override
    public final void onSizeChanged(int width, int height) {
    }

    @Override
    public final void drawStickers(Canvas canvas, PageZoomView stickerTargetView) {
        RectF pageRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, stickerTargetView.getDrawable().getIntrinsicWidth(), stickerTargetView.getDrawable().getIntrinsicHeight()), new RectF(0.0f, 0.0f, stickerTargetView.getWidth(), stickerTargetView.getHeight()));
        if (this.rightNotes != null && !this.rightNotes.isEmpty()) {
            Iterator iterator = this.rightNotes.iterator();
            while (iterator.hasNext()) {
                Annotation annotation = (Annotation)iterator.next();
                canvas.save();
                float width = annotation.pageWidth;
                float height = annotation.pageHeight;
                // Fits the note's stored page size into half the view. Only the fitted width is
                // used, to get the scale; for example, a fitted width of 400 for a pageWidth of
                // 800 gives 0.5.
                RectF stickerRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, width, height), new RectF(0.0f, 0.0f, stickerTargetView.getWidth() / 2, stickerTargetView.getHeight()));
                stickerRect.offsetTo(pageRect.right - stickerRect.width(), pageRect.top);
                float scale = stickerRect.width() / width;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // Right-page notes are anchored at the view's horizontal midpoint; left-page notes
                // below are anchored at pageRect.left.
                matrix.postTranslate(stickerTargetView.getWidth() / 2, pageRect.top);
                matrix.postConcat(stickerTargetView.getStatusMatrixForAll());
                // The canvas's current matrix is folded in last, because setMatrix replaces it
                // rather than adding to it.
                matrix.postConcat(canvas.getMatrix());
                canvas.setMatrix(matrix);
                annotation.setScale(scale);
                annotation.draw(canvas, false, 0);
                canvas.restore();
            }
        }
        if (!(this.leftNotes == null || this.leftNotes.isEmpty())) {
            Iterator iterator = this.leftNotes.iterator();
            while (iterator.hasNext()) {
                Annotation annotation = (Annotation)iterator.next();
                canvas.save();
                float width = annotation.pageWidth;
                float height = annotation.pageHeight;
                RectF stickerRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, width, height), new RectF(0.0f, 0.0f, stickerTargetView.getWidth() / 2, stickerTargetView.getHeight()));
                stickerRect.offsetTo(pageRect.left, pageRect.top);
                float scale = stickerRect.width() / width;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.postTranslate(pageRect.left, pageRect.top);
                matrix.postConcat(stickerTargetView.getStatusMatrixForAll());
                matrix.postConcat(canvas.getMatrix());
                canvas.setMatrix(matrix);
                annotation.setScale(scale);
                annotation.draw(canvas, false, 0);
                canvas.restore();
            }
        }
    }

    @Override
    public final Annotation onTouch(View view, MotionEvent motionEvent) {
        this.contentView = view;
        SpreadPageView spreadPageView = (SpreadPageView)view;
        RectF pageRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, spreadPageView.getDrawable().getIntrinsicWidth(), spreadPageView.getDrawable().getIntrinsicHeight()), new RectF(0.0f, 0.0f, spreadPageView.getWidth(), spreadPageView.getHeight()));
        if (this.leftNotes != null && !this.leftNotes.isEmpty()) {
            Iterator iterator = this.leftNotes.iterator();
            while (iterator.hasNext()) {
                Annotation stickerAnnotation = (Annotation)iterator.next();
                float width = stickerAnnotation.pageWidth;
                float height = stickerAnnotation.pageHeight;
                // A pageWidth of 0 falls back to the full drawable size, which also avoids
                // dividing by zero in the scale below.
                if (width == 0.0f) {
                    width = spreadPageView.getDrawable().getIntrinsicWidth();
                    height = spreadPageView.getDrawable().getIntrinsicHeight();
                }
                RectF stickerRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, width, height), new RectF(0.0f, 0.0f, spreadPageView.getWidth() / 2, spreadPageView.getHeight()));
                stickerRect.offsetTo(pageRect.left, pageRect.top);
                Matrix matrix = new Matrix();
                matrix.postScale(stickerRect.width() / width, stickerRect.width() / width);
                matrix.postTranslate(stickerRect.left, stickerRect.top);
                // Unlike drawStickers, hit-testing includes the crop matrix, in the same order
                // startSticker uses.
                if (spreadPageView.cropEnabled) {
                    matrix.postConcat(spreadPageView.getCropMatrix());
                }
                matrix.postConcat(spreadPageView.getStatusMatrixForAll());
                RectF hitRect = new RectF();
                matrix.mapRect(hitRect, stickerAnnotation.computeBounds());
                if (hitRect.contains(motionEvent.getX(), motionEvent.getY())) {
                    return stickerAnnotation;
                }
            }
        }
        if (this.rightNotes != null && !this.rightNotes.isEmpty()) {
            Iterator iterator = this.rightNotes.iterator();
            while (iterator.hasNext()) {
                Annotation stickerAnnotation = (Annotation)iterator.next();
                float width = stickerAnnotation.pageWidth;
                float height = stickerAnnotation.pageHeight;
                if (width == 0.0f) {
                    width = spreadPageView.getDrawable().getIntrinsicWidth();
                    height = spreadPageView.getDrawable().getIntrinsicHeight();
                }
                RectF stickerRect = EpubUtils.centerAndFitRect(new RectF(0.0f, 0.0f, width, height), new RectF(0.0f, 0.0f, spreadPageView.getWidth() / 2, spreadPageView.getHeight()));
                // Right-page notes are placed against pageRect's right edge.
                stickerRect.offsetTo(pageRect.right - stickerRect.width(), pageRect.top);
                Matrix matrix = new Matrix();
                matrix.postScale(stickerRect.width() / width, stickerRect.width() / width);
                matrix.postTranslate(stickerRect.left, stickerRect.top);
                if (spreadPageView.cropEnabled) {
                    matrix.postConcat(spreadPageView.getCropMatrix());
                }
                matrix.postConcat(spreadPageView.getStatusMatrixForAll());
                RectF hitRect = new RectF();
                matrix.mapRect(hitRect, stickerAnnotation.computeBounds());
                if (hitRect.contains(motionEvent.getX(), motionEvent.getY())) {
                    return stickerAnnotation;
                }
            }
        }
        return null;
    }

    /**
     * Looks up a resource id by name and type in this app's package; Resources.getIdentifier
     * returns 0 when nothing matches.
     */
    public final int getResourceId(String name, String type) {
        Context context = this.context;
        return this.context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
