// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch: answers a point with the nearest address of
// the stand-in's data file, posted to the main thread after the call returns (callers set the listener after calling).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.MapData;

import org.json.JSONObject;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				JSONObject address = MapData.nearestAddress(query.getPoint().getLatitude(), query.getPoint().getLongitude());
				mListener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(address.optString("address"))), 0);
			}
		});
	}
}
