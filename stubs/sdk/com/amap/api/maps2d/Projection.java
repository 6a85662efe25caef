// Stand-in for AMap's com.amap.api.maps2d.Projection: map points to screen points and back, linear around the
// camera (the camera's centre is the view's centre; 256 pixels span the world at zoom 0).
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;

public class Projection {
	private final LatLng mTarget;
	private final double mPixelsPerDegree;
	private final int mWidth;
	private final int mHeight;

	Projection(LatLng target, float zoom, int width, int height) {
		mTarget = target;
		mPixelsPerDegree = pixelsPerDegree(zoom);
		mWidth = width;
		mHeight = height;
	}

	static double pixelsPerDegree(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng point) {
		int x = (int) Math.round(mWidth / 2.0 + (point.longitude - mTarget.longitude) * mPixelsPerDegree);
		int y = (int) Math.round(mHeight / 2.0 - (point.latitude - mTarget.latitude) * mPixelsPerDegree);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		double lng = mTarget.longitude + (point.x - mWidth / 2.0) / mPixelsPerDegree;
		double lat = mTarget.latitude - (point.y - mHeight / 2.0) / mPixelsPerDegree;
		return new LatLng(lat, lng);
	}
}
