// Stand-in for AMap's com.amap.api.services.poisearch.PoiResult: the places found for a query.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query mQuery;
	private final List<PoiItem> mPois;

	public PoiResult(PoiSearch.Query query, List<PoiItem> pois) {
		mQuery = query;
		mPois = pois;
	}

	/** the query object the search was made with */
	public PoiSearch.Query getQuery() {
		return mQuery;
	}

	public List<PoiItem> getPois() {
		return mPois;
	}

	public List<SuggestionCity> getSearchSuggestionCitys() {
		return new ArrayList<SuggestionCity>();
	}
}
