// Stand-in for AMap's com.amap.api.services.core.PoiItem: a place found by a search; its text is its name.
package com.amap.api.services.core;

public class PoiItem {
	private final String mId;
	private final LatLonPoint mPoint;
	private final String mTitle;
	private final String mSnippet;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		mId = id;
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	@Override
	public String toString() {
		return mTitle;
	}
}
