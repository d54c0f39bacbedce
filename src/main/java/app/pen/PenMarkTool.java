/*
 * Lets the user draw pen strokes across a two-page spread and stores them per page. The left
 * page's marks are kept in curveMarks and the right page's marks in otherMarks, and both lists are
 * loaded from the database by page id. onTouch maps each touch into page-bitmap coordinates and
 * feeds two parallel marks, curPenMark for the left page and nextPenMark shifted by half the
 * fitted width for the right. On ACTION_UP it commits one or both marks through commands that are
 * pushed onto undoStack, and savePageRecord flags the touched pages in SyncData. drawMarks paints
 * the right-page marks first and then the left-page marks.
 */
package app.pen;

import util.StringUtils;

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

import app.pdf.viewer.PageZoomView;
import app.storage.SyncDatabase;

import undo.UndoHistory;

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

import database.DatabaseProvider;

import util.IoUtils;

import pen.PenMark;
import pen.PenMode;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public final class PenMarkTool implements PenTool {
    public float scale = 1.0f;
    /**
     * Left-page marks, loaded by leftPageId and drawn into the left half of the fitted page rect.
     */
    public final ArrayList<PenMark> curveMarks;
    /**
     * Right-page marks, loaded by rightPageId and drawn into the right half.
     */
    public final ArrayList<PenMark> otherMarks;
    /**
     * Stroke in progress in left-page coordinates. It is created on the first touch event after a
     * commit or reset, and cleared on ACTION_UP or by reset.
     */
    public PenMark curPenMark;
    /**
     * Twin of curPenMark tagged with rightPageId. Its points are the same touches shifted left by
     * half the fitted width.
     */
    public PenMark nextPenMark;
    public int penSize;
    public int penColor;
    public PenMode mode;
    /**
     * Set when an ACTION_MOVE lands on the half opposite to the one that received ACTION_DOWN. At
     * ACTION_UP it decides whether one page's mark or both are committed.
     */
    public boolean moved = false;
    /**
     * 左侧页面ID
     */
    public final String leftPageId;
    /**
     * 右侧页面ID
     */
    public final String rightPageId;
    /**
     * Divisor in drawMarks. A stored stroke width is drawn multiplied by pageWidth / zoomBase.
     */
    public final int zoomBase;
    public final UndoHistory undoStack;
    /**
     * True when the last ACTION_DOWN fell on the left half, measured from fitRect.centerX.
     */
    public boolean startedOnLeft = false;
    /**
     * Set by reset. Outside dashed mode, the next ACTION_UP saves nothing and clears the flag.
     */
    public boolean suspended = false;
    public final Asset asset;
    /**
     * 已绘制的右侧页面笔记itemId，用于跳过左侧页面的重复笔记
     */
    public final ArrayList<String> drawList;
    public boolean dashed;
    /**
     * When false, onTouch returns before doing anything.
     */
    public boolean inputEnabled = true;

    public PenMarkTool(Asset asset, String leftPageId, String rightPageId, int zoomBase, int pageCount) {
        // Each list is a SyncDatabase query keyed by the asset's serial id and one page id, so the
        // two lists never share a load.
        curveMarks = new SyncDatabase(25).findPenMarks(asset.getSerialId(), leftPageId);
        otherMarks = new SyncDatabase(25).findPenMarks(asset.getSerialId(), rightPageId);
        mode = PenMode.CURVE;
        this.leftPageId = leftPageId;
        this.rightPageId = rightPageId;
        this.zoomBase = zoomBase;
        this.asset = asset;
        undoStack = new UndoHistory(2, false);
        drawList = new ArrayList<>();
    }

    @Override
    public void setPenSize(int penSize) {
        this.penSize = penSize;
    }

    @Override
    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void setMode(PenMode mode) {
        this.mode = mode;
    }

    @Override
    public void addMarkPair(PenMark curve, PenMark other) {
        curveMarks.add(curve);
        otherMarks.add(other);
    }

    @Override
    public void removeMarkPair(PenMark curve, PenMark other) {
        curveMarks.remove(curve);
        otherMarks.remove(other);
    }

    @Override
    public void addMark(PenMark mark, boolean isCurve) {
        if (isCurve) {
            curveMarks.add(mark);
        } else {
            otherMarks.add(mark);
        }
    }

    @Override
    public void removeMark(PenMark mark, boolean isCurve) {
        if (isCurve) {
            curveMarks.remove(mark);
        } else {
            otherMarks.remove(mark);
        }
    }

    @Override
    public void clearUndo() {
        ((List) undoStack.items).clear();
        undoStack.index = 0;
    }

    @Override
    public void onSizeChanged(int w, int h) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    @Override
    public void createTables() {
        String createSql = "create table if not exists PenMark(" +
                "penMarkSerialId INTEGER," +
                "assetSerialId Integer not null," +
                "itemId varchar(100) not null," +
                "penUuid varchar(200) not null," +
                "pageWidth int(100) not null," +
                "pageHeight int(100) not null," +
                "penSize float(100) default 3," +
                "penColor int(100) default 0," +
                "penAlpha float(1) default 1," +
                "point text not null," +
                "penStyle int not null," +
                "syncObjectId varchar(200)," +
                "syncCreateTime long default 0," +
                "syncUpdateTime long default 0," +
                "syncTime long default 0," +
                "syncStatus varchar(100) default '" + AccountStatus.ACTIVE +
                "',primary key(penMarkSerialId)" +
                "FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE" +
                ");";
        DatabaseProvider.getDatabase().execSQL(createSql);
        // For a mark with an itemId, the stored row found by asset, serialized points and pen uuid
        // is also flagged deleted when one exists.
        for (PenMark m : curveMarks) {
            markDeleted(m);
            if (m.itemId != null) {
                PenMark pm = new SyncDatabase(25).findPenMark(m.assetSerialId, m.pointsString(), m.penUuid);
                if (pm != null) {
                    markDeleted(pm);
                }
            }
        }
        curveMarks.clear();
        for (PenMark m : otherMarks) {
            markDeleted(m);
            if (m.itemId != null) {
                PenMark pm = new SyncDatabase(25).findPenMark(m.assetSerialId, m.pointsString(), m.penUuid);
                if (pm != null) {
                    markDeleted(pm);
                }
            }
        }
        otherMarks.clear();
        // 删除两页的同步记录
        SQLiteDatabase database = DatabaseProvider.getDatabase();
        // SyncData is created first so the delete has a table to run on. Rows match on vendor,
        // user, asset id, page id and the freehand type.
        database.execSQL("create table if not exists SyncData (serialId INTEGER,userId varchar(200) not null,vendor varchar(200) not null,brn varchar(200) not null,itemId varchar(200),type varchar(200),status varchar(200),updateTime long default 0,primary key(serialId));");
        database.delete("SyncData", "vendor=? and userId=? and brn=? and itemId=? and type=?",
                new String[]{asset.getVendor(), asset.getUserId(), asset.getId(), leftPageId, HejDataType.HEJFREEHAND.value});
        SQLiteDatabase database1 = DatabaseProvider.getDatabase();
        // Same sequence as above, for the right page.
        database1.execSQL("create table if not exists SyncData (serialId INTEGER,userId varchar(200) not null,vendor varchar(200) not null,brn varchar(200) not null,itemId varchar(200),type varchar(200),status varchar(200),updateTime long default 0,primary key(serialId));");
        database1.delete("SyncData", "vendor=? and userId=? and brn=? and itemId=? and type=?",
                new String[]{asset.getVendor(), asset.getUserId(), asset.getId(), rightPageId, HejDataType.HEJFREEHAND.value});
    }

    /**
     * 标记删除笔记
     */
    public static void markDeleted(PenMark pm) {
        // The row is updated rather than removed: its status becomes DELETED and its update time
        // is refreshed.
        SyncDatabase db = new SyncDatabase(25);
        pm.setSyncStatus(AccountStatus.DELETED);
        pm.refreshUpdateTime();
        db.updatePenMark(pm);
    }

    @Override
    public void drawMarks(Canvas canvas, PageZoomView page) {
        // fitRect is the rect EpubUtils.centerAndFitRect returns for the page bitmap's intrinsic
        // size inside the view. Both loops position marks relative to it.
        RectF srcRect = new RectF(0, 0, page.getDrawable().getIntrinsicWidth(), page.getDrawable().getIntrinsicHeight());
        RectF dstRect = new RectF(0, 0, page.getWidth(), page.getHeight());
        RectF fitRect = EpubUtils.centerAndFitRect(srcRect, dstRect);
        // Refilled on every draw with the itemIds of the right-page marks, which the left-page
        // loop checks before drawing.
        drawList.clear();
        if (otherMarks != null && !otherMarks.isEmpty()) {
            for (PenMark mark : otherMarks) {
                drawList.add(mark.itemId);
                canvas.save();
                //对比例进行处理
                RectF markRect = EpubUtils.centerAndFitRect(new RectF(0, 0, mark.pageWidth, mark.pageHeight), new RectF(0, 0, page.getWidth() / 2, page.getHeight()));
                markRect.offsetTo(fitRect.right - markRect.width(), fitRect.top);
                Matrix matrix = new Matrix();
                float scale = markRect.width() / mark.pageWidth;
                matrix.postScale(scale, scale);
                float dy = fitRect.top;
                // Right-page marks start at half the view width. The page's status matrix and then
                // the canvas's current matrix are appended, so the mark follows the page's zoom
                // and pan.
                matrix.postTranslate(page.getWidth() / 2, dy);
                matrix.postConcat(page.getStatusMatrixForAll());
                matrix.postConcat(canvas.getMatrix());
                canvas.setMatrix(matrix);
                float strokeWidth = mark.paint.getStrokeWidth();
                // The width is changed only for this draw and restored after canvas.restore.
                // Example: pageWidth 1200, zoomBase 600 and stored width 3 draw at 6.
                mark.setStrokeWidth(mark.pageWidth / zoomBase * strokeWidth);
                mark.draw(canvas);
                canvas.restore();
                mark.setStrokeWidth(strokeWidth);
            }
        }
        if (curveMarks != null && (!curveMarks.isEmpty() || curPenMark != null)) {
            if (curPenMark != null) {
                // The stroke in progress is appended for this draw only and removed after the
                // loop, so curveMarks holds only committed marks. nextPenMark is not drawn.
                curveMarks.add(curPenMark);
            }
            for (PenMark mark : curveMarks) {
                if (drawList.contains(mark.itemId)) {
                    continue;
                }
                canvas.save();
                //对比例进行处理
                RectF markRect = EpubUtils.centerAndFitRect(new RectF(0, 0, mark.pageWidth, mark.pageHeight), new RectF(0, 0, page.getWidth() / 2, page.getHeight()));
                markRect.offsetTo(fitRect.left, fitRect.top);
                Matrix matrix = new Matrix();
                float scale = markRect.width() / mark.pageWidth;
                matrix.postScale(scale, scale);
                // Left-page marks are offset by fitRect.left rather than by half the view width.
                float dx = fitRect.left;
                float dy = fitRect.top;
                matrix.postTranslate(dx, dy);
                matrix.postConcat(page.getStatusMatrixForAll());
                matrix.postConcat(canvas.getMatrix());
                canvas.setMatrix(matrix);
                float strokeWidth = mark.paint.getStrokeWidth();
                mark.setStrokeWidth(mark.pageWidth / zoomBase * strokeWidth);
                mark.draw(canvas);
                canvas.restore();
                mark.setStrokeWidth(strokeWidth);
            }
            if (curPenMark != null) {
                curveMarks.remove(curPenMark);
            }
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, ImageView canvasImage) {
    }


    @Override
    public void onTouch(View view, MotionEvent motionEvent) {
        // Stops before any state changes.
        if (!inputEnabled) return;
        PageZoomView page = (PageZoomView) view;
        Matrix pageAntiMatrix = new Matrix();
        Matrix pageMatrix = new Matrix();
        // Builds crop (if enabled) then status matrix and inverts it, turning the screen touch
        // into unzoomed view coordinates.
        if (page.cropEnabled) {
            pageMatrix.set(page.getCropMatrix());
        }
        pageMatrix.postConcat(page.getStatusMatrixForAll());
        pageMatrix.invert(pageAntiMatrix);
        float[] in = {motionEvent.getX(), motionEvent.getY()};
        float[] out = new float[2];
        pageAntiMatrix.mapPoints(out, in);
        float x = out[0];
        float y = out[1];
        RectF srcRect = new RectF(0, 0, page.getDrawable().getIntrinsicWidth(), page.getDrawable().getIntrinsicHeight());
        RectF dstRect = new RectF(0, 0, page.getWidth(), page.getHeight());
        RectF fitRect = EpubUtils.centerAndFitRect(srcRect, dstRect);
        // The half is judged from fitRect.centerX. A touch on a side whose page id is null is
        // ignored, so a single-page spread only accepts input on its present side.
        if (x < fitRect.centerX()) {
            if (leftPageId == null) {
                return;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                startedOnLeft = true;
                moved = false;
            }
            // moved is set only by moves on the opposite side from the down event. ACTION_DOWN on
            // either side clears it.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !startedOnLeft) {
                moved = true;
            }

        } else {
            if (rightPageId == null) {
                return;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                startedOnLeft = false;
                moved = false;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && startedOnLeft) {
                moved = true;
            }
        }
        if (curPenMark == null) {
            // Both branches build a mark half the bitmap wide and full height for the left page.
            // The last argument is 0 for CURVE and 1 for any other mode.
            if (mode == PenMode.CURVE) {
                curPenMark = new PenMark(page.getDrawable().getIntrinsicWidth() / 2,
                        page.getDrawable().getIntrinsicHeight(),
                        leftPageId, asset.getSerialId(), 0);
            } else {
                curPenMark = new PenMark(page.getDrawable().getIntrinsicWidth() / 2,
                        page.getDrawable().getIntrinsicHeight(),
                        leftPageId, asset.getSerialId(), 1);
            }
            curPenMark.setPenColor(penColor);
            curPenMark.setScale(scale);
            curPenMark.setStrokeWidth(penSize);
            if (dashed) {
                // 虚线样式
                DashPathEffect effect = new DashPathEffect(new float[]{5.0f, 10.0f}, 0.0f);
                Paint paint = curPenMark.paint;
                paint.setPathEffect(effect);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(5.0f);
            }
        }
        PointF point = new PointF(x, y);
        // View point to bitmap point: subtract the fitRect origin, then divide by the fit scale.
        // Example: fitRect left 40, width 1000, intrinsic width 2000 gives scaleX 0.5, so x 540
        // maps to (540 - 40) / 0.5 = 1000.
        RectF dstRect1 = new RectF(0, 0, page.getDrawable().getIntrinsicWidth(), page.getDrawable().getIntrinsicHeight());
        PointF newPoint = new PointF();
        float scaleX = fitRect.width() / dstRect1.width();
        float scaleY = fitRect.height() / dstRect1.height();
        newPoint.x = point.x;
        newPoint.y = point.y;
        newPoint.offset(-fitRect.left, -fitRect.top);
        float tx = newPoint.x / scaleX;
        float ty = newPoint.y / scaleY;
        newPoint.x = tx;
        newPoint.y = ty;
        int action = motionEvent.getAction();
        // A point outside the bitmap is clamped to its edge and the event is treated as ACTION_UP,
        // so leaving the page ends the stroke.
        if (newPoint.x < 0) {
            newPoint.x = 0;
            action = MotionEvent.ACTION_UP;
        }
        if (newPoint.y < 0) {
            newPoint.y = 0;
            action = MotionEvent.ACTION_UP;
        }
        if (newPoint.x > page.getDrawable().getIntrinsicWidth()) {
            newPoint.x = page.getDrawable().getIntrinsicWidth();
            action = MotionEvent.ACTION_UP;
        }
        if (newPoint.y > page.getDrawable().getIntrinsicHeight()) {
            newPoint.y = page.getDrawable().getIntrinsicHeight();
            action = MotionEvent.ACTION_UP;
        }
        curPenMark.addPoint(newPoint.x, newPoint.y);
        // Shifts x left by half the fitted width so a right-half touch lands at the right page's
        // origin. Example: fitRect left 40, width 1000 gives centerX 540, so x 800 becomes 300.
        float newX = x - fitRect.centerX() + fitRect.left;
        if (nextPenMark == null) {
            if (mode == PenMode.CURVE) {
                nextPenMark = new PenMark(page.getDrawable().getIntrinsicWidth() / 2,
                        page.getDrawable().getIntrinsicHeight(),
                        rightPageId, asset.getSerialId(), 0);
            } else {
                nextPenMark = new PenMark(page.getDrawable().getIntrinsicWidth() / 2,
                        page.getDrawable().getIntrinsicHeight(),
                        rightPageId, asset.getSerialId(), 1);
            }
            nextPenMark.setPenColor(penColor);
            nextPenMark.setScale(scale);
            nextPenMark.setStrokeWidth(penSize);
        }

        PointF nextPoint = new PointF(newX, y);
        RectF nextDstRect = new RectF(0, 0, page.getDrawable().getIntrinsicWidth(), page.getDrawable().getIntrinsicHeight());
        PointF newNextPoint = new PointF();
        float newScaleX = fitRect.width() / nextDstRect.width();
        float newScaleY = fitRect.height() / nextDstRect.height();
        newNextPoint.x = nextPoint.x;
        newNextPoint.y = nextPoint.y;
        newNextPoint.offset(-fitRect.left, -fitRect.top);
        float newTX = newNextPoint.x / newScaleX;
        float newTY = newNextPoint.y / newScaleY;
        newNextPoint.x = newTX;
        newNextPoint.y = newTY;
        // This point is converted like the left one but not clamped, and never changes the action.
        nextPenMark.addPoint(newNextPoint.x, newNextPoint.y);

        // Switches on the possibly rewritten action, so a move that left the page is handled here
        // as ACTION_UP.
        switch (action) {
            case MotionEvent.ACTION_DOWN -> moved = false;
            case MotionEvent.ACTION_UP -> {
                // A mark begun by this very event outside the page is the rest of a drag that has
                // already ended at the edge, so it is dropped instead of saved as a dot.
                if (curPenMark.points.size() == 1 && motionEvent.getAction() != MotionEvent.ACTION_DOWN
                        && !suspended) {
                    curPenMark = null;
                    nextPenMark = null;
                    break;
                }
                if (dashed) {
                    // Dashed stroke: for each left mark it crosses that has an itemId, a right
                    // mark with the same itemId gets a StrokeUpdateTask over the pair. Otherwise
                    // the left mark alone gets a MarkCommand with flag 1. All of this runs in one
                    // transaction, with every task pushed for undo.
                    ArrayList<PenMark> pds = filterIntersecting(curveMarks, curPenMark);
                    ArrayList<PenMark> others = otherMarks;
                    if (pds != null) {
                        DatabaseProvider.getDatabase().beginTransaction();
                        for (PenMark pd : pds) {
                            if (pd.itemId == null) {
                                continue;
                            }
                            PenMark linkMark = null;
                            for (PenMark other : others) {
                                if (pd.itemId.equals(other.itemId)) {
                                    linkMark = other;
                                    break;
                                }
                            }
                            if (linkMark != null) {
                                StrokeUpdateTask task = new StrokeUpdateTask(this, pd, linkMark);
                                task.execute();
                                undoStack.push(task);
                            } else {
                                MarkCommand task = new MarkCommand(this, pd, true, 1);
                                task.execute();
                                undoStack.push(task);

                            }
                        }
                        DatabaseProvider.getDatabase().setTransactionSuccessful();
                        DatabaseProvider.getDatabase().endTransaction();
                        // filterIntersecting returns null only for a null list, so the page record
                        // is saved even when no mark was crossed.
                        savePageRecord(leftPageId);
                    }
                    // Right marks crossed by nextPenMark each get their own MarkCommand, with no
                    // pairing by itemId.
                    ArrayList<PenMark> pds2 = filterIntersecting(otherMarks, nextPenMark);
                    if (pds2 != null) {
                        DatabaseProvider.getDatabase().beginTransaction();
                        for (PenMark pd : pds2) {
                            final MarkCommand task = new MarkCommand(this, pd, false, 1);
                            task.execute();
                            undoStack.push(task);
                        }
                        DatabaseProvider.getDatabase().setTransactionSuccessful();
                        DatabaseProvider.getDatabase().endTransaction();
                        savePageRecord(rightPageId);
                    }
                    page.invalidate();
                } else {
                    if (!suspended) {
                        // A gesture that stayed on its starting half saves only that page's mark.
                        // A gesture that crossed halves saves both marks through one
                        // StrokeUpdateTask and records both pages.
                        if (startedOnLeft && !moved) {
                            final MarkCommand task = new MarkCommand(this, curPenMark, true, 0);
                            task.execute();
                            undoStack.push(task);
                            savePageRecord(leftPageId);
                        } else if (!startedOnLeft && !moved) {
                            final MarkCommand task = new MarkCommand(this, nextPenMark, false, 0);
                            task.execute();
                            undoStack.push(task);
                            savePageRecord(rightPageId);
                        } else {
                            StrokeUpdateTask task = new StrokeUpdateTask();
                            task.tool = this;
                            task.curveMark = curPenMark;
                            task.otherMark = nextPenMark;
                            task.database = new SyncDatabase(25);
                            task.execute();
                            undoStack.push(task);
                            savePageRecord(leftPageId);
                            savePageRecord(rightPageId);
                        }
                    }
                    if (suspended) {
                        suspended = false;
                    }
                }
                // Both marks are dropped after any ACTION_UP, so the next event starts new ones.
                nextPenMark = null;
                curPenMark = null;
            }
        }

        page.invalidate();

    }

    @Override
    public void undo() {
        // Runs undo on the command at the current index, then steps the index back.
        if (undoStack.hasPrevious()) {
            ((StrokeRemoveTask) ((List) undoStack.items).get(undoStack.index)).undo();
            undoStack.index--;
        }
    }

    @Override
    public void redo() {
        if (undoStack.hasNext()) {
            // Advances the index first, then re-executes the command at the new position.
            int index = ++undoStack.index;
            ((StrokeRemoveTask) ((List) undoStack.items).get(index)).execute();
        }
    }

    @Override
    public boolean canUndo() {
        return undoStack.hasNext();
    }

    @Override
    public boolean canRedo() {
        return undoStack.hasPrevious();
    }

    @Override
    public void reset() {
        // Drops the stroke in progress and sets suspended, so the gesture's closing ACTION_UP
        // commits nothing outside dashed mode.
        suspended = true;
        curPenMark = null;
        nextPenMark = null;
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    /**
     * 获取与有交点的笔画
     *
     * @param markList 笔画集合
     * @param p        新笔画
     * @return 与新笔画有交点的笔画集合
     */
    public static ArrayList<PenMark> filterIntersecting(ArrayList<PenMark> markList, PenMark p) {
        if (markList == null) {
            return null;
        }
        // An empty markList yields an empty list. Only a null markList yields null.
        ArrayList<PenMark> intersectLists = new ArrayList<>();
        ArrayList<PointF> newPoints;
        // Iterates while holding markList's monitor.
        synchronized (markList) {
            for (PenMark point : markList) {

                // Stored points are scaled into the new mark's space by the ratio of page widths.
                // Example: p.pageWidth 1000 over a stored 500 gives 2, so (10, 20) becomes (20,
                // 40). Equal widths reuse the stored list unchanged.
                float scale = p.pageWidth / point.pageWidth;
                if (p.pageWidth == point.pageWidth) {
                    newPoints = point.points;
                } else {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    newPoints = new ArrayList<>();
                    for (int i = 0; i < point.points.size(); i++) {
                        PointF p1 = point.points.get(i);
                        float[] in = {p1.x, p1.y};
                        float[] out = new float[2];
                        matrix.mapPoints(out, in);
                        newPoints.add(new HyPointF(out[0], out[1]));
                    }
                }

                // A stored mark is kept when IoUtils.segmentsIntersect reports a crossing between
                // the new mark's points and its scaled points.
                if (IoUtils.segmentsIntersect(p.points, newPoints))
                    intersectLists.add(point);
            }
        }
        return intersectLists;
    }

    public void savePageRecord(String wordRangeStart) {
        // Looks up the SyncData row for this asset and the given page id (passed as
        // wordRangeStart). An existing row is switched to EDIT only if it has another status.
        // Otherwise a new freehand row is inserted with EDIT status and the time from
        // StringUtils.formatTime(1000L).
        SyncDatabase db = new SyncDatabase(19);
        EditRecord record = db.findSyncData(asset.getVendor(), asset.getUserId(), asset.getId(), wordRangeStart);
        if (record != null) {
            if (!(MergeMode.EDIT.value.equals(record.status))) {
                record.status = MergeMode.EDIT.value;
                db.updateSyncDataStatus(record);
            }
        } else {
            record = new EditRecord();
            record.userId = asset.getUserId();
            record.vendor = asset.getVendor();
            record.brn = asset.getId();
            record.itemId = wordRangeStart;
            record.type = HejDataType.HEJFREEHAND.value;
            record.status = MergeMode.EDIT.value;
            record.updateTime = StringUtils.formatTime(1000L);
            db.insertSyncData(record);
        }
    }

}
