/*
 * Runnable that performs one of six UI updates, chosen by kind, with target cast to whatever type
 * that update expects. The updates are: ending annotation suppression, revealing a loaded page
 * view, finishing a page view's layout, advancing a spine-by-spine search, injecting a search
 * query script, and applying an animation frame to a 2D scroll view. WebLoadTask posts kind 0
 * after 500 ms, and kind 2 posts kind 1 wrapping itself. Kind 1 therefore reaches the page view
 * through two target hops.
 */
package com.ralrelix.newepub;

import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.e_2;

import java.util.Locale;

public final class ViewUpdateTask implements Runnable {
    // Selects which of the UI updates below this task performs
    public final int kind;
    /**
     * Holds no fixed type. Each kind casts it, so pairing a kind with the wrong target fails with
     * ClassCastException at run time.
     */
    public final Object target;

    public ViewUpdateTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((WebLoadTask) this.target).webView.annotationSuppressed = false;
                return;

            // Here target is the kind-2 task, whose target is a SearchResultCallback holding the
            // NewEpubView. The web view is shown (0 = VISIBLE) and the spinner hidden (8 = GONE).
            case 1:
                ((NewEpubView) ((SearchResultCallback) ((ViewUpdateTask) this.target).target).target).webView.setVisibility(0);
                ((NewEpubView) ((SearchResultCallback) ((ViewUpdateTask) this.target).target).target).progressBar.setVisibility(8);
                return;

            case 2:
                SearchResultCallback callback = (SearchResultCallback) this.target;

                // The page number text is set only once the pagination result has one entry per
                // spine item, meaning every spine item has been paginated.
                if (((NewEpubView) callback.target).pageObject != null && ((NewEpubView) callback.target).activity.getPagenationResult().size() == ((NewEpubView) callback.target).activity.getAsset().getOpf().spineItems.size()) {
                    NewEpubView view = ((NewEpubView) callback.target);
                    view.pageNumberView.setText(view.activity.getPageNo(view.pageObject.itemIndex, view.pageObject.pageNumber));
                }
                if (((NewEpubView) callback.target).activity.isFixedLayout()) {
                    NewEpubView view2 = ((NewEpubView) callback.target);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view2.getLayoutParams();
                    // Rule 13 is RelativeLayout.CENTER_IN_PARENT. With the container sized to the
                    // web view, a fixed-layout page is centred.
                    params.addRule(13);
                    params.width = view2.webView.getLayoutParams().width;
                    params.height = view2.webView.getLayoutParams().height;
                    view2.setLayoutParams(params);
                }
                // The search hit position is sent only when this page shows the spine item that
                // holds the searched word and a hit path exists.
                if ((((NewEpubView) callback.target).pageObject != null && ((NewEpubView) callback.target).pageObject.itemIndex == ((NewEpubView) callback.target).activity.getSearchWordNode()) && ((NewEpubView) callback.target).activity.getSearchWordIndexPath() != null) {
                    ((NewEpubView) callback.target).sendSearchWordIndex();
                }
                NewEpubView view3 = ((NewEpubView) callback.target);
                // The reveal is delayed 200 ms after a page change and runs immediately when the
                // page is unchanged.
                view3.primaryHandler.postDelayed(new ViewUpdateTask(this, 1), view3.pageUnchanged ? 0 : 200);
                return;

            case 3:
                NewSearchDrawerLayout layout = (NewSearchDrawerLayout) this.target;
                // searchFlags serves as the current spine index. Below the last index, it advances
                // and searches the next item, refreshing page numbers when the index ends in 1 (1,
                // 11, 21...). At the last index, the spinner is hidden and page numbers are
                // applied a final time.
                if (layout.searchFlags < layout.asset.getOpf().spineItems.size() - 1) {
                    if (layout.searchFlags % 10 == 1) {
                        NewSearchDrawerLayout.applyPageNumbers(layout);
                    }
                    layout.searchFlags++;
                    layout.startSearch();
                    return;
                } else {
                    layout.progressBar.setVisibility(8);
                    NewSearchDrawerLayout.applyPageNumbers(layout);
                    return;
                }

            case 4:
                String str = e_2.c(40, "");
                NewSearchWebView view4 = (NewSearchWebView) this.target;
                // The query is escaped before being spliced between the fixed script fragments.
                view4.loadUrl(str + escapeScriptText(view4.searchQuery) + e_2.c(5, ""));
                return;

            default:
                // Samples the pending animation at the current animation clock, copies its matrix
                // into imageMatrix and clears pendingAnimation so that frame is applied once.
                TwoDScrollView view5 = (TwoDScrollView) this.target;
                view5.pendingAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), view5.transformation);
                view5.imageMatrix.set(view5.transformation.getMatrix());
                view5.pendingAnimation = null;
                return;
        }

    }

    private static String escapeScriptText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
