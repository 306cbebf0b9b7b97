// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the "my location" point is shown (mode).
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private final LocationMode locationMode;

	public MyLocationConfiguration(LocationMode locationMode,
			boolean enableDirection, BitmapDescriptor customMarker) {
		// enableDirection and customMarker are ignored here; Baidu's map draws the point with
		// them.
		this.locationMode = locationMode;
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}
}
