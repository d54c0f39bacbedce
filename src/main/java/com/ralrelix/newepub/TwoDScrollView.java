/*
 * A FrameLayout with a single child that can be pinch-zoomed and then dragged in both directions.
 * While zoom is enabled, each touch goes first to a ScaleGestureDetector whose PinchZoomListener
 * changes scale, then to the child, then to a GestureDetector. Once scale is off 1.0, the view
 * takes over drags that pass the touch slop and pans the child with zero-length animations clamped
 * to the zoomed bounds. Adding the child creates the matrix and scale detector that these touch
 * paths use.
 */
package com.ralrelix.newepub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class TwoDScrollView extends FrameLayout {

  public float touchX;
  public float touchY;
  public boolean dragging = false;
  /**
   * Total zoom factor, which PinchZoomListener keeps between 1 and 2; at exactly 1.0 both touch
   * handlers leave events alone.
   */
  public float scale = 1.0f;
  public Matrix imageMatrix;
  public ScaleGestureDetector scaleDetector;
  public GestureDetector gestureDetector;
  /**
   * While this is set, onTouchEvent starts no new pan.
   */
  public AnimationSet pendingAnimation;
  public final Transformation transformation;
  public final int touchSlop;
  /**
   * PinchZoomListener clears this for reflowable books, after which dispatchTouchEvent skips both
   * detectors.
   */
  public boolean zoomEnabled = true;
  /**
   * Filled once from the display metrics; the pan clamp and the pinch pivot both measure against
   * these sizes.
   */
  public int screenWidth = 0;
  public int screenHeight = 0;

  public TwoDScrollView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    setFocusable(true);
    setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    setWillNotDraw(false);
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    transformation = new Transformation();
    // zoomEnabled still holds its initial true here, so the gesture detector is always created.
    if (zoomEnabled) {
      gestureDetector = new GestureDetector(getContext(),
              new ConsumeTapListener());
    }
    getScreenWidth();
  }

  private void getScreenWidth() {
    if (screenWidth == 0) {
      DisplayMetrics metrics = new DisplayMetrics();
      ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
      screenWidth = metrics.widthPixels;
      screenHeight = metrics.heightPixels;
    }
  }

  public final void setupZoom(View child) {
    imageMatrix = new Matrix();
    scaleDetector = new ScaleGestureDetector(getContext(), new PinchZoomListener(this, child));
  }

  @Override
  public final void addView(View child) {
    // Each addView overload rejects a second child, because panning and zooming act only on
    // getChildAt(0).
    if (getChildCount() > 0) {
      throw new IllegalStateException(com.bumptech.glide.d_2.k(3, ""));
    }
    super.addView(child);
    if(zoomEnabled) {
      setupZoom(child);
    }
  }

  @Override
  public final void addView(View child, int index) {
    if (getChildCount() > 0) {
      throw new IllegalStateException(com.bumptech.glide.e_2.c(2, ""));
    }
    super.addView(child, index);
    if(zoomEnabled) {
      setupZoom(child);
    }
  }

  @Override
  public final void addView(View child, ViewGroup.LayoutParams params) {
    if (getChildCount() > 0) {
      throw new IllegalStateException(com.bumptech.glide.e_2.c(46, ""));
    }
    super.addView(child, params);
    if(zoomEnabled) {
      setupZoom(child);
    }
  }

  @Override
  public final void addView(View child, int index, ViewGroup.LayoutParams params) {
    if (getChildCount() > 0) {
      throw new IllegalStateException(com.bumptech.glide.d_2.k(92, ""));
    }
    super.addView(child, index, params);
    if(zoomEnabled) {
      setupZoom(child);
    }
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
    if (zoomEnabled) {
      // The scale detector sees the event first, then the child; the child's result is dropped,
      // and the GestureDetector's result is what this method returns.
      scaleDetector.onTouchEvent(ev);
      super.dispatchTouchEvent(ev);
      return gestureDetector.onTouchEvent(ev);
    }
    else {
      return super.dispatchTouchEvent(ev);
    }
  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();
    // Once a drag has started, every further move is taken from the child without checking the
    // slop again.
    if ((action == MotionEvent.ACTION_MOVE) && (dragging)) {
      return true;
    }

    // At scale 1.0 nothing is intercepted and any half-started drag is forgotten.
    if (!(scale != 1.0f)) {
      dragging = false;
      return false;
    }

    float y = ev.getY();
    float x = ev.getX();
    switch (action) {
      case MotionEvent.ACTION_MOVE:
        int yDiff = (int) Math.abs(y - touchY);
        int xDiff = (int) Math.abs(x - touchX);
        // A drag starts only when the finger moves more than touchSlop on either axis from the
        // down point; e.g. with a slop of 8, a 10 px move starts it.
        if ((yDiff > touchSlop) || (xDiff > touchSlop)) {
          dragging = true;
        }
        break;

      case MotionEvent.ACTION_DOWN:
        touchY = y;
        touchX = x;
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        dragging = false;
        break;
    }

    return dragging;
  }

  @Override
  public final boolean onTouchEvent(MotionEvent ev) {
    // A down event that starts on a screen edge is declined.
    if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (ev.getEdgeFlags() != 0)) {
      return false;
    }

    if (!(scale != 1.0f)) {
      return false;
    }

    final int action = ev.getAction();
    float y = ev.getY();
    float x = ev.getX();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        touchY = y;
        touchX = x;
        break;

      case MotionEvent.ACTION_POINTER_UP:
        // Takes pointer index 1 as the new anchor so the next move is measured from it.
        touchX = ev.getX(1);
        touchY = ev.getY(1);
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_2_DOWN:
        touchX = ev.getX();
        touchY = ev.getY();
        break;

      case MotionEvent.ACTION_MOVE:
        // Deltas are the reversed finger movement, cut to whole pixels; the anchor moves on every
        // event, so each delta covers only the last step.
        int deltaX = (int) (touchX - x);
        int deltaY = (int) (touchY - y);
        touchX = x;
        touchY = y;
        // Only single-finger moves pan; moves with more fingers are left to the pinch.
        if (ev.getPointerCount() == 1) {
          if ((deltaY != 0) || (deltaX != 0)) {
            float dx = (float) deltaX;
            float dy = (float) deltaY;
            if (!(pendingAnimation != null)) {
              float[] mValues = new float[9];
              imageMatrix.getValues(mValues);

              float scale = this.scale;

              // clamp the translation so the zoomed content stays inside the screen
              if (mValues[2] - deltaX > 0) {
                // Moving past the left edge sets dx to the current translation, so the new x
                // translation is exactly 0.
                dx = mValues[2];
              }
              else if (mValues[2] - deltaX < -(scale - 1) * screenWidth) {
                // e.g. scale 2, width 1000, translation -900 and deltaX 200: -1100 passes -1000,
                // so dx becomes 100 and the new translation is exactly -1000.
                dx = (scale - 1) * screenWidth + mValues[2];
              }

              if (mValues[5] - deltaY > 0) {
                dy = mValues[5];
              }
              else if (mValues[5] - deltaY < -(scale - 1) * screenHeight) {
                dy = (scale - 1) * screenHeight + mValues[5];
              }

              // Moves from the matrix's current offset to that offset minus the clamped step; the
              // paired ScaleAnimation keeps the same scale at both ends, so the zoom holds while
              // panning.
              TranslateAnimation translate = new TranslateAnimation(mValues[2], mValues[2] - dx, mValues[5], mValues[5] - dy);
              ScaleAnimation scaleAni = new ScaleAnimation(scale, scale, scale, scale);

              pendingAnimation = new AnimationSet(false); // one time Animation
              pendingAnimation.addAnimation(scaleAni);
              pendingAnimation.addAnimation(translate);
              pendingAnimation.setDuration(0);
              pendingAnimation.setFillAfter(true); // keep transform after animation was done
              pendingAnimation.setAnimationListener(new EmptyAnimationListener());
              getChildAt(0).startAnimation(pendingAnimation);

              // Posted 1 ms later on a Handler for the current thread's looper.
              new Handler().postDelayed(new ViewUpdateTask(this, 5), 1L);
            }
          }
        }
        break;
    }

    // Every event while zoomed is reported as handled, including those that start no pan.
    return true;
  }
}
