// Part of the AMap stand-in (not an AMap class): reads the small data file that answers weather, geocoding and
// place searches, stubs/sdk-resources/com/amap/api/map-data.json, from the class path.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MapData {
	private static JSONObject sData;

	private static synchronized JSONObject data() {
		if (sData == null) {
			try {
				InputStream in = MapData.class.getResourceAsStream("/com/amap/api/map-data.json");
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					sData = new JSONObject(out.toString("UTF-8"));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("map-data.json", e);
			} catch (JSONException e) {
				throw new IllegalStateException("map-data.json", e);
			}
		}
		return sData;
	}

	/** the first city's live weather: city, weather, temperature */
	public static JSONObject weather() {
		return data().optJSONArray("weather").optJSONObject(0);
	}

	/** the known address nearest to the point: lat, lng, province, city, district, adcode, citycode, address */
	public static JSONObject nearestAddress(double lat, double lng) {
		JSONArray all = data().optJSONArray("addresses");
		JSONObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			double dLat = a.optDouble("lat") - lat, dLng = a.optDouble("lng") - lng;
			double distance = dLat * dLat + dLng * dLng;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = a;
			}
		}
		return best;
	}

	/** the places whose name holds the keyword: name, address, lat, lng */
	public static List<JSONObject> places(String keyword) {
		JSONArray all = data().optJSONArray("places");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.optJSONObject(i);
			if (keyword != null && keyword.length() > 0 && p.optString("name").contains(keyword)) {
				found.add(p);
			}
		}
		return found;
	}
}
