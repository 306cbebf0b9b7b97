// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre or zoom, applied to the map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final LatLng target;
	private final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.getTarget(),
				zoom != null ? zoom : status.getZoom());
	}
}
