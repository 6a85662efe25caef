// Stand-in for AMap's com.amap.api.maps2d.model.Marker: a point on the map with a title, a snippet and an
// info window (shown by the map view).
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public class Marker {
	private static int sCount;
	private final AMap mMap;
	private final String mId;
	private LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;

	public Marker(AMap map, MarkerOptions options) {
		mMap = map;
		mId = "Marker" + (++sCount);
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mIcon = options.mIcon;
	}

	/** the same String instance each time */
	public String getId() {
		return mId;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
		mMap.invalidate();
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void hideInfoWindow() {
		mMap.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return mMap.isInfoWindowShown(this);
	}

	public void destroy() {
		mMap.removeMarker(this);
	}
}
