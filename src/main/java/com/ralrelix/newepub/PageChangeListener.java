/*
 * Reacts to ViewPager movement in the epub reader. Each scroll step goes to the trial-reading
 * check. Each selection turns the pager index into left and right page positions, with two pages
 * per item in spread mode. It pulls the pager back one item when those positions pass the cursor
 * limits. It then refreshes the UI, stops auto media, loads a script URL into the web views of
 * both pages and records reading events.
 */
package com.ralrelix.newepub;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.e_2;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final NewEpubActivity activity;

    public PageChangeListener(NewEpubActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Called on every scroll frame with the raw pixel offset, so the trial check runs while a
        // drag is still under way.
        this.activity.checkEndOfTrialReading(position, positionOffsetPixels);
    }

    @Override
    public final void onPageSelected(final int currentLeftIdx) {
        final NewEpubActivity activity = this.activity;
        activity.currentLeftPosition = currentLeftIdx;
        activity.currentRightPosition = currentLeftIdx;
        if (activity.isSpreadMode) {
            // in spread mode each pager item covers a left and a right page
            final int leftPosition = currentLeftIdx - 39999 + currentLeftIdx;
            activity.currentLeftPosition = leftPosition;
            activity.currentRightPosition = leftPosition + 1;
        }
        // Until pagination has produced results, nothing past the position update runs: no
        // clamping, refresh or loading.
        if (activity.pagenationView.getPagenationResult().size() == 0) {
            return;
        }
        // The centre item is never clamped.
        if (currentLeftIdx != 39999) {
            // The limits swap with reading direction. Left-to-right uses frontCursor and endCursor
            // - 1, and right-to-left uses endCursor + 1 and frontCursor.
            final int frontLimit = activity.isRtoL ? activity.endCursor + 1 : activity.frontCursor;
            final int endLimit = activity.isRtoL ? activity.frontCursor : activity.endCursor - 1;
            if (activity.currentRightPosition < frontLimit) {
                // A right page before the front limit moves one item forward. The new selection
                // brings the listener back, while this call carries on to refresh.
                activity.pager.setCurrentItem(currentLeftIdx + 1, true);
            }
            else if (activity.currentLeftPosition > endLimit) {
                activity.pager.setCurrentItem(currentLeftIdx - 1, true);
            }
        }
        activity.refreshUI();
        activity.stopAllAutoMedia();
        // Both pages are fetched by the computed positions. The views may be null when no view
        // holds that page, hence the checks below.
        final PageItem leftPage = (PageItem)activity.getPageList().get(activity.currentLeftPosition);
        final PageItem rightPage = (PageItem)activity.getPageList().get(activity.currentRightPosition);
        final NewEpubView epubViewByPageObject = activity.getEpubViewByPageObject(leftPage);
        final NewEpubView epubViewByPageObject2 = activity.getEpubViewByPageObject(rightPage);
        if (epubViewByPageObject != null) {
            epubViewByPageObject.webView.loadUrl(e_2.c(5, ""));
        }
        if (epubViewByPageObject2 != null) {
            epubViewByPageObject2.webView.loadUrl(e_2.c(5, ""));
        }
        // The reading event is saved before it is kept, in that order.
        activity.saveReadingEvent();
        activity.keepReadingEvent();
    }
}
