// Stand-in for AMap's com.amap.api.location.AMapLocationListener: hears the device's fixes as AMapLocations.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
