/*
 * Drives the drags of one child view inside a DraggableView through ViewDragHelper, which captures
 * only draggedView. Each move is clamped according to the state reported by the parent's
 * transformer and the size of the drag delta. Each position change triggers a chain of update
 * calls on the parent. On release, the view settles by fling speed first and by position
 * otherwise. Both fields must be set before the helper delivers any event.
 */
package app.drag;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.github.drag.DraggableView;

import transform.ViewTransformer;

public final class DraggableViewCallback extends ViewDragHelper.Callback {
    public DraggableView draggableView;
    public View draggedView;

    // The following methods are @Overrides
    @Override
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        // The drag keeps the current left, blocking sideways motion, unless k() holds with |dx|
        // over 5 or the view sits at bottom but not at right; for example, dx of 3 with k() true
        // and the view not at bottom returns currentLeft.
        int currentLeft = this.draggedView.getLeft();
        DraggableView draggableView = this.draggableView;
        return (!draggableView.k() || Math.abs(dx) <= 5) && (!draggableView.f.isViewAtBottom() || draggableView.f.isViewAtRight()) ? currentLeft : left;
    }

    @Override
    public final int clampViewPositionVertical(View view, int top, int dy) {
        DraggableView draggableView = this.draggableView;
        // The default result pins the view at its lowest top, so vertical motion is refused unless
        // the next test passes.
        int height = draggableView.getHeight() - draggableView.getDraggedViewHeightPlusMarginTop();
        if (draggableView.k() && Math.abs(dy) >= 15 || !draggableView.k() && !draggableView.f.isViewAtBottom()) {
            // Keeps top between the parent's top padding and the lowest top minus the view's
            // bottom padding; top -20 with padding 0 gives 0.
            height = Math.min(Math.max(top, draggableView.getPaddingTop()), (draggableView.getHeight() - draggableView.getDraggedViewHeightPlusMarginTop()) - this.draggedView.getPaddingBottom());
        }
        return height;
    }

    @Override
    public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        DraggableView draggableView = this.draggableView;
        // At bottom only d() runs, skipping the alpha reset and the five update calls.
        if (draggableView.f.isViewAtBottom()) {
            draggableView.d();
            return;
        }
        if (draggableView.g && draggableView.c.getAlpha() < 1.0f) {
            draggableView.c.setAlpha(1.0f);
        }
        draggableView.c();
        draggableView.b();
        draggableView.e();
        draggableView.f();
        draggableView.a();
    }

    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        super.onViewReleased(view, xVelocity, yVelocity);
        DraggableView draggableView = this.draggableView;
        // Velocities from ViewDragHelper are in pixels per second, and a negative value means
        // leftward or upward.
        if (draggableView.f.isViewAtBottom() && !draggableView.f.isViewAtRight()) {
            // Horizontal release: fast flings and positions near a bound close to that side
            if (xVelocity < 0.0f && xVelocity <= -1500.0f) {
                draggableView.g();
            } else if (xVelocity > 0.0f && xVelocity >= 1500.0f) {
                draggableView.h();
            } else if (draggableView.f.isNextToLeftBound()) {
                draggableView.g();
            } else if (draggableView.f.isNextToRightBound()) {
                draggableView.h();
            } else {
                draggableView.n();
            }
        } else if (yVelocity < 0.0f && yVelocity <= -1000.0f) {
            draggableView.m();
        } else if (yVelocity > 0.0f && yVelocity >= 1000.0f) {
            draggableView.n();
        } else {
            ViewTransformer transformer = draggableView.f;
            int height = transformer.parentView.getHeight();
            View transformedView = transformer.view;
            float y = transformedView.getY();
            // Settle on whichever half of the parent the view's center is in
            if (transformedView.getHeight() * 0.5f + y < height * 0.5) {
                draggableView.m();
            } else {
                draggableView.n();
            }
        }
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        // Any other child the user touches is not dragged.
        return view.equals(this.draggedView);
    }
}
