/*
 * Defines what a page pen tool offers: setters for mode, size, color, scale and dash style, and
 * adding or removing stored marks singly or as left/right pairs. It also covers lifecycle and size
 * hooks, table setup, drawing, touch input, undo and redo, input toggling, and a reset of the
 * stroke in progress.
 */
package app.pen;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.pdf.viewer.PageZoomView;

import pen.PenMark;
import pen.PenMode;

public interface PenTool {


    void setMode(PenMode mode);

    void setPenSize(int penSize);

    void setPenColor(int penColor);

    void setScale(float scale);

    void addMarkPair(PenMark curve, PenMark wave);

    void removeMarkPair(PenMark curve, PenMark wave);

    void addMark(PenMark curve, boolean isCurve);

    void removeMark(PenMark curve, boolean isCurve);

    void clearUndo();

    void onSizeChanged(int w, int h);

    void onPause();

    void onResume();

    void setDashed(boolean dashed);

    void createTables();

    void drawMarks(Canvas canvas, PageZoomView page);

    void drawOverlay(Canvas canvas, ImageView canvasImage);

    void onTouch(View view, MotionEvent motionEvent);

    void undo();

    void redo();

    boolean canUndo();

    boolean canRedo();

    void reset();

    void setInputEnabled(boolean enabled);
}
