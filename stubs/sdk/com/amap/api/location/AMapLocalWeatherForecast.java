// Stand-in for AMap's com.amap.api.location.AMapLocalWeatherForecast: a forecast (nobody asks for one here).
package com.amap.api.location;

public class AMapLocalWeatherForecast {
}
