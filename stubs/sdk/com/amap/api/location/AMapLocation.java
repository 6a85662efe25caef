// Stand-in for AMap's com.amap.api.location.AMapLocation: a fix of the device with the nearest known address
// of the stand-in's data file (extras "citycode" and "desc" too).
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.services.core.MapData;

import org.json.JSONObject;

public class AMapLocation extends Location {
	/**
	 * The error code is always 0 here, unlike AMap, whose failed fixes carry a code.
	 */
	private final AMapLocException mException = new AMapLocException(0);
	private final String mProvince;
	private final String mCity;
	private final String mDistrict;
	private final String mAdCode;
	private final String mAddress;

	public AMapLocation(Location location) {
		super(location);
		// The address comes from the nearest entry in local data, not from AMap's service.
		JSONObject a = MapData.nearestAddress(location.getLatitude(), location.getLongitude());
		mProvince = a.optString("province");
		mCity = a.optString("city");
		mDistrict = a.optString("district");
		mAdCode = a.optString("adcode");
		mAddress = a.optString("address");
		Bundle extras = new Bundle();
		extras.putString("citycode", a.optString("citycode"));
		extras.putString("desc", mAddress);
		setExtras(extras);
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getAdCode() {
		return mAdCode;
	}

	public String getAddress() {
		return mAddress;
	}
}
