/*
 * A ViewPager that never intercepts or handles touches itself, so swipes never turn its pages.
 */
package com.ralrelix.epub.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Returning false also ignores any event that no child consumed.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

}
