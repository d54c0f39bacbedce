package transform;

import android.view.View;

/**
 * Moves and scales a draggable panel's top view inside its parent: full size at the top, shrunk
 * by the scale factors at the bottom right corner (the mini player).
 */
public class ViewTransformer {
    public final View view;
    public final View parentView;
    public int viewHeight;
    public int viewWidth;
    public float xScaleFactor = 2f;
    public float yScaleFactor = 2f;
    public int marginRight;
    public int marginBottom;

    public ViewTransformer(View view, View parentView) {
        this.view = view;
        this.parentView = parentView;
    }

    /** offset 0 at the top, 1 at the bottom. */
    public void updateScale(float offset) {
        view.setPivotX(view.getWidth() - marginRight);
        view.setPivotY(view.getHeight() - marginBottom);
        view.setScaleX(1 - offset / xScaleFactor);
        view.setScaleY(1 - offset / yScaleFactor);
    }

    public int getMinHeightPlusMargin() {
        return (int) (viewHeight * (1 - 1 / yScaleFactor) / 2) + marginBottom;
    }

    public int getMinWidthPlusMarginRight() {
        return (int) (viewWidth / xScaleFactor) + marginRight;
    }

    public boolean isViewAtTop() {
        return view.getTop() == 0;
    }

    public boolean isViewAtBottom() {
        return view.getBottom() + marginBottom >= parentView.getHeight() - (viewHeight - viewHeight / yScaleFactor) / 2;
    }

    public boolean isViewAtRight() {
        return view.getRight() + marginRight >= parentView.getWidth();
    }

    public boolean isNextToLeftBound() {
        return view.getRight() - getMinWidthPlusMarginRight() < parentView.getWidth() / 2;
    }

    public boolean isNextToRightBound() {
        return view.getLeft() - getMinWidthPlusMarginRight() > parentView.getWidth() * 0.25;
    }
}
