/*
 * Puts a movable, resizable crop frame over a page, with all state held in public fields that the
 * caller sets. density must be set before initPaint, which builds both paints from it. sharedRect
 * and the four corner rects must exist before showShare or a touch. A down touch picks what to
 * drag, each move applies the finger's delta to sharedRect, and then showShare places the corner
 * squares and the action bar again and redraws. onDraw draws nothing until sharedRect and
 * maskPaint exist.
 */
package com.ralrelix.assetreader.pageRender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The share frame over a page: the page outside sharedRect is dimmed with maskPaint, the four
 * corner squares (cornerSize) resize the frame, a drag inside moves it, and the action bar
 * (share, cancel) stays just under the frame.
 */
public class ReaderShareView extends View {
    public float density;
    public int cornerSize;
    public int screenWidth;
    public int screenHeight;
    public LinearLayout actionBar;
    public RectF sharedRect;
    public RectF topLeftRect;
    public RectF topRightRect;
    public RectF bottomLeftRect;
    public RectF bottomRightRect;
    public Paint maskPaint;
    public Paint framePaint;
    private RectF dragged;
    private float lastX;
    private float lastY;

    public ReaderShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initPaint() {
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        // The frame line is 2 density units thick, so it keeps the same look on screens of
        // different density.
        framePaint.setStrokeWidth(2 * density);
    }

    public RectF getSharedRectF() {
        return sharedRect;
    }

    /** Lays out the corners and the action bar for the current frame and redraws. */
    public void showShare() {
        float c = cornerSize;
        // Each corner square is 2c wide and centred on a corner of the frame. With c 20, left 100
        // and top 200, topLeft becomes 80, 180, 120, 220.
        topLeftRect.set(sharedRect.left - c, sharedRect.top - c, sharedRect.left + c, sharedRect.top + c);
        topRightRect.set(sharedRect.right - c, sharedRect.top - c, sharedRect.right + c, sharedRect.top + c);
        bottomLeftRect.set(sharedRect.left - c, sharedRect.bottom - c, sharedRect.left + c, sharedRect.bottom + c);
        bottomRightRect.set(sharedRect.right - c, sharedRect.bottom - c, sharedRect.right + c, sharedRect.bottom + c);
        if (actionBar != null) {
            actionBar.setVisibility(View.VISIBLE);
            actionBar.setX(sharedRect.left);
            // The bar sits under the lower corner squares and is aligned with the frame's left
            // edge.
            actionBar.setY(sharedRect.bottom + c);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sharedRect == null || maskPaint == null) {
            return;
        }
        Path mask = new Path();
        // With even-odd fill the frame's area lies inside both rectangles and is left unfilled, so
        // only the page outside the frame is dimmed.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(sharedRect, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(sharedRect, framePaint);
        for (RectF corner : new RectF[] {topLeftRect, topRightRect, bottomLeftRect, bottomRightRect}) {
            canvas.drawRect(corner, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sharedRect == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // Corners are tested before the frame, so a touch where a corner square overlaps
                // the frame resizes instead of moving it. A touch that hits nothing leaves dragged
                // null, and later moves do nothing.
                for (RectF corner : new RectF[] {topLeftRect, topRightRect, bottomLeftRect, bottomRightRect, sharedRect}) {
                    if (corner.contains(x, y)) {
                        dragged = corner;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX and lastY are stored after every event, including the down, so the first
                // move is measured from the down point.
                float dx = x - lastX;
                float dy = y - lastY;
                // Resizing keeps each side at least 4 corner sizes long. With cornerSize 20 the
                // minimum is 80, so with left 100 and right 300, a top-left drag of dx 250 stops
                // left at 220.
                float min = 4 * cornerSize;
                if (dragged == sharedRect) {
                    sharedRect.offset(dx, dy);
                } else if (dragged == topLeftRect) {
                    sharedRect.left = Math.min(sharedRect.left + dx, sharedRect.right - min);
                    sharedRect.top = Math.min(sharedRect.top + dy, sharedRect.bottom - min);
                } else if (dragged == topRightRect) {
                    sharedRect.right = Math.max(sharedRect.right + dx, sharedRect.left + min);
                    sharedRect.top = Math.min(sharedRect.top + dy, sharedRect.bottom - min);
                } else if (dragged == bottomLeftRect) {
                    sharedRect.left = Math.min(sharedRect.left + dx, sharedRect.right - min);
                    sharedRect.bottom = Math.max(sharedRect.bottom + dy, sharedRect.top + min);
                } else if (dragged == bottomRightRect) {
                    sharedRect.right = Math.max(sharedRect.right + dx, sharedRect.left + min);
                    sharedRect.bottom = Math.max(sharedRect.bottom + dy, sharedRect.top + min);
                }
                if (dragged != null) {
                    showShare();
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                dragged = null;
                break;
        }
        lastX = x;
        lastY = y;
        // Once a frame exists the view takes the whole gesture, so moves keep coming here.
        return true;
    }
}
