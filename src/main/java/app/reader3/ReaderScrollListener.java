/*
 * Routes list scroll events by mode. In mode 0 the owner is a ReaderListAdapter, and every
 * scroll-state change asks it to prefetch the visible pages, passing whether the list is now idle.
 * In any other mode, state changes do nothing and onScroll only casts the owner to PDFPageGridView
 * and reads PDFPageGridView.a.
 */
package app.reader3;

import android.widget.AbsListView;

import com.radaee.util.PDFPageGridView;

public final class ReaderScrollListener implements AbsListView.OnScrollListener {
  public final Object owner;
  
  public final int mode;
  
  public ReaderScrollListener(Object owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }
  
  private final void onListScrollUnused(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
  
  private final void onListScrollIdleUnused(AbsListView view, int scrollState) {}
  
  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    switch (this.mode) {
      case 0:
        break;
      default: {
        int gridMode = PDFPageGridView.a;
        ((PDFPageGridView)this.owner).getClass();
        break;
      }
    } 
  }
  
  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState) {
    switch (this.mode) {
      case 0: {
        // SCROLL_STATE_IDLE is 0; any other state makes prefetchPages return at once.
        boolean idle = scrollState == 0;
        ((ReaderListAdapter)this.owner).prefetchPages(-1, idle);
        return;
      }
      default:
        return;
    } 
  }
}
