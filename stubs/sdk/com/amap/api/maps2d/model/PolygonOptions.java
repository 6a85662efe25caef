// Stand-in for AMap's com.amap.api.maps2d.model.PolygonOptions: what a polygon on the map is made from.
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
	final List<LatLng> mPoints = new ArrayList<LatLng>();
	int mFillColor;
	int mStrokeColor;
	float mStrokeWidth;

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) {
			mPoints.add(p);
		}
		return this;
	}

	public PolygonOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}
}
