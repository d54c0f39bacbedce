package app.store.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.reader.ui.DialogController;
import app.reader.ui.TextMarkerStyle;

public final class TouchTrackingLayout extends DialogController {

    public static final int DEFAULT_STATE = 0;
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

    public TouchTrackingLayout(Context context, ViewGroup nestedScrollView, ViewGroup lockFrameLayout, TextMarkerStyle recyclerView, com.bumptech.glide.c extendedFragmentManager) {
        super(context, nestedScrollView, lockFrameLayout, recyclerView, extendedFragmentManager);
    }
}
