// Stand-in for AMap's com.amap.api.maps2d.CameraUpdate: a change of where the map looks.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdate {
	final LatLng mTarget;
	/** NaN: keep the zoom level */
	final float mZoom;
	final float mZoomBy;
	final LatLngBounds mBounds;
	final int mPadding;

	CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
		mTarget = target;
		mZoom = zoom;
		mZoomBy = zoomBy;
		mBounds = bounds;
		mPadding = padding;
	}
}
