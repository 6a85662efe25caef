// Stand-in for AMap's com.amap.api.maps2d.model.CircleOptions: what a circle on the map is made from.
package com.amap.api.maps2d.model;

public class CircleOptions {
	LatLng mCenter;
	double mRadius;
	int mStrokeColor;
	int mFillColor;
	float mStrokeWidth;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}
}
