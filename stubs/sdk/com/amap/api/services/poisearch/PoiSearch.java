// Stand-in for AMap's com.amap.api.services.poisearch.PoiSearch: finds the places of the stand-in's data file
// whose name holds the keyword, posted to the main thread after the call returns.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.MapData;
import com.amap.api.services.core.PoiItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String mQueryString;
		private final String mCategory;
		private final String mCity;
		private int mPageNum;

		/**
		 * The category and city are only stored and never read, so they do not narrow the results
		 * here, unlike AMap, whose search limits places by both.
		 */
		public Query(String queryString, String category, String city) {
			mQueryString = queryString;
			mCategory = category;
			mCity = city;
		}

		public String getQueryString() {
			return mQueryString;
		}

		/** kept only: every page answers all the places found */
		public void setPageNum(int pageNum) {
			mPageNum = pageNum;
		}
	}

	private final Query mQuery;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void searchPOIAsyn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				List<PoiItem> pois = new ArrayList<PoiItem>();
				int i = 0;
				for (JSONObject p : MapData.places(mQuery.getQueryString())) {
					pois.add(new PoiItem("poi" + (++i), new LatLonPoint(p.optDouble("lat"), p.optDouble("lng")),
							p.optString("name"), p.optString("address")));
				}
				mListener.onPoiSearched(new PoiResult(mQuery, pois), 0);
			}
		});
	}
}
