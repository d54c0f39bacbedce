/*
 * Records, stores and draws pen marks for one asset and book id, acting as a PenTool. Marks are
 * loaded from SyncDatabase into the strokes list; onTouch builds currentStroke from touch events
 * mapped into page coordinates and, when it ends, either saves it through a MarkCommand or, in
 * dashed mode, removes every mark it crosses, pushing each command onto history for undo and redo.
 * drawMarks and drawOverlay briefly append currentStroke to strokes so an unfinished stroke is
 * drawn with the saved ones. After a saved change, saveToolStyle marks the book's SyncData record
 * as edited.
 */
package app.pen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.EditRecord;
import com.ralrelix.domain.EpubUtils;
import com.ralrelix.domain.HejDataType;
import com.ralrelix.domain.MergeMode;
import com.ralrelix.domain.phej.HyPointF;

import command.MarkCommand;
import command.StrokeRemoveTask;
import command.StrokeUpdateTask;

import app.pdf.viewer.PageZoomView;
import app.reader2.ReaderActivity;
import app.storage.SyncDatabase;
import database.DatabaseProvider;
import util.StringUtils;
import util.IoUtils;
import pen.PenMark;
import pen.PenMode;
import undo.UndoHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public final class StrokeAnnotation implements PenTool {
    public int strokeColor;
    /**
     * Marks of this asset and book; onPause and onResume replace the whole list with what the
     * database holds.
     */
    public List strokes;
    public final String bookId;
    public final Asset asset;
    /**
     * Reference width for stroke thickness: drawMarks scales each mark's stroke width by
     * mark.scale / baseWidth.
     */
    public final int baseWidth;
    public final AnnotationHost host;
    public final UndoHistory history;
    public int strokeThickness;
    public PenMode tool;
    /**
     * Copied into a new stroke's scale when its first touch arrives; changing it leaves existing
     * strokes alone.
     */
    public float zoomScale = 1.0f;
    public PenMark currentStroke;
    /**
     * Set by reset(): the next finished stroke is neither dropped as a single point nor saved, and
     * the non-dashed path clears the flag again.
     */
    public boolean erasing = false;
    /**
     * Set through setDashed, the toolbar's eraser: strokes are drawn grey and dashed and, when
     * finished, delete the marks they cross instead of being saved.
     */
    public boolean dashedGuide;
    public boolean enabled = true;

    public StrokeAnnotation(Asset asset, String bookId, AnnotationHost host, int baseWidth, int unused) {
        SyncDatabase db = new SyncDatabase(25);
        List<PenMark> found = db.findPenMarks(asset.getSerialId(), bookId);
        this.strokes = found;
        this.bookId = bookId;
        this.asset = asset;
        this.baseWidth = baseWidth;
        this.host = host;
        this.history = new UndoHistory(2, false);
        this.tool = PenMode.CURVE;
    }

    @Override
    public final void onSizeChanged(int width, int height) {
    }

    @Override
    public final void setInputEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void createTables() {
        Iterator it = strokes.iterator();
        while (it.hasNext()) {
            PenMark mark = (PenMark) it.next();
            SyncDatabase db = new SyncDatabase(25);
            // Each mark is flagged DELETED with a new update time rather than removed from the
            // table.
            mark.setSyncStatus(AccountStatus.DELETED);
            mark.refreshUpdateTime();
            db.updatePenMark(mark);

            // A mark with a penUuid may have a second stored mark under the same points key and
            // id, which is flagged DELETED as well.
            if (mark.penUuid != null) {
                SyncDatabase db2 = new SyncDatabase(25);
                String pageKey = mark.pointsString();
                String syncId = mark.penUuid;
                PenMark match = db2.findPenMark(mark.assetSerialId, pageKey, syncId);
                if (match != null) {
                    SyncDatabase db3 = new SyncDatabase(25);
                    match.setSyncStatus(AccountStatus.DELETED);
                    match.refreshUpdateTime();
                    db3.updatePenMark(match);
                }
            }
        }

        // Clearing the list and refreshing the host takes the marks off screen; host must be a
        // ReaderActivity here.
        strokes.clear();
        ((ReaderActivity) host).refreshLightPens();

        // The table is created if needed so the delete that follows cannot fail on a database that
        // lacks it; the delete drops this book's freehand SyncData row for the asset's vendor,
        // user and id.
        SQLiteDatabase db = DatabaseProvider.getDatabase();
        db.execSQL("create table if not exists SyncData (serialId INTEGER,userId varchar(200) not null,vendor varchar(200) not null,brn varchar(200) not null,itemId varchar(200),type varchar(200),status varchar(200),updateTime long default 0,primary key(serialId));");
        String tbl = "SyncData";
        String where = "vendor=? and userId=? and brn=? and itemId=? and type=?";
        String[] args = new String[]{asset.getVendor(), asset.getUserId(), asset.getId(), bookId, HejDataType.HEJFREEHAND.value};
        db.delete(tbl, where, args);
    }

    @Override
    public final void undo() {
        // history.index points at the last applied command: undo reverts that entry and then steps
        // back, while redo steps forward and then re-executes, so an undo followed by a redo lands
        // on the same entry.
        UndoHistory h = history;
        if (h.hasPrevious()) {
            ((StrokeRemoveTask) ((List) h.items).get(h.index)).undo();
            h.index--;
        }
    }

    @Override
    public final void reset() {
        erasing = true;
        currentStroke = null;
    }

    @Override
    public final void setScale(float scale) {
        zoomScale = scale;
    }

    @Override
    public final void onPause() {
        SyncDatabase db = new SyncDatabase(25);
        List<PenMark> found = db.findPenMarks(asset.getSerialId(), bookId);
        strokes = found;
        ((ReaderActivity) host).refreshLightPens();
    }

    @Override
    public final void drawMarks(Canvas canvas, PageZoomView view) {
        RectF pageRect = new RectF(0f, 0f,
            view.getDrawable().getIntrinsicWidth(),
            view.getDrawable().getIntrinsicHeight());
        RectF viewRect = new RectF(0f, 0f, view.getWidth(), view.getHeight());
        // fitted is the rectangle returned for the page inside the view; it gives the scale and
        // offset used for every mark.
        RectF fitted = EpubUtils.centerAndFitRect(pageRect, viewRect);

        if (strokes == null || strokes.isEmpty()) {
            if (currentStroke == null) return;
        }

        // The stroke in progress is appended only for this pass and removed after the loop, so it
        // is drawn but never kept in the list.
        if (currentStroke != null) {
            strokes.add(currentStroke);
        }

        Iterator it = strokes.iterator();
        while (it.hasNext()) {
            PenMark mark = (PenMark) it.next();
            canvas.save();

            float markScale = mark.scale;
            // Marks are scaled by fitted.width() / mark.scale; with a fitted width of 800 and a
            // mark scale of 400 the points are drawn twice as large.
            float scaleFactor = fitted.width() / markScale;
            Matrix m = new Matrix();
            m.postScale(scaleFactor, scaleFactor);
            // postConcat applies each matrix after the previous one: the mark's scale and offset
            // first, then crop if enabled, then the view's status matrix, and last the canvas's
            // own matrix.
            m.postTranslate(fitted.left, fitted.top);

            if (view.cropEnabled) {
                m.postConcat(view.getCropMatrix());
            }
            m.postConcat(view.getStatusMatrixForAll());
            m.postConcat(canvas.getMatrix());
            canvas.setMatrix(m);

            float origWidth = mark.paint.getStrokeWidth();
            // Width is scaled by mark.scale / baseWidth for this draw only, e.g. scale 540 with
            // baseWidth 1080 halves it; it is restored after drawing so repeated frames do not
            // compound the change.
            mark.setStrokeWidth((markScale / baseWidth) * origWidth);
            mark.draw(canvas);
            canvas.restore();
            mark.setStrokeWidth(origWidth);
        }

        if (currentStroke != null) {
            strokes.remove(currentStroke);
        }
    }

    @Override
    public final void removeMark(PenMark mark, boolean save) {
        strokes.remove(mark);
    }

    @Override
    public final void onResume() {
        SyncDatabase db = new SyncDatabase(25);
        List<PenMark> found = db.findPenMarks(asset.getSerialId(), bookId);
        strokes = found;
    }

    @Override
    public final void clearUndo() {
        UndoHistory h = history;
        ((List) h.items).clear();
        h.index = 0;
    }

    @Override
    public final void setPenSize(int size) {
        strokeThickness = size;
    }

    @Override
    public final void removeMarkPair(PenMark mark, PenMark pair) {
        strokes.remove(mark);
        ((ReaderActivity) host).refreshLightPens();
    }

    @Override
    public final void setDashed(boolean dashed) {
        dashedGuide = dashed;
    }

    @Override
    public final void addMark(PenMark mark, boolean save) {
        strokes.add(mark);
    }

    @Override
    public final void onTouch(View view, MotionEvent event) {
        if (!enabled) return;

        PageZoomView page = (PageZoomView) view;

        // A stroke starts on the first event that finds no currentStroke: kind 0 for CURVE and 1
        // for any other tool, sized to the page's intrinsic dimensions and styled with the current
        // colour, zoom scale and thickness.
        if (currentStroke == null) {
            if (tool == PenMode.CURVE) {
                currentStroke = new PenMark(
                    page.getDrawable().getIntrinsicWidth(),
                    page.getDrawable().getIntrinsicHeight(),
                    bookId, asset.getSerialId(), 0);
            } else {
                currentStroke = new PenMark(
                    page.getDrawable().getIntrinsicWidth(),
                    page.getDrawable().getIntrinsicHeight(),
                    bookId, asset.getSerialId(), 1);
            }

            currentStroke.setColor(strokeColor);
            currentStroke.setScale(zoomScale);
            currentStroke.setStrokeWidth(strokeThickness);

            // Dashed strokes override that style with a 5 px grey line, 5 on and 10 off, so the
            // eraser path looks different from ink.
            if (dashedGuide) {
                DashPathEffect dash = new DashPathEffect(new float[]{5f, 10f}, 0f);
                Paint p = currentStroke.paint;
                p.setPathEffect(dash);
                p.setColor(Color.GRAY);
                p.setStrokeWidth(5f);
            }
        }

        // Map the touch point from view coordinates back into page coordinates.
        Matrix inv = new Matrix();
        Matrix m = new Matrix();

        if (page.cropEnabled) {
            m.set(page.getCropMatrix());
        }
        m.postConcat(page.getStatusMatrixForAll());
        // Inverting the same crop and status matrices that drawMarks applies turns the screen
        // point into a point in the un-zoomed view.
        m.invert(inv);

        float[] mapped = new float[2];
        inv.mapPoints(mapped, new float[]{event.getX(), event.getY()});
        float touchX = mapped[0];
        float touchY = mapped[1];

        RectF src = new RectF(0f, 0f,
            page.getDrawable().getIntrinsicWidth(),
            page.getDrawable().getIntrinsicHeight());
        RectF dst = new RectF(0f, 0f, page.getWidth(), page.getHeight());
        RectF fitted = EpubUtils.centerAndFitRect(src, dst);

        PointF touch = new PointF(touchX, touchY);
        RectF bounds = new RectF(0f, 0f,
            page.getDrawable().getIntrinsicWidth(),
            page.getDrawable().getIntrinsicHeight());

        PointF mapped2 = new PointF();
        // The view point is then moved into page units: subtract the fitted offset and divide by
        // the fit scale. With a 1000-wide page fitted 500 wide at left 50, a view x of 300 becomes
        // (300 - 50) / 0.5 = 500.
        float sx = fitted.width() / bounds.width();
        float sy = fitted.height() / bounds.height();
        mapped2.x = touch.x;
        mapped2.y = touch.y;
        mapped2.offset(-fitted.left, -fitted.top);
        mapped2.x /= sx;
        mapped2.y /= sy;

        int action = event.getAction();

        // Leaving the page ends the stroke.
        if (mapped2.x < 0) {
            mapped2.x = 0;
            action = 1;
        }
        if (mapped2.y < 0) {
            mapped2.y = 0;
            action = 1;
        }
        if (mapped2.x > page.getDrawable().getIntrinsicWidth()) {
            mapped2.x = page.getDrawable().getIntrinsicWidth();
            action = 1;
        }
        if (mapped2.y > page.getDrawable().getIntrinsicHeight()) {
            mapped2.y = page.getDrawable().getIntrinsicHeight();
            action = 1;
        }

        currentStroke.addPoint(mapped2.x, mapped2.y);

        // Any action other than ACTION_UP, real or forced by clamping, only redraws and keeps the
        // stroke open.
        if (action != 1) {
            page.invalidate();
            return;
        }

        // A stroke begun by this very event outside the page is the rest of a drag that has
        // already ended at the edge, so it is dropped instead of saved as a dot.
        if (currentStroke.points.size() == 1 && event.getAction() != MotionEvent.ACTION_DOWN && !erasing) {
            currentStroke = null;
            page.invalidate();
            return;
        }

        if (dashedGuide) {
            // Eraser stroke: remove every mark it crosses.
            PenMark stroke = currentStroke;
            // intersected stays null only when strokes is null; an empty result still opens and
            // commits a transaction and calls saveToolStyle.
            List intersected = null;

            if (strokes != null) {
                intersected = new ArrayList();
                synchronized (strokes) {
                    Iterator it = strokes.iterator();
                    while (it.hasNext()) {
                        PenMark existing = (PenMark) it.next();
                        // Existing points are rescaled by stroke.scale / existing.scale before the
                        // test, so both point lists share the eraser stroke's scale; at 2 over 1
                        // each point is doubled, and equal scales reuse the list as it is.
                        float ratio = stroke.scale / existing.scale;

                        ArrayList scaledPts;
                        if (stroke.scale == existing.scale) {
                            scaledPts = existing.points;
                        } else {
                            Matrix rm = new Matrix();
                            rm.postScale(ratio, ratio);
                            scaledPts = new ArrayList();
                            for (int i = 0; i < existing.points.size(); i++) {
                                PointF pt = (PointF) existing.points.get(i);
                                float[] out = new float[2];
                                rm.mapPoints(out, new float[]{pt.x, pt.y});
                                scaledPts.add(new HyPointF(out[0], out[1]));
                            }
                        }

                        if (IoUtils.segmentsIntersect(stroke.points, scaledPts)) {
                            intersected.add(existing);
                        }
                    }
                }
            }

            if (intersected != null) {
                // All removals share one database transaction, committed after the last one.
                DatabaseProvider.getDatabase().beginTransaction();
                Iterator hit = intersected.iterator();
                while (hit.hasNext()) {
                    PenMark mark = (PenMark) hit.next();
                    PenMark syncPair = null;
                    // A mark with a penUuid and a stored partner found under its points key goes
                    // through StrokeUpdateTask with both marks; any other mark gets a MarkCommand
                    // of kind 1. Each command is run and pushed so undo can revert it.
                    if (mark.penUuid != null) {
                        SyncDatabase db = new SyncDatabase(25);
                        String pageKey = mark.pointsString();
                        String syncId = mark.penUuid;
                        syncPair = db.findPenMark(mark.assetSerialId, pageKey, syncId);
                    }
                    if (syncPair != null) {
                        StrokeUpdateTask task = new StrokeUpdateTask(this, mark, syncPair);
                        task.execute();
                        history.push(task);
                    } else {
                        MarkCommand rm = new MarkCommand(this, mark, false, 1);
                        rm.execute();
                        history.push(rm);
                    }
                }
                DatabaseProvider.getDatabase().setTransactionSuccessful();
                DatabaseProvider.getDatabase().endTransaction();
                saveToolStyle();
            }
            page.invalidate();
        } else {
            // A normal stroke is saved through a MarkCommand of kind 0 and pushed to history,
            // unless reset() set erasing, in which case it is discarded and the flag cleared.
            if (!erasing) {
                MarkCommand add = new MarkCommand(this, currentStroke, false, 0);
                add.execute();
                history.push(add);
                saveToolStyle();
            }
            if (erasing) {
                erasing = false;
            }
        }

        // Either way the stroke ends here, so the next event starts a new one.
        currentStroke = null;
        page.invalidate();
    }

    @Override
    public final void addMarkPair(PenMark mark, PenMark pair) {
        strokes.add(mark);
        ((ReaderActivity) host).refreshLightPens();
    }

    @Override
    public final boolean canUndo() {
        // True when history has a later entry, the condition redo() checks; the toolbar's redo
        // icon and button use this.
        return history.hasNext();
    }

    @Override
    public final void redo() {
        UndoHistory h = history;
        if (h.hasNext()) {
            h.index++;
            ((StrokeRemoveTask) ((List) h.items).get(h.index)).execute();
        }
    }

    @Override
    public final void setPenColor(int color) {
        strokeColor = color;
    }

    @Override
    public final void drawOverlay(Canvas canvas, ImageView iv) {
        // Unlike drawMarks, marks are placed only by the fit scale and the absolute fitted
        // offsets, concatenated onto the canvas's current matrix, without crop or status matrices,
        // and stroke widths are left as stored.
        RectF pageRect = new RectF(0f, 0f,
            iv.getDrawable().getIntrinsicWidth(),
            iv.getDrawable().getIntrinsicHeight());
        RectF viewRect = new RectF(0f, 0f, iv.getWidth(), iv.getHeight());
        RectF fitted = EpubUtils.centerAndFitRect(pageRect, viewRect);

        if (strokes == null || strokes.isEmpty()) {
            if (currentStroke == null) return;
        }
        if (currentStroke != null) {
            strokes.add(currentStroke);
        }

        Iterator it = strokes.iterator();
        while (it.hasNext()) {
            PenMark mark = (PenMark) it.next();
            canvas.save();

            float markScale = mark.scale;
            Matrix m = new Matrix();
            float sf = fitted.width() / markScale;
            m.preScale(sf, sf);
            m.postTranslate(Math.abs(fitted.left), Math.abs(fitted.top));
            canvas.concat(m);

            mark.setStrokeWidth(mark.paint.getStrokeWidth());
            mark.draw(canvas);
            canvas.restore();
        }

        if (currentStroke != null) {
            strokes.remove(currentStroke);
        }
    }

    @Override
    public final void setMode(PenMode mode) {
        tool = mode;
    }

    @Override
    public final boolean canRedo() {
        // True when history has an earlier entry, the condition undo() checks.
        return history.hasPrevious();
    }

    public final void saveToolStyle() {
        // Flags this book's freehand data for sync: an existing SyncData record is moved to EDIT
        // only if it holds another status, otherwise a new EDIT record is inserted for the asset's
        // vendor, user and id.
        SyncDatabase db = new SyncDatabase(19);
        EditRecord existing = db.findSyncData(
            asset.getVendor(),
            asset.getUserId(),
            asset.getId(),
            bookId
        );

        if (existing != null) {
            MergeMode edit = MergeMode.EDIT;
            if (!edit.value.equals(existing.status)) {
                existing.status = edit.value;
                db.updateSyncDataStatus(existing);
            }
        } else {
            EditRecord record = new EditRecord();
            record.userId = asset.getUserId();
            record.vendor = asset.getVendor();
            record.brn = asset.getId();
            record.itemId = bookId;
            record.type = HejDataType.HEJFREEHAND.value;
            record.status = MergeMode.EDIT.value;
            record.updateTime = StringUtils.createId(1000L);
            db.insertSyncData(record);
        }
    }

    public StrokeAnnotation(Asset asset, String bookId, int baseWidth, ArrayList strokes) {
        // Uses the given list directly with no database read; host stays null, so methods that
        // call refreshLightPens on host need an instance from the other constructor.
        this.strokes = strokes;
        this.bookId = bookId;
        this.asset = asset;
        this.baseWidth = baseWidth;
        this.host = null;
        this.history = new UndoHistory(2, false);
        this.tool = PenMode.CURVE;
    }
}
