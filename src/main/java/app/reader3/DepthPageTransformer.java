/*
 * Turns the pager's sideways slide into a vertical one: pages within one page of centre are shown
 * and shifted back by their offset, others hidden.
 */
package app.reader3;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class DepthPageTransformer implements ViewPager.PageTransformer {
  @Override
  public final void transformPage(View view, float position) {
    if (position < -1.0F) {
      view.setAlpha(0.0F);
    } else if (position <= 1.0F) {
      view.setAlpha(1.0F);
      // Cancels the pager's own horizontal shift; e.g. at position 0.5 a 1080 px page moves left
      // 540 px while sliding down half its height.
      view.setTranslationX(view.getWidth() * -position);
      view.setTranslationY(position * view.getHeight());
    } else {
      view.setAlpha(0.0F);
    } 
  }
}
