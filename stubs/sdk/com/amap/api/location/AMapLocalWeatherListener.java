// Stand-in for AMap's com.amap.api.location.AMapLocalWeatherListener: hears the answer of a weather request.
package com.amap.api.location;

public interface AMapLocalWeatherListener {
	void onWeatherLiveSearched(AMapLocalWeatherLive live);

	void onWeatherForecaseSearched(AMapLocalWeatherForecast forecast);
}
