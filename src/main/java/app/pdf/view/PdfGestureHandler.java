/*
 * Gesture callbacks for PdfGlView. Only a fling does work: when the view is in DEFAULT_MODE with
 * fling enabled, it queues a TapTargetTaskRunnable on the GL thread through queueEvent, passing
 * the drag distance and the velocities. Every other callback either returns false or has an empty
 * body, so the event is left unconsumed.
 */
package app.pdf.view;

import app.reader.ui.TapTargetTaskRunnable;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class PdfGestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final PdfGlView view;

    public PdfGestureHandler(PdfGlView view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        if (view.mode == PdfGlView.DEFAULT_MODE && motionEvent.getActionMasked() == 1) {
            motionEvent.getX();
            motionEvent.getY();
            view.getClass();
            view.getClass();
        }
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        if (view.mode == PdfGlView.DEFAULT_MODE && view.flingEnabled) {
            // Drag distance from the down event to the current event; for example, down at x=100
            // and up at x=40 gives x = -60, a leftward fling.
            float x = motionEvent2.getX() - motionEvent.getX();
            float y = motionEvent2.getY() - motionEvent.getY();
            // queueEvent runs the task on the renderer thread, where GL state may be touched.
            view.queueEvent(new TapTargetTaskRunnable(this, x, y, velocityX, velocityY));
            return true;
        }
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        view.getClass();
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
