package com.gardenor.location.utils;

import android.util.Log;

/**
 * Log of the location module's network calls.
 */
public class GardenorLog {

	private static final String TAG = "GardenorLocation";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
