// Stand-in for AMap's com.amap.api.maps2d.model.MarkerOptions: what a marker is made from.
package com.amap.api.maps2d.model;

public class MarkerOptions {
	LatLng mPosition;
	String mTitle;
	String mSnippet;
	BitmapDescriptor mIcon;
	boolean mDraggable;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	/**
	 * Never read here, so no marker is draggable, unlike AMap.
	 */
	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}
}
