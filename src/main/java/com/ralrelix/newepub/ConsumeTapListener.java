/*
 * Because both callbacks return true, TwoDScrollView.dispatchTouchEvent, which returns this
 * detector's result, reports down and double-tap events as consumed.
 */
package com.ralrelix.newepub;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Consumes double-tap and down events.
 */
public final class ConsumeTapListener extends GestureDetector.SimpleOnGestureListener {
  @Override
  public final boolean onDoubleTap(MotionEvent e) {
    return true;
  }

  @Override
  public final boolean onDown(MotionEvent e) {
    return true;
  }
}
