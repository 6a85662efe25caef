// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler: a running request of HttpUtils; it passes the
// results to the callback on the main thread and can be cancelled.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpHandler<T> {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final RequestCallBack<T> mCallBack;
	/** set once the request has ended: success, failure or cancel; later reports are dropped */
	private final AtomicBoolean mDone = new AtomicBoolean();
	private volatile boolean mCancelled;
	private volatile HttpURLConnection mConnection;

	public HttpHandler(RequestCallBack<T> callBack) {
		mCallBack = callBack;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	public void setConnection(HttpURLConnection connection) {
		mConnection = connection;
	}

	/** stops the request; the callback hears onCancelled unless it has already ended */
	public void cancel() {
		if (mDone.compareAndSet(false, true)) {
			mCancelled = true;
			final HttpURLConnection c = mConnection;
			if (c != null) {
				// off the caller's thread: disconnect waits for a read in progress on the worker
				new Thread("xutils-cancel") {
					@Override
					public void run() {
						c.disconnect();
					}
				}.start();
			}
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					mCallBack.onCancelled();
				}
			});
		}
	}

	public void start() {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onStart();
			}
		});
	}

	public void loading(final long total, final long current, final boolean isUploading) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!mCancelled) {
					mCallBack.onLoading(total, current, isUploading);
				}
			}
		});
	}

	public void success(final ResponseInfo<T> info) {
		if (mDone.compareAndSet(false, true)) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					mCallBack.onSuccess(info);
				}
			});
		}
	}

	public void failure(final HttpException error, final String msg) {
		if (mDone.compareAndSet(false, true)) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					mCallBack.onFailure(error, msg);
				}
			});
		}
	}
}
