// Stand-in for AMap's com.amap.api.maps2d.model.LatLngBounds: the smallest box holding some points.
package com.amap.api.maps2d.model;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {
		private double mSouth = Double.MAX_VALUE, mWest = Double.MAX_VALUE;
		private double mNorth = -Double.MAX_VALUE, mEast = -Double.MAX_VALUE;

		public Builder include(LatLng point) {
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			mWest = Math.min(mWest, point.longitude);
			mEast = Math.max(mEast, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
