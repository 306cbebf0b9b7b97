package com.telvalix.shapp.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller whose page-change duration is set with setmDuration instead of the one the pager asks
 * for.
 */
public class ViewPagerScroller extends Scroller {

	/**
	 * Until setmDuration is called this is 0, so page changes end at once.
	 */
	private int mDuration = 0;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public void setmDuration(int time) {
		mDuration = time;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the pager asks for is ignored.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Without this, the four-argument form would use Scroller's default duration.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
