/*
 * Turns pinch gestures into zooming of a TwoDScrollView's child, but only for fixed-layout books.
 * Each step clamps the total scale to 1.0–2.0 and allows paging in the activity only at exactly
 * 1.0. It then applies a zero-length ScaleAnimation that keeps its result, pivoted on the screen
 * centre in the child's pre-zoom coordinates.
 */
package com.ralrelix.newepub;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 缩放
 */
public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
  public final TwoDScrollView scrollView;
  public final View view;

  public PinchZoomListener(TwoDScrollView scrollView, View view) {
    this.scrollView = scrollView;
    this.view = view;
  }

  @Override
  public final boolean onScale(ScaleGestureDetector detector) {
    // A pinch on reflowable content clears zoomEnabled on the scroll view, and the event is still
    // reported as handled.
    if (!((NewEpubActivity)scrollView.getContext()).isFixedLayout()) {
      scrollView.zoomEnabled = false;
      return true;
    }

    float previousScale = scrollView.scale;

    float scaleFactor = detector.getScaleFactor();
    // Caps the step so scale stays within 1 to 2; e.g. scale 1.8 with factor 1.25 would reach
    // 2.25, so the factor becomes 2/1.8 ≈ 1.11 and scale lands on 2.0.
    scaleFactor = scrollView.scale * detector.getScaleFactor() > 2.0f ? 2.0f / scrollView.scale
          : (scrollView.scale * detector.getScaleFactor() < 1.0f ? 1.0f / scrollView.scale
          : detector.getScaleFactor());

    scrollView.scale *= scaleFactor;
    ((NewEpubActivity)scrollView.getContext()).setPagerEnable(scrollView.scale == 1.0f);

    // At a limit the capped factor changes nothing, so no animation is started.
    if (previousScale == scrollView.scale) return true;

    float[] mValues = new float[9];
    scrollView.imageMatrix.getValues(mValues);
    // Pivot as a fraction of the view: screen centre minus the matrix x translation, divided by
    // the width at the previous scale; e.g. width 1000, translation 0 and scale 1 give 0.5.
    float xCentered = (scrollView.screenWidth / 2  - mValues[2]) / (scrollView.screenWidth  * previousScale);
    float yCentered = (scrollView.screenHeight / 2 - mValues[5]) / (scrollView.screenHeight * previousScale);

    final ScaleAnimation scale = new ScaleAnimation(
            previousScale, scrollView.scale, previousScale, scrollView.scale,
            Animation.RELATIVE_TO_SELF, xCentered, Animation.RELATIVE_TO_SELF, yCentered);
    scale.setDuration(0);
    scale.setFillAfter(true);
    scale.setAnimationListener(new BarAnimationListener(this, 2));
    view.startAnimation(scale);
    return true;
  }
}
