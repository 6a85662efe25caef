// Stand-in for AMap's com.amap.api.maps2d.model.Polyline: a line kept by the map.
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final List<LatLng> mPoints;

	public Polyline(PolylineOptions options) {
		mPoints = new ArrayList<LatLng>(options.mPoints);
	}
}
