// Stand-in for AMap's com.amap.api.maps2d.overlay.PoiOverlay: puts a marker on the map for each place found.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
	private final AMap mMap;
	private final List<PoiItem> mPois;
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		mMap = map;
		mPois = pois;
	}

	public void addToMap() {
		for (PoiItem poi : mPois) {
			mMarkers.add(mMap.addMarker(new MarkerOptions().position(latLng(poi)).title(poi.getTitle())
					.snippet(poi.getSnippet())));
		}
	}

	public void removeFromMap() {
		for (Marker marker : mMarkers) {
			marker.destroy();
		}
		mMarkers.clear();
	}

	public void zoomToSpan() {
		if (mPois.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (PoiItem poi : mPois) {
			builder.include(latLng(poi));
		}
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
	}

	private static LatLng latLng(PoiItem poi) {
		return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
	}
}
