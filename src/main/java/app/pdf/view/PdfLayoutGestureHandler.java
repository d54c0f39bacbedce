/*
 * Gesture callbacks bound to a PDFLayoutView. Double-tap event, fling, long press and
 * single-tap-confirmed each dereference layoutView, so a null view fails there with a
 * NullPointerException. Every boolean callback returns false, leaving the gesture unconsumed so it
 * continues to other handlers.
 */
package app.pdf.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.radaee.reader.PDFLayoutView;

public final class PdfLayoutGestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final PDFLayoutView layoutView;

    public PdfLayoutGestureHandler(PDFLayoutView layoutView) {
        this.layoutView = layoutView;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        layoutView.getClass();
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        layoutView.getClass();
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        layoutView.getClass();
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        layoutView.getClass();
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
