/*
 * On page selection, records the new index in the activity and the PageCache singleton, then
 * passes it to the activity pager's onZoomChanged; scroll callbacks do nothing.
 */
package app.reader3;

import androidx.viewpager.widget.ViewPager;

import app.cache2.PageCache;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
  public final ReaderFlowActivity activity;
  
  public PageChangeListener(ReaderFlowActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onPageScrollStateChanged(int state) {}
  
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  @Override
  public final void onPageSelected(int position) {
    ReaderFlowActivity readerActivity = this.activity;
    readerActivity.currentPage = position;
    PageCache cache = PageCache.getInstance();
    int currentPage = readerActivity.currentPage;
    // previousPage must copy the old currentPage before it is overwritten, or both would hold the
    // new index.
    cache.previousPage = cache.currentPage;
    cache.currentPage = currentPage;
    readerActivity.pager.onZoomChanged(position);
  }
}
