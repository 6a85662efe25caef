// Stand-in for AMap's com.amap.api.maps2d.model.Circle: a circle kept by the map.
package com.amap.api.maps2d.model;

public class Circle {
	private final LatLng mCenter;
	private final double mRadius;

	public Circle(CircleOptions options) {
		mCenter = options.mCenter;
		mRadius = options.mRadius;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public double getRadius() {
		return mRadius;
	}
}
