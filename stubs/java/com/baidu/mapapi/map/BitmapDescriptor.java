// Stand-in for the Baidu map SDK's BitmapDescriptor: an image for the map, kept as the drawable id or the View it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {

	private final int resourceId;
	private View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public int getResourceId() {
		return resourceId;
	}

	public View getView() {
		return view;
	}

	public void recycle() {
		// Only the View is dropped here; Baidu's recycle frees the bitmap.
		view = null;
	}
}
