// Stand-in for the Baidu map SDK's MapView: a plain ViewGroup for layouts that holds one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	// nothing renders, so the lifecycle calls have nothing to pause, resume or free
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}
}
