package com.github.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import app.drag.DraggableViewCallback;

import transform.ViewTransformer;

/**
 * A panel whose first child (the top view, c) is dragged down to a small view at the bottom
 * right (minimized) and up to full size (maximized); minimized, it can be swiped off to the left
 * or right. The second child follows the top view and fades with it. Member names as the drag
 * callback (app.drag.DraggableViewCallback) calls them: f the transformer, g the horizontal
 * alpha effect, k() minimized, m() maximize, n() minimize, g()/h() close to the left/right,
 * a()..f() the per-move updates.
 */
public class DraggableView extends RelativeLayout {
    public View c;
    public View secondView;
    public ViewTransformer f;
    public boolean g = true;
    public boolean clickToMaximize;
    public boolean clickToMinimize;
    public DraggableListener listener;
    public DragOffsetListener offsetListener;
    private ViewDragHelper dragHelper;
    private int topViewHeight;
    private int topViewWidth;
    private float xScaleFactor = 2f;
    private float yScaleFactor = 2f;

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        c = getChildAt(0);
        secondView = getChildAt(1);
        f = new ViewTransformer(c, this);
        f.viewHeight = topViewHeight;
        f.viewWidth = topViewWidth;
        f.xScaleFactor = xScaleFactor;
        f.yScaleFactor = yScaleFactor;
        DraggableViewCallback callback = new DraggableViewCallback();
        callback.draggableView = this;
        callback.draggedView = c;
        dragHelper = ViewDragHelper.create(this, 1f, callback);
    }

    public void setTopViewHeight(int height) {
        topViewHeight = height;
        if (f != null) {
            f.viewHeight = height;
        }
    }

    public void setTopViewWidth(int width) {
        topViewWidth = width;
        if (f != null) {
            f.viewWidth = width;
        }
    }

    public void setXTopViewScaleFactor(float factor) {
        xScaleFactor = factor;
        if (f != null) {
            f.xScaleFactor = factor;
        }
    }

    public void setYTopViewScaleFactor(float factor) {
        yScaleFactor = factor;
        if (f != null) {
            f.yScaleFactor = factor;
        }
    }

    public void setClickToMaximizeEnabled(boolean enabled) {
        clickToMaximize = enabled;
    }

    public void setClickToMinimizeEnabled(boolean enabled) {
        clickToMinimize = enabled;
    }

    public void setHorizontalAlphaEffectEnabled(boolean enabled) {
        g = enabled;
    }

    public void setDraggableListener(DraggableListener listener) {
        this.listener = listener;
    }

    public void setDragOffsetListener(DragOffsetListener listener) {
        this.offsetListener = listener;
    }

    public int getDraggedViewHeightPlusMarginTop() {
        return f.getMinHeightPlusMargin();
    }

    /** 0 with the top view at the top, 1 at the bottom. */
    private float verticalOffset() {
        float range = getHeight() - getDraggedViewHeightPlusMarginTop();
        return range <= 0 ? 0 : Math.min(1f, Math.max(0f, c.getTop() / range));
    }

    /** The background follows the top view's offset. */
    public void a() {
        if (offsetListener != null) {
            offsetListener.onDragOffset(verticalOffset());
        }
    }

    /** The top view shrinks towards its bottom right corner wherever it is dragged. */
    public void b() {
        c.setPivotX(c.getWidth() - f.marginRight);
        c.setPivotY(c.getHeight() - f.marginBottom);
    }

    public void c() {
        f.updateScale(verticalOffset());
    }

    /** Dragged sideways at the bottom, the top view fades towards the edge. */
    public void d() {
        if (g) {
            float travel = Math.abs(c.getLeft() - (getWidth() - c.getWidth()));
            c.setAlpha(Math.max(0f, 1f - travel / getWidth()));
        }
    }

    public void e() {
        if (secondView != null) {
            secondView.setAlpha(1f - verticalOffset());
        }
    }

    public void f() {
        if (secondView != null) {
            secondView.setY(c.getBottom());
        }
    }

    public void g() {
        settle(-c.getWidth(), getHeight() - getDraggedViewHeightPlusMarginTop());
        if (listener != null) {
            listener.onClosedToLeft();
        }
    }

    public void h() {
        settle(getWidth(), getHeight() - getDraggedViewHeightPlusMarginTop());
        if (listener != null) {
            listener.onClosedToRight();
        }
    }

    public boolean k() {
        return f.isViewAtBottom() && f.isViewAtRight();
    }

    public void m() {
        settle(0, getPaddingTop());
        if (listener != null) {
            listener.onMaximized();
        }
    }

    public void n() {
        settle(0, getHeight() - getDraggedViewHeightPlusMarginTop());
        if (listener != null) {
            listener.onMinimized();
        }
    }

    public void toggle() {
        if (k()) {
            m();
        } else {
            n();
        }
    }

    private void settle(int left, int top) {
        if (dragHelper != null && dragHelper.smoothSlideViewTo(c, left, top)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled() && dragHelper != null && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || dragHelper == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            if (k() && clickToMaximize) {
                m();
            } else if (!k() && clickToMinimize) {
                n();
            }
        }
        return true;
    }
}
