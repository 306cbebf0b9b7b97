// Stand-in for the Baidu map SDK's MyLocationData: the "my location" point shown on the map.
package com.baidu.mapapi.map;

public final class MyLocationData {

	public static class Builder {

		private float accuracy;
		private float direction;
		private double latitude;
		private double longitude;

		public Builder() {
		}

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}

	private final float accuracy;
	private final float direction;
	private final double latitude;
	private final double longitude;

	private MyLocationData(Builder builder) {
		accuracy = builder.accuracy;
		direction = builder.direction;
		latitude = builder.latitude;
		longitude = builder.longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public float getDirection() {
		return direction;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
