// Stand-in for the Baidu map SDK's LatLng: a point given latitude first.
package com.baidu.mapapi.model;

public final class LatLng {

	private final double latitude;
	private final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
