/*
 * A ViewDragHelper drives the drag: both touch callbacks feed it events, DragCallback keeps the
 * child on the axis and side of dragEdge and picks where it settles on release, and computeScroll
 * advances that settle frame by frame. The finished flag links the two ends: onViewReleased sets
 * it when the content leaves, and computeScroll clears it and calls the finish listener once the
 * settle animation has stopped.
 */
package com.ralrelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import app.edge.OnFinishListener;
import app.edge.Side;

/**
 * A layout whose content can be dragged toward one edge (setDragEdge); let go past a third of the
 * way (or flung, when fling-back is on) it leaves and the finish listener runs, else it springs
 * back. With a scrolling child, only a drag that starts above the child's top (setEscapeY, in
 * screen pixels) moves the layout; below it the child scrolls.
 */
public class SwipeBackLayout extends FrameLayout {

    private Side dragEdge = Side.TOP;
    private boolean enableFlingBack = true;
    private OnFinishListener swipeFinish;
    private int escapeY;
    private boolean hasScrollChild;
    /**
     * Set only by onViewReleased and cleared by computeScroll, so one leaving release gives one
     * onFinish call.
     */
    private boolean finished;
    private final ViewDragHelper dragHelper;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0F, new DragCallback());
    }

    public void setDragEdge(Side side) {
        this.dragEdge = side;
    }

    public void setEnableFlingBack(boolean enable) {
        this.enableFlingBack = enable;
    }

    public void setSwipeFinish(OnFinishListener listener) {
        this.swipeFinish = listener;
    }

    public void setEscapeY(int y) {
        this.escapeY = y;
    }

    public void setHasScrollChild(boolean has) {
        this.hasScrollChild = has;
    }

    private boolean vertical() {
        return dragEdge == Side.TOP || dragEdge == Side.BOTTOM;
    }

    /** +1 when the edge is at the bottom or right (positive offsets), else -1. */
    private int sign() {
        // For example, Side.TOP gives -1, so the content may only move to negative tops, upward
        // off the screen.
        return dragEdge == Side.BOTTOM || dragEdge == Side.RIGHT ? 1 : -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getRawY is in screen pixels, the same units as escapeY; cancel drops any drag the helper
        // had started, so the scrolling child gets the gesture.
        if (hasScrollChild && ev.getRawY() >= escapeY) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, which the helper needs to
        // track the drag.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Asks for another computeScroll on the next frame while the view is still moving.
            postInvalidateOnAnimation();
        } else if (finished && swipeFinish != null) {
            // Cleared before the call, so later frames that reach this branch do not run the
            // listener again.
            finished = false;
            swipeFinish.onFinish();
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child.getParent() == SwipeBackLayout.this;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // With BOTTOM and height 1200, a top of 1500 becomes 1200 and -50 becomes 0; with TOP,
            // 50 becomes 0 and -1500 becomes -1200.
            return vertical() ? (sign() > 0 ? Math.max(0, Math.min(top, getHeight())) : Math.min(0, Math.max(top, -getHeight()))) : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return vertical() ? 0 : (sign() > 0 ? Math.max(0, Math.min(left, getWidth())) : Math.min(0, Math.max(left, -getWidth())));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A zero range on the unused axis keeps the helper from capturing drags along it.
            return vertical() ? getHeight() : 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return vertical() ? 0 : getWidth();
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int offset = Math.abs(vertical() ? child.getTop() : child.getLeft());
            int range = vertical() ? getHeight() : getWidth();
            float velocity = (vertical() ? yvel : xvel) * sign();
            // With TOP and height 1200 the threshold is 400 (integer division), so a top of -500
            // leaves; an upward fling has negative yvel, and sign() -1 makes it positive, so a
            // fling toward the edge counts.
            boolean leave = offset > range / 3 || (enableFlingBack && velocity > dragHelper.getMinVelocity());
            finished = leave;
            // For TOP this is -1200, fully off screen; 0 springs the content back.
            int target = leave ? sign() * range : 0;
            dragHelper.settleCapturedViewAt(vertical() ? 0 : target, vertical() ? target : 0);
            // Starts the computeScroll loop that runs the settle.
            postInvalidateOnAnimation();
        }
    }
}
