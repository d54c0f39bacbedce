package com.ralrelix.assetreader.pageFlow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.reader3.BoxClickListener;

import com.ralrelix.domain.Asset;

/**
 * The flow reader's pager, swiped up and down: touches are handed to ViewPager with x and y
 * swapped. A zoomed page limits the swipe to the direction (swipeDirection) that leaves it at its
 * edge; canScroll false stops swiping.
 */
public class NewVerticalViewPager extends ViewPager {
    public Asset asset;
    public BoxClickListener swipeDirection = BoxClickListener.ALL;
    public boolean canScroll = true;
    private float downY;

    public NewVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeDirection(BoxClickListener direction) {
        swipeDirection = direction;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void moveToPage(int page) {
        setCurrentItem(page, false);
    }

    /** The shown page changed: zoom state starts over on it. */
    public void onZoomChanged(int position) {
        swipeDirection = BoxClickListener.ALL;
    }

    private boolean allowed(MotionEvent event) {
        if (!canScroll || swipeDirection == BoxClickListener.NONE) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return true;
        }
        float dy = event.getY() - downY;
        // TOP: the page is at its bottom edge, so only an upward swipe (next page) is passed on.
        return swipeDirection == BoxClickListener.ALL
                || (swipeDirection == BoxClickListener.TOP && dy < 0)
                || (swipeDirection == BoxClickListener.DOWN && dy > 0);
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!allowed(event)) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return allowed(event) && super.onTouchEvent(swapXY(event));
    }
}
