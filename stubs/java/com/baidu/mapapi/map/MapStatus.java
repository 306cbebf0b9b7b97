// Stand-in for the Baidu map SDK's MapStatus: the map's centre and zoom as last set.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	private final LatLng target;
	private final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public LatLng getTarget() {
		return target;
	}

	public float getZoom() {
		return zoom;
	}
}
