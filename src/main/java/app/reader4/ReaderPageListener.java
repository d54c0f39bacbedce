/*
 * Updates the activity's current reading position whenever the pager selects a new page; scroll
 * events are ignored.
 */
package app.reader4;

import androidx.viewpager.widget.ViewPager;

public final class ReaderPageListener implements ViewPager.OnPageChangeListener {
    public final FlowReaderActivity activity;

    public ReaderPageListener(FlowReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int i) {
        // The pager index is turned back into reading order, which matters for right-to-left
        // books.
        this.activity.currentPosition = this.activity.toPagerIndex(i);
    }

    @Override
    public final void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}
