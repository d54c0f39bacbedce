/*
 * Scrolls a BookmarkWebView to its current page by loading a URL that carries a cover or
 * fixed-layout flag and the page offsets. kind chooses which e_2.c results are placed around those
 * values.
 */
package com.ralrelix.newepub;

public final class BookmarkPageRunnable implements Runnable {
  public final int kind;
  public final BookmarkWebView webView;

  public BookmarkPageRunnable(BookmarkWebView webView, int kind) {
    this.kind = kind;
    this.webView = webView;
  }

  @Override
  public final void run() {
    // Both branches compute the same offsets and flag and differ only in the e_2.c arguments; kind
    // 0 takes the first set and any other kind the second.
    switch (this.kind) {
      case 0:
        // Only one axis moves: vertical mode puts pageNumber*pageHeight on y, otherwise
        // pageNumber*pageWidth goes on x; e.g. page 3 with width 400 gives offsetX 1200 and
        // offsetY 0.
        int offsetX = webView.verticalMode ? 0 : webView.pageNumber * webView.pageWidth;
        int offsetY = webView.verticalMode ? webView.pageNumber * webView.pageHeight : 0;
        // && binds tighter than ||, so this is true for the first item of a book with a cover, or
        // for any fixed-layout book regardless of item.
        boolean hasCoverPage = webView.activity.hasCover() && webView.itemIndex == 0
                || webView.activity.isFixedLayout();
        webView.loadUrl(com.bumptech.glide.e_2.c (-62, "") + hasCoverPage + com.bumptech.glide.e_2.c (168, "")
                + offsetX + "" + offsetY + com.bumptech.glide.e_2.c (76, ""));
        return;
      default:
        offsetX = webView.verticalMode ? 0 : webView.pageNumber * webView.pageWidth;
        offsetY = webView.verticalMode ? webView.pageNumber * webView.pageHeight : 0;
        hasCoverPage = webView.activity.hasCover() && webView.itemIndex == 0
                || webView.activity.isFixedLayout();
        webView.loadUrl(com.bumptech.glide.e_2.c(4, "") + hasCoverPage +
                com.bumptech.glide.e_2.c(799, "") + offsetX + "" + offsetY + com.bumptech.glide.e_2.c(2805, ""));
        return;
    }
  }
}
