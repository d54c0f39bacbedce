/*
 * Runs one viewport or scroll step on a page's web view, chosen by mode. Modes 0 and 1 switch
 * overview and wide-viewport loading off or on. Mode 2 sets the initial scale and layout size,
 * modes 3 and 4 scroll to an edge, and any other mode loads a fixed sequence of three URLs.
 */
package app.reader4;

import android.view.ViewGroup;

import com.bumptech.glide.e_2;
import com.ralrelix.epub.flow.ObservableWebView;

import java.math.BigDecimal;

public final class ViewportTask implements Runnable {
    public final int mode;
    public final ObservableWebView target;

    public ViewportTask(ObservableWebView parent, int mode) {
        this.mode = mode;
        this.target = parent;
    }

    @Override
    public void run() {
        // The default branch is written first but still handles only modes outside 0 to 4, and its
        // break prevents fall-through into case 1.
        switch (mode) {
            case 0: {
                this.target.getSettings().setLoadWithOverviewMode(false);
                this.target.getSettings().setUseWideViewPort(false);
                this.target.setInitialScale(0);
                break;
            }

            default: {
                this.target.loadUrl(e_2.c(4, ""));
                // The middle URL depends on whether this is the first page of a book whose OPF has
                // a creator.
                if (this.target.firstPage
                        && this.target.index == 0) {
                    this.target.loadUrl(e_2.c(-29, ""));
                } else {
                    this.target.loadUrl(e_2.c(141, ""));
                }

                this.target.loadUrl(e_2.c(-42, ""));
                break;
            }

            case 1: {
                this.target.getSettings().setLoadWithOverviewMode(true);
                this.target.getSettings().setUseWideViewPort(true);
                break;
            }

            case 2: {
                // Initial scale is a percentage, so a scaleFactor of 1.5 gives 150.
                this.target.setInitialScale((int) (this.target.scaleFactor * 100.0));
                ViewGroup.LayoutParams layoutParams = this.target.getLayoutParams();
                layoutParams.width = this.target.viewSize;
                BigDecimal d = new BigDecimal(this.target.pageWidth * this.target.scaleFactor);
                // Height is the scaled page width rounded half up, so pageWidth 601 at scaleFactor
                // 0.5 gives 300.5 and then 301.
                layoutParams.height = (int) d.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                this.target.setLayoutParams(layoutParams);
                break;
            }

            case 3: {
                // A page before the current one scrolls to its left edge; any other page scrolls
                // to its right end.
                this.target.scrollTo(this.target.index
                                < this.target.host.currentPosition
                                ? 0 : this.target.scrollRange - this.target.getWidth()
                        , 0
                );

                break;
            }

            case 4: {
                // Scrolls to the bottom of the vertical scroll range.
                this.target.scrollTo(0, this.target.scrollRange - this.target.getHeight());
                break;
            }
        }
    }
}
