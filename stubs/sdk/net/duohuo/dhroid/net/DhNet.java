// Stand-in for dhroid's net.DhNet: an HTTP request on a worker thread whose answer reaches a
// NetTask (doInBackground on the worker, then doInUI or onErray on the main thread).
package net.duohuo.dhroid.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.duohuo.dhroid.net.cache.CacheManager;
import net.duohuo.dhroid.net.cache.CachePolicy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DhNet {

	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DhNet");
			t.setDaemon(true);
			return t;
		}
	});

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private String mUrl;
	private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();
	private CachePolicy mPolicy = CachePolicy.POLICY_NOCACHE;
	private String mProgressMsg = "加载中...";
	private volatile boolean mCanceled;
	private volatile HttpURLConnection mConnection;

	public DhNet(String url) {
		this.mUrl = url;
	}

	public DhNet addParam(String key, Object value) {
		mParams.put(key, value);
		return this;
	}

	public void useCache(CachePolicy policy) {
		mPolicy = policy;
	}

	public void setProgressMsg(String msg) {
		mProgressMsg = msg;
	}

	public void doGet(NetTask task) {
		start("GET", null, null, task, false);
	}

	public void doPost(NetTask task) {
		start("POST", null, null, task, false);
	}

	public void doPostInDialog(NetTask task) {
		start("POST", null, null, task, true);
	}

	/** A multipart POST: the params as text parts and the file under fileParam. */
	public void upload(String fileParam, File file, NetTask task) {
		start("POST", fileParam, file, task, false);
	}

	public void cancel(boolean interrupt) {
		mCanceled = true;
		HttpURLConnection c = mConnection;
		if (interrupt && c != null) {
			c.disconnect();
		}
	}

	private String query() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private void start(final String method, final String fileParam, final File file,
			final NetTask task, boolean inDialog) {
		final ProgressDialog dialog = inDialog && task.mContext instanceof Activity
				? ProgressDialog.show(task.mContext, null, mProgressMsg) : null;
		final String key = method + " " + mUrl + "?" + query();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				if (mPolicy == CachePolicy.POLICY_BEFORE_AND_AFTER_NET) {
					String cached = CacheManager.get(key);
					if (cached != null) {
						deliver(task, new Response(cached, true), null);
					}
				}
				String body = null;
				try {
					body = request(method, fileParam, file);
				} catch (IOException e) {
					body = null;
				}
				if (mCanceled) {
					dismiss(dialog);
					return;
				}
				if (body != null) {
					if (mPolicy != CachePolicy.POLICY_NOCACHE) {
						CacheManager.put(key, body);
					}
					deliver(task, new Response(body, false), dialog);
					return;
				}
				String cached = mPolicy == CachePolicy.POLICY_ON_NET_ERROR ? CacheManager.get(key) : null;
				if (cached != null) {
					deliver(task, new Response(cached, true), dialog);
					return;
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						dismiss(dialog);
						task.onErray(new Response(null, false));
					}
				});
			}
		});
	}

	private void deliver(final NetTask task, final Response response, final ProgressDialog dialog) {
		task.mTransfer = null;
		task.doInBackground(response);
		final Integer transfer = task.mTransfer != null ? task.mTransfer : NetTask.TRANSFER_DOUI;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				dismiss(dialog);
				if (!mCanceled) {
					task.doInUI(response, transfer);
				}
			}
		});
	}

	private static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private String request(String method, String fileParam, File file) throws IOException {
		String query = query();
		String url = mUrl;
		if ("GET".equals(method) && query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&")) + query;
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		mConnection = c;
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		c.setRequestMethod(method);
		try {
			if (file != null) {
				String boundary = "----DhNet" + System.nanoTime();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = c.getOutputStream();
				for (Map.Entry<String, Object> e : mParams.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileParam
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			} else if ("POST".equals(method)) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = c.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			if (c.getResponseCode() / 100 != 2) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			return body.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
