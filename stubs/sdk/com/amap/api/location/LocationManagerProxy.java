// Stand-in for AMap's com.amap.api.location.LocationManagerProxy: location requests go on to the device's
// android.location.LocationManager (a fix set there comes back as an AMapLocation; no fix, no answer); the live
// weather comes from the stand-in's data file, posted to the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.MapData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	public static final int WEATHER_TYPE_LIVE = 1;
	public static final int WEATHER_TYPE_FORECAST = 2;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager mManager;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final List<LocationListener> mRelays = new ArrayList<LocationListener>();

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** minTime below 0 asks for one fix only; the provider name is not used: the device's GPS and network fixes both count */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final boolean once = minTime < 0;
		final LocationListener relay = new LocationListener() {
			private boolean mDone;

			@Override
			public void onLocationChanged(Location location) {
				if (mDone) {
					return;
				}
				if (once) {
					mDone = true;
					mManager.removeUpdates(this);
				}
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		mRelays.add(relay);
		Location last = null;
		for (String name : PROVIDERS) {
			try {
				if (!mManager.getAllProviders().contains(name)) {
					continue;
				}
				mManager.requestLocationUpdates(name, Math.max(0, minTime), minDistance, relay, Looper.getMainLooper());
				Location known = mManager.getLastKnownLocation(name);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (SecurityException e) {
				// no permission: no fix
			}
		}
		if (last != null) {
			final Location fix = last;
			mMain.post(new Runnable() {
				@Override
				public void run() {
					relay.onLocationChanged(fix);
				}
			});
		}
	}

	public void requestWeatherUpdates(final int type, final AMapLocalWeatherListener listener) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (type == WEATHER_TYPE_LIVE) {
					JSONObject w = MapData.weather();
					listener.onWeatherLiveSearched(new AMapLocalWeatherLive(w.optString("city"), w.optString("weather"),
							w.optString("temperature")));
				} else {
					listener.onWeatherForecaseSearched(new AMapLocalWeatherForecast());
				}
			}
		});
	}

	/** Stops this proxy's location requests and drops its answers not yet delivered. */
	public void destroy() {
		mMain.removeCallbacksAndMessages(null);
		for (LocationListener relay : mRelays) {
			mManager.removeUpdates(relay);
		}
		mRelays.clear();
	}
}
