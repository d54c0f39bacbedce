/*
 * Saves the reading position whenever the pager selects a new page; the scroll callbacks do
 * nothing.
 */
package app.reader2;

import androidx.viewpager.widget.ViewPager;

public final class ReaderPageChangeListener implements ViewPager.OnPageChangeListener {
    public final ReaderActivity reader;

    public ReaderPageChangeListener(ReaderActivity readerActivity) {
        this.reader = readerActivity;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i1) {
    }

    @Override
    public final void onPageSelected(int i) {
        // Pending records are flushed before the recent record is written, on every page
        // selection.
        this.reader.flushPendingRecords();
        this.reader.saveRecentRecord();
    }
}
