/*
 * A ViewPager whose paging can be switched off: while the pageable flag is false, both touch hooks
 * return false without calling the pager's own handling, so a drag neither starts nor continues a
 * page change and the pager does not consume the touch.
 */
package com.telvalix.shapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	/**
	 * Starts true, so the pager acts as a plain ViewPager until setPageable(false) is called.
	 */
	private boolean mPageable = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public void setPageable(boolean pageable) {
		mPageable = pageable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Intercepting touch event
		if (!mPageable) {
			return false;
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// And touch event
		if (!mPageable) {
			return false;
		}
		
		return super.onTouchEvent(ev);
	}
}
