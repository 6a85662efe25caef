/*
 * Handler that adds one public isDestroy flag, which its users set and check.
 */
package com.gardenor.location.push;

import android.os.Handler;

public class MyHandler extends Handler {
	public boolean isDestroy;
}
