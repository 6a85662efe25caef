// Stand-in for AMap's com.amap.api.maps2d.UiSettings: the map's controls (none are drawn here).
package com.amap.api.maps2d;

public class UiSettings {
	private boolean mZoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}
}
