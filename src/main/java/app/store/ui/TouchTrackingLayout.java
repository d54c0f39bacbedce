/*
 * A TapTargetView that records where the latest touch event landed and exposes it through two
 * getters, keeping the base view's touch handling.
 */
package app.store.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.getkeepsafe.taptargetview.TapTarget;

public final class TouchTrackingLayout extends TapTargetView {

    public static final int DEFAULT_STATE = 0;
    /**
     * View-local coordinates. They stay 0 until the first event, then every event, moves and lifts
     * included, overwrites them.
     */
    public float lastTouchX;
    public float lastTouchY;

    public float getMyLastTouchX() {
        return lastTouchX;
    }

    public float getMyLastTouchY() {
        return lastTouchY;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return super.onTouchEvent(event);
    }

    /**
     * The arguments pass unchanged to TapTargetView, which takes them as parent, bounding parent,
     * target and listener.
     */
    public TouchTrackingLayout(Context context, ViewGroup nestedScrollView, ViewGroup lockFrameLayout, TapTarget recyclerView, TapTargetView.Listener extendedFragmentManager) {
        super(context, nestedScrollView, lockFrameLayout, recyclerView, extendedFragmentManager);
    }
}
