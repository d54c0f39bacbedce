/*
 * Builds a pinch zoom around the field scale, which every scale event reads and applyZoom writes.
 * A ScaleGestureDetector sees each touch, both while intercepting and while handling. Each scale
 * step clamps the new zoom and posts a ZoomRunnable, and the gesture's end posts a
 * FrameLayoutAction. applyZoom widens listView and passes the scale to every adapter, and reset
 * goes back to 1 and scrolls to the start. listView and scrollView must be set before applyZoom or
 * reset runs.
 */
package com.ralrelix.assetreader.pageFlow;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import app.reader3.FrameLayoutAction;
import app.reader3.ReaderListAdapter;
import app.reader3.ZoomRunnable;

import java.util.ArrayList;

/**
 * Holds the flow reader's page list in a horizontal scroll view and zooms it with two fingers:
 * the list widens by the scale (1 to 3), each adapter redraws its rows at that scale.
 */
public class FlowReaderFrameLayout extends FrameLayout {
    public ReaderListView listView;
    public HorizontalScrollView scrollView;
    /**
     * Every entry must be a ReaderListAdapter, because applyZoom and refresh cast each element to
     * it.
     */
    public final ArrayList adapters = new ArrayList();
    public Activity activity;
    public float scale = 1f;
    private final ScaleGestureDetector detector;

    public FlowReaderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The step builds on the current field, and the result is clamped: scale 2.5 times
                // factor 1.4 gives 3.5, so 3; scale 1 times factor 0.8 gives 1.
                float next = Math.max(1f, Math.min(3f, scale * d.getScaleFactor()));
                post(new ZoomRunnable(FlowReaderFrameLayout.this, next));
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                // Passes 1 when the zoom ended at 1 or below, otherwise 0.
                post(new FrameLayoutAction(FlowReaderFrameLayout.this, scale <= 1f ? 1 : 0));
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void applyZoom(float scale) {
        this.scale = scale;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The width comes from this layout's current width, for example 1080 times 1.5 gives 1620.
        // Before layout the width is 0, so the list gets 0.
        params.width = (int) (getWidth() * scale);
        listView.setLayoutParams(params);
        for (Object adapter : adapters) {
            ((ReaderListAdapter) adapter).onZoomChanged(scale);
        }
    }

    public void refresh() {
        for (Object adapter : adapters) {
            ((ReaderListAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void reset() {
        applyZoom(1f);
        scrollView.scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Once a second finger is down, the gesture is taken from the children so that the pinch
        // reaches onTouchEvent.
        return event.getPointerCount() > 1 || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returns true so the detector keeps getting the rest of the gesture.
        return true;
    }
}
