// Stand-in for AMap's com.amap.api.maps2d.model.Polygon: a polygon kept by the map.
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
	private final List<LatLng> mPoints;
	private int mFillColor;
	private int mStrokeColor;
	private float mStrokeWidth;

	public Polygon(PolygonOptions options) {
		mPoints = new ArrayList<LatLng>(options.mPoints);
		mFillColor = options.mFillColor;
		mStrokeColor = options.mStrokeColor;
		mStrokeWidth = options.mStrokeWidth;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public void setStrokeColor(int color) {
		mStrokeColor = color;
	}

	public void setStrokeWidth(float width) {
		mStrokeWidth = width;
	}

	/**
	 * Fixed true here; AMap returns the visibility last set.
	 */
	public boolean isVisible() {
		return true;
	}
}
