/*
 * A ScrollView whose scrolling can be switched off. While it is disabled, both touch handlers
 * return false without calling the ScrollView logic.
 */
package tw.com.jaltetix.r00.storeassetract;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MenuScrollView extends ScrollView {

    public boolean scrollingEnabled = true;

    public MenuScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setEnableScrolling(boolean enable) {
        scrollingEnabled = enable;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the events with the child views instead of starting a scroll.
        return scrollingEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled ? super.onTouchEvent(ev) : false;
    }
}
