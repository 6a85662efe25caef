// Stand-in for AMap's com.amap.api.maps2d.model.PolylineOptions: what a line on the map is made from.
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> mPoints = new ArrayList<LatLng>();
	int mColor;
	float mWidth;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) {
			mPoints.add(p);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}
}
