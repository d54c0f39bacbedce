/*
 * Decides when the reader's pager takes touch events away from its pages. With paging on and a
 * single pointer, ACTION_DOWN records the start point; in annotation mode it also closes the
 * selection and claims the gesture. An ACTION_MOVE of 5 px or more on either axis is claimed, and
 * other cases fall to ViewPager's own rule. With paging off or several pointers, it never
 * intercepts.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NewEpubViewPager extends ViewPager
{
    /**
     * When false, onInterceptTouchEvent returns false for every event, so the pages keep all
     * touches.
     */
    public boolean pagingEnabled = true;
    public float downX;
    public float downY;
    public NewEpubActivity activity;

    public NewEpubViewPager(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event)
    {
        try
        {
            if(pagingEnabled && event.getPointerCount() == 1)
            {
                switch(event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    if(activity != null)
                    {
                        if(activity.isAnnotationMode())
                        {
                            activity.closeSelectionMode();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // don't intercept movements smaller than 5 px
                    if(Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5)
                    {
                        break;
                    }
                    return true;
                }
                return super.onInterceptTouchEvent(event);
            }
        }
        catch(IllegalArgumentException e)
        {
            e.getMessage();
        }
        return false;
    }

    public void setActivity(NewEpubActivity activity)
    {
        this.activity = activity;
    }

    public void setPagerEnable(boolean enable)
    {
        this.pagingEnabled = enable;
    }
}
