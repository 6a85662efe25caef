// Stand-in for Umeng update's com.umeng.update.UmengUpdateAgent: a check answers, on the main thread, that there
// is no update (UpdateStatus.No).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(UpdateStatus.No, null);
			}
		});
	}

	/** only called for UpdateStatus.Yes, which this stand-in never answers */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
