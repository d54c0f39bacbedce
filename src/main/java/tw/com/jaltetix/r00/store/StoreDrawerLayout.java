package tw.com.jaltetix.r00.store;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The store's drawer. A touch that starts on the horizontal scroller named by setHorizontalId
 * (the library type tabs) stays with that scroller and does not move the drawer.
 */
public class StoreDrawerLayout extends DrawerLayout {

    private int horizontalId = View.NO_ID;

    public StoreDrawerLayout(Context context) {
        super(context);
    }

    public StoreDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalId(int id) {
        this.horizontalId = id;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View horizontal = horizontalId == View.NO_ID ? null : getRootView().findViewById(horizontalId);
        if (horizontal != null && horizontal.isShown()) {
            Rect bounds = new Rect();
            horizontal.getGlobalVisibleRect(bounds);
            if (bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
