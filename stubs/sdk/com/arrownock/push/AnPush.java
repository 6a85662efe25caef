package com.arrownock.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.arrownock.exception.ArrownockException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Arrownock push client (com.arrownock.push.AnPush), written from the app's calls.
 * One per process. register opens this device's link to the stand-in IM service (standin.ImServer,
 * host ptacjyp.host, port ptacjyp.im.port; frames of a 4-byte big-endian length and UTF-8 JSON),
 * subscribes the channels and answers the device's push id (anid); enable lets pushes through;
 * unregister drops the channels and closes the link. A push that arrives is broadcast to the app's
 * package with the action {@link #ACTION_PUSH} and the JSON payload in {@link #EXTRA_PAYLOAD}, where
 * the app's PushBroadcastReceiver subclass takes it. Callbacks arrive on the main looper.
 */
public class AnPush {

	/** Action of the broadcast that carries a push to the app's PushBroadcastReceiver. */
	public static final String ACTION_PUSH = "com.arrownock.push.action.PUSH";
	public static final String EXTRA_PAYLOAD = "payload";
	public static final String EXTRA_NOTIFICATION_ID = "notificationId";

	private static AnPush sInstance;

	/** Stays the same for the life of the process, so the service answers the same anid. */
	private final String mDeviceId = UUID.randomUUID().toString();
	private Context mContext;
	private String mAppKey;
	private AnPushCallbackAdapter mCallback;
	private Socket mSocket;
	private DataOutputStream mOut;
	private int mNotificationId;

	public static synchronized AnPush getInstance(Context context) throws ArrownockException {
		if (sInstance == null) {
			sInstance = new AnPush();
		}
		if (context != null) {
			Context app = context.getApplicationContext();
			sInstance.mContext = app != null ? app : context;
		}
		return sInstance;
	}

	public synchronized void setAppKey(String appKey) {
		mAppKey = appKey;
	}

	public synchronized void setCallback(AnPushCallbackAdapter callback) {
		mCallback = callback;
	}

	/** Returns at once; register(false, anid, null) follows, or register(true, null, e). */
	public void register(List<String> channels) throws ArrownockException {
		final JSONObject frame;
		try {
			frame = new JSONObject().put("op", "register").put("deviceId", mDeviceId)
					.put("appKey", mAppKey).put("channels", new JSONArray(channels));
		} catch (JSONException e) {
			throw new ArrownockException(e.getMessage(), 3102);
		}
		new Thread("AnPush-register") {
			@Override
			public void run() {
				try {
					write(frame);
				} catch (final IOException e) {
					onMain(new Runnable() {
						@Override
						public void run() {
							AnPushCallbackAdapter callback = callback();
							if (callback != null) {
								callback.register(true, null,
										new ArrownockException("push service unreachable: " + e, 3102));
							}
						}
					});
				}
			}
		}.start();
	}

	/** Lets pushes through to this device; statusChanged(ENABLE) follows. */
	public void enable() throws ArrownockException {
		try {
			write(new JSONObject().put("op", "enable"));
		} catch (Exception e) {
			throw new ArrownockException("push not registered: " + e, 3104);
		}
	}

	/** Drops the channels and the device's binding; unregister(false, null) follows. */
	public void unregister() throws ArrownockException {
		synchronized (this) {
			if (mOut != null) {
				try {
					writeFrame(mOut, new JSONObject().put("op", "unregister"));
				} catch (Exception e) {
					// closing anyway
				}
			}
			closeLocked();
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				AnPushCallbackAdapter callback = callback();
				if (callback != null) {
					callback.unregister(false, null);
				}
			}
		});
	}

	private synchronized AnPushCallbackAdapter callback() {
		return mCallback;
	}

	/** Writes a frame on the device's link, opening it (and its reader) first if needed. */
	private void write(JSONObject frame) throws IOException {
		synchronized (this) {
			if (mOut == null) {
				String host = System.getProperty("ptacjyp.host", "127.0.0.1");
				String port = System.getProperty("ptacjyp.im.port");
				if (port == null) {
					throw new IOException("ptacjyp.im.port is not set");
				}
				final Socket socket = new Socket();
				socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
				mSocket = socket;
				mOut = new DataOutputStream(socket.getOutputStream());
				new Thread("AnPush-link") {
					@Override
					public void run() {
						read(socket);
					}
				}.start();
			}
			writeFrame(mOut, frame);
		}
	}

	private void read(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				final JSONObject frame = new JSONObject(new String(bytes, "UTF-8"));
				final String op = frame.getString("op");
				onMain(new Runnable() {
					@Override
					public void run() {
						handle(op, frame);
					}
				});
			}
		} catch (Exception e) {
			synchronized (this) {
				if (mSocket == socket) {
					closeLocked();
				}
			}
		}
	}

	private void handle(String op, JSONObject frame) {
		AnPushCallbackAdapter callback = callback();
		if ("registered".equals(op)) {
			if (callback != null) {
				callback.register(false, frame.optString("anid"), null);
			}
		} else if ("status".equals(op)) {
			if (callback != null) {
				callback.statusChanged(AnPushStatus.valueOf(frame.optString("status")), null);
			}
		} else if ("push".equals(op)) {
			Context context;
			synchronized (this) {
				context = mContext;
				mNotificationId++;
			}
			if (context != null) {
				Intent intent = new Intent(ACTION_PUSH);
				intent.setPackage(context.getPackageName());
				intent.putExtra(EXTRA_PAYLOAD, frame.optJSONObject("payload").toString());
				intent.putExtra(EXTRA_NOTIFICATION_ID, mNotificationId);
				context.sendBroadcast(intent);
			}
		}
	}

	private void closeLocked() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException ignored) {
			}
		}
		mSocket = null;
		mOut = null;
	}

	private static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static void writeFrame(DataOutputStream out, JSONObject frame) throws IOException {
		byte[] bytes = frame.toString().getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}
}
