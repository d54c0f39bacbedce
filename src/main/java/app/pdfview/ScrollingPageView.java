package app.pdfview;

import android.content.Context;
import android.view.View;
import android.widget.Scroller;

/**
 * A page view that scrolls with a Scroller; its message handler (app.reader.MediaHandler kind 2)
 * checks whether the scroll has finished.
 */
public class ScrollingPageView extends View {
    public Scroller scroller;

    public ScrollingPageView(Context context) {
        super(context);
        this.scroller = new Scroller(context);
    }
}
