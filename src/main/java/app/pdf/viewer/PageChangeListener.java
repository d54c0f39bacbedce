/*
 * Keeps page overlays and the trial end screen in step with ViewPager swipes. While a swipe moves,
 * every visible PageZoomView gets the pixel offset and the pager position. It passes that position
 * to whichever overlay controllers it holds and redraws. The activity's freeEndLayout is then
 * shown, slid or hidden near the edge of a trial book. When a page settles in crop mode, the
 * matching child starts a partial render, and on every selection a DelayedCallThread is started
 * for the new position.
 */
package app.pdf.viewer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.reader2.ReaderActivity;
import com.ralrelix.newepub.DelayedCallThread;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final PdfViewPager pager;
    public final ReaderActivity activity;

    public PageChangeListener(PdfViewPager pager, ReaderActivity activity) {
        this.pager = pager;
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Controllers are null-checked because PdfPagerAdapter attaches them only outside trial
        // reading.
        for (int i = 0; i < this.pager.getChildCount(); i++) {
            PageZoomView page = (PageZoomView) this.pager.getChildAt(i);
            page.mediaFlags = positionOffsetPixels;

            if (page.lightPenController != null) {
                page.lightPenController.onSizeChanged(position, page.position);
            }

            if (page.memoController != null) {
                page.memoController.onSizeChanged(position, page.position);
            }

            if (page.mediaAreaController != null) {
                page.mediaAreaController.setViewSize(position, page.position);
            }

            page.invalidate();
        }

        ReaderActivity rv = this.activity;
        if (rv.isTrial && rv.freeEndLayout != null) {
            int pageOffset;
            // Visibility values are View constants: 8 is GONE and 0 is VISIBLE. In forward order
            // the layout follows the last page. At pageCount-2 it slides in from the right edge,
            // e.g. screenWidth 1080 with 300 px dragged puts it at x 780, and it is hidden when
            // the offset is 0. Past that it sits fully at x 0.
            if (rv.isPageOrderForward && position >= rv.pageCount - 2) {
                if (position == rv.pageCount - 2) {
                    View freeEndLayout = rv.freeEndLayout;
                    if (positionOffsetPixels == 0) {
                        pageOffset = 8;
                    } else {
                        pageOffset = 0;
                    }

                    freeEndLayout.setVisibility(pageOffset);
                    rv.freeEndLayout.setX(rv.screenWidth - positionOffsetPixels);
                } else {
                    rv.freeEndLayout.setVisibility(0);
                    rv.freeEndLayout.setX(0);
                }
            } else if (!rv.isPageOrderForward && position <= 1) {
                if (position == 1) {
                    rv.freeEndLayout.setVisibility(8);
                } else if (position == 0) {
                    rv.freeEndLayout.setVisibility(0);
                    rv.freeEndLayout.setX(-positionOffsetPixels);
                }
            } else {
                rv.freeEndLayout.setVisibility(8);
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        if (this.pager.cropMode) {
            for (int i = 0; i < this.pager.getChildCount(); i++) {
                PageZoomView page = (PageZoomView) this.pager.getChildAt(i);
                if (page.getPageNumber() == position) {
                    if (this.pager.cropMode) {
                        page.startPartialRender();
                    } else {
                        page.partialRender = null;
                    }

                    page.invalidate();
                }
            }
        }

        // Started on every selection, whether or not crop mode is on.
        DelayedCallThread thread = new DelayedCallThread(this, position, 1);
        thread.start();
    }
}
