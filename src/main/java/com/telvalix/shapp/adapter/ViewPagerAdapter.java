package com.telvalix.shapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a list of views that the caller keeps and may change later; after a change the
 * caller calls notifyDataSetChanged, and every page is rebuilt.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is added each time, so it must have no other parent and appear
		// only once in the list.
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaching the view here is what lets it be added again when the page comes back.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are not tracked by position, so a removed view is dropped.
		return POSITION_NONE;
	}
}
