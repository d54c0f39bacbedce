/*
 * Makes horizontally paging ViewPager pages look as if they move vertically, by shifting each
 * visible page against the pager's own horizontal motion.
 */
package app.reader4;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class PageFadeTransformer implements ViewPager.PageTransformer {
    @Override
    public final void transformPage(View view, float position) {
        // Pages more than one page away from the centre are fully transparent.
        if (position < -1f)
            view.setAlpha(0f);
        else if (position <= 1f) {
            view.setAlpha(1f);

            // At position 0.5 the page is moved back by half its width, cancelling the pager's
            // sideways offset, and down by half its height.
            view.setTranslationX(-position * view.getWidth());
            view.setTranslationY(position * view.getHeight());
        } else
            view.setAlpha(0f);
    }
}
