/*
 * Sets up the shared state for the position and track tests. loggedIn stores a bound account in
 * AccountPerference and feeds a GPS fix through Robolectric's shadow LocationManager. titled looks
 * up a map marker by its title. Each test class calls loggedIn in its setUp, so the account and
 * the fix are in place before any screen is built.
 */
package com.gardenor.ptacjyp.module.map.location;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.perference.AccountPerference;

import org.robolectric.RuntimeEnvironment;

/** The position and track tests' parent: 13800138001 logged in, child 李明 with card 7001, the phone's own fix set. */
class CardFixture {
	static final String USERKEY = "3f9a1c7e5b2d4860a1c3e5f7092b4d6e";
	static final String TERMINALID = "7001";
	static final String STUDENT_PHONE = "13700137001";
	static final double PARENT_LAT = 23.1350, PARENT_LNG = 113.3400;

	static void loggedIn() {
		MyApplication.getInstance().mAccount = "13800138001";
		AccountPerference prefs = new AccountPerference();
		prefs.account = "13800138001";
		// The fields below are assigned after load, so they replace whatever load read, and commit
		// then stores them.
		prefs.load();
		prefs.isLoginSuccess = true;
		prefs.username = "13800138001";
		prefs.image = "/upload/head/13800138001.png";
		prefs.userkey = USERKEY;
		prefs.userid = "5001";
		prefs.terminalid = TERMINALID;
		prefs.stuName = "李明";
		prefs.stuPhone = STUDENT_PHONE;
		prefs.isBinding = "1";
		prefs.commit();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(PARENT_LAT);
		fix.setLongitude(PARENT_LNG);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE);
		// The fix goes through the shadow, so the phone's own position is exactly PARENT_LAT,
		// PARENT_LNG with no real provider involved.
		shadowOf(manager).simulateLocation(fix);
	}

	/** The marker with this title on the map, or null. */
	static Marker titled(AMap map, String title) {
		// Only markers returned by getMapScreenMarkers are searched. The first one whose title
		// matches wins. The title argument must not be null, because equals is called on it.
		for (Marker m : map.getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}
}
