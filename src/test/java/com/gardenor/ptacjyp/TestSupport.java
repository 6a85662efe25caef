package com.gardenor.ptacjyp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import standin.StandIns;

/** What the tests share: the stand-in servers, and idling the main looper while workers run. */
public class TestSupport {

	/** Starts the stand-in servers (once) and points the app's setting at them. */
	public static void servers() {
		StandIns.start();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
