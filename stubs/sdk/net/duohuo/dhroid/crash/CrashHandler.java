// Stand-in for dhroid's CrashHandler (dhroid is served by no registry): logs an uncaught exception,
// then hands it on to the handler that was there before.
package net.duohuo.dhroid.crash;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler sInstance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mPrevious;

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public synchronized void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mPrevious = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught in " + thread.getName(), ex);
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
