// Stand-in for AMap's com.amap.api.location.AMapLocalWeatherLive: a city's live weather.
package com.amap.api.location;

public class AMapLocalWeatherLive {
	/**
	 * The error code is always 0 in this stub, whereas AMap reports failed weather requests here.
	 */
	private final AMapLocException mException = new AMapLocException(0);
	private final String mCity;
	private final String mWeather;
	private final String mTemperature;

	public AMapLocalWeatherLive(String city, String weather, String temperature) {
		mCity = city;
		mWeather = weather;
		mTemperature = temperature;
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public String getCity() {
		return mCity;
	}

	public String getWeather() {
		return mWeather;
	}

	public String getTemperature() {
		return mTemperature;
	}
}
