package com.arrownock.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.callback.AnIMBinaryCallbackData;
import com.arrownock.im.callback.AnIMCallbackAdapter;
import com.arrownock.im.callback.AnIMMessageCallbackData;
import com.arrownock.im.callback.AnIMMessageSentCallbackData;
import com.arrownock.im.callback.AnIMStatusUpdateCallbackData;
import com.arrownock.im.callback.IAnIMHistoryCallback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Arrownock IM client (com.arrownock.im.AnIM), written from the app's calls. It
 * talks to the stand-in IM service (stubs/server, standin.ImServer) over TCP: the host is the system
 * property ptacjyp.host (default 127.0.0.1), the port ptacjyp.im.port; a frame is a 4-byte
 * big-endian length and UTF-8 JSON with an "op".
 * <p>
 * The app makes a new AnIM on every screen, so the session is one per process: every instance
 * shares the connection and its status, and events go to the callback set last. Events arrive on
 * the main looper; messageSent comes after send* has returned and the caller's current work (on its
 * own looper, when it has one) has finished.
 */
public class AnIM {

	private static final Object sLock = new Object();
	private static AnIMCallbackAdapter sCallback;
	private static AnIMStatus sStatus = AnIMStatus.OFFLINE;
	/** Client id of the live or pending session, null when there is none. */
	private static String sClientId;
	private static boolean sConnecting;
	/** Counts sessions, so that events of a closed one are dropped. */
	private static int sSession;
	private static Socket sSocket;
	private static DataOutputStream sOut;
	/** Looper of the thread that sent each message still waiting for its acknowledgement. */
	private static final Map<String, Looper> sPending = new HashMap<String, Looper>();

	public AnIM(Context context) throws ArrownockException {
	}

	/** The service is on this machine: plain TCP either way. */
	public void setSecureConnection(boolean secure) {
	}

	public void setCallback(AnIMCallbackAdapter callback) {
		synchronized (sLock) {
			sCallback = callback;
		}
	}

	public AnIMStatus getCurrentStatus() {
		synchronized (sLock) {
			return sStatus;
		}
	}

	public boolean isOnline() {
		return getCurrentStatus() == AnIMStatus.ONLINE;
	}

	/**
	 * Returns at once; statusUpdate(ONLINE) follows, or OFFLINE with 3101 (unknown id) or 3102 (no
	 * service). Connecting the id already online reports ONLINE again; another id ends the session.
	 */
	public void connect(final String clientId) throws ArrownockException {
		if (clientId == null || clientId.length() == 0) {
			throw new ArrownockException("client id is empty", 3101);
		}
		final int session;
		synchronized (sLock) {
			if (clientId.equals(sClientId)) {
				if (sConnecting) {
					return;
				}
				if (sStatus == AnIMStatus.ONLINE) {
					postStatus(sSession, AnIMStatus.ONLINE, null);
					return;
				}
			}
			closeLocked();
			sClientId = clientId;
			sConnecting = true;
			session = ++sSession;
		}
		new Thread("AnIM-" + clientId) {
			@Override
			public void run() {
				runSession(session, clientId);
			}
		}.start();
	}

	/** Ends the session; statusUpdate(OFFLINE) without an exception follows if there was one. */
	public void disconnect() throws ArrownockException {
		synchronized (sLock) {
			if (sClientId == null) {
				return;
			}
			if (sOut != null) {
				try {
					writeFrame(sOut, new JSONObject().put("op", "disconnect"));
				} catch (Exception e) {
					// closing anyway
				}
			}
			closeLocked();
			postStatus(sSession, AnIMStatus.OFFLINE, null);
		}
	}

	/** Lets the service push to this device (AnPush's id) while this client id is offline. */
	public void bindAnPushService(String anPushId, String appKey, AnPushType type)
			throws ArrownockException {
		try {
			JSONObject frame = new JSONObject().put("op", "bind").put("anid", anPushId)
					.put("appKey", appKey);
			synchronized (sLock) {
				if (sStatus != AnIMStatus.ONLINE || sOut == null) {
					throw new ArrownockException("not connected", 3104);
				}
				writeFrame(sOut, frame);
			}
		} catch (JSONException e) {
			throw new ArrownockException(e.getMessage(), 3104);
		} catch (IOException e) {
			throw new ArrownockException(e.getMessage(), 3103);
		}
	}

	public String sendMessage(String toClientId, String message, Map<String, String> customData)
			throws ArrownockException {
		return send(one(toClientId), message, null, null, customData);
	}

	public String sendMessage(Set<String> toClientIds, String message,
			Map<String, String> customData) throws ArrownockException {
		return send(toClientIds, message, null, null, customData);
	}

	public String sendBinary(String toClientId, byte[] data, String fileType,
			Map<String, String> customData) throws ArrownockException {
		return send(one(toClientId), null, data, fileType, customData);
	}

	public String sendBinary(Set<String> toClientIds, byte[] data, String fileType,
			Map<String, String> customData) throws ArrownockException {
		return send(toClientIds, null, data, fileType, customData);
	}

	/**
	 * Hands the service's stored messages for the client id to the callback, newest first; the
	 * service forgets each one it hands over.
	 */
	public void getOfflineHistory(final String clientId, final int limit,
			final IAnIMHistoryCallback callback) {
		new Thread("AnIM-history") {
			@Override
			public void run() {
				final List<AnIMMessage> list = new ArrayList<AnIMMessage>();
				ArrownockException error = null;
				Socket socket = null;
				try {
					socket = open();
					writeFrame(new DataOutputStream(socket.getOutputStream()), new JSONObject()
							.put("op", "history").put("clientId", clientId).put("limit", limit));
					JSONObject reply = readFrame(new DataInputStream(socket.getInputStream()));
					JSONArray messages = reply.getJSONArray("messages");
					for (int i = 0; i < messages.length(); i++) {
						JSONObject m = messages.getJSONObject(i);
						list.add(new AnIMMessage(m.getString("msgId"), m.getString("from"),
								text(m, "message"), content(m),
								text(m, "fileType"), customData(m),
								m.getLong("timestamp")));
					}
				} catch (Exception e) {
					error = new ArrownockException("offline history: " + e, 3102);
				} finally {
					close(socket);
				}
				final ArrownockException failure = error;
				onMain(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callback.onSuccess(list, 0);
						} else {
							callback.onError(failure);
						}
					}
				});
			}
		}.start();
	}

	private static Set<String> one(String clientId) {
		Set<String> set = new LinkedHashSet<String>();
		set.add(clientId);
		return set;
	}

	private static String send(Set<String> to, String message, byte[] data, String fileType,
			Map<String, String> customData) throws ArrownockException {
		if (to == null || to.isEmpty()) {
			throw new ArrownockException("no recipient", 3104);
		}
		String msgId = UUID.randomUUID().toString().replace("-", "");
		Looper caller = Looper.myLooper();
		ArrownockException failure = null;
		try {
			JSONObject frame = new JSONObject().put("op", "send").put("msgId", msgId)
					.put("to", new JSONArray(to)).put("message", message).put("fileType", fileType);
			if (data != null) {
				frame.put("content", Base64.getEncoder().encodeToString(data));
			}
			frame.put("customData", customData == null ? new JSONObject() : mapToJson(customData));
			DataOutputStream out;
			synchronized (sLock) {
				out = sStatus == AnIMStatus.ONLINE ? sOut : null;
				if (out != null) {
					sPending.put(msgId, caller);
				}
			}
			if (out == null) {
				failure = new ArrownockException("not connected", 3104);
			} else {
				// written outside sLock, so the session's reader never waits on a long write
				try {
					writeFrame(out, frame);
				} catch (IOException e) {
					synchronized (sLock) {
						failure = sPending.remove(msgId) != null
								? new ArrownockException(e.getMessage(), 3103) : null;
					}
				}
			}
		} catch (JSONException e) {
			throw new ArrownockException(e.getMessage(), 3104);
		}
		if (failure != null) {
			postSent(caller, msgId, System.currentTimeMillis(), failure);
		}
		return msgId;
	}

	/** One session: connect, then read the service's frames until the socket closes. */
	private static void runSession(int session, String clientId) {
		Socket socket = null;
		DataInputStream in;
		try {
			socket = open();
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
			synchronized (sLock) {
				if (session != sSession) {
					close(socket);
					return;
				}
				sSocket = socket;
				sOut = out;
				writeFrame(out, new JSONObject().put("op", "connect").put("clientId", clientId));
			}
		} catch (Exception e) {
			close(socket);
			endSession(session, new ArrownockException("IM service unreachable: " + e, 3102));
			return;
		}
		try {
			while (true) {
				JSONObject frame = readFrame(in);
				String op = frame.getString("op");
				if ("status".equals(op)) {
					if (frame.has("code")) {
						endSession(session, new ArrownockException(frame.optString("message"),
								frame.getInt("code")));
						return;
					}
					synchronized (sLock) {
						if (session != sSession) {
							return;
						}
						sConnecting = false;
						sStatus = AnIMStatus.ONLINE;
						postStatus(session, AnIMStatus.ONLINE, null);
					}
				} else if ("sent".equals(op)) {
					String msgId = frame.getString("msgId");
					Looper caller;
					synchronized (sLock) {
						caller = sPending.remove(msgId);
					}
					postSent(caller, msgId, frame.getLong("timestamp"), null);
				} else if ("message".equals(op)) {
					deliver(session, frame);
				}
			}
		} catch (Exception e) {
			endSession(session, new ArrownockException("IM connection lost: " + e, 3103));
		}
	}

	private static void deliver(final int session, JSONObject m) throws JSONException {
		final String msgId = m.getString("msgId");
		final String from = m.getString("from");
		final String message = text(m, "message");
		final byte[] content = content(m);
		final String fileType = text(m, "fileType");
		final Map<String, String> customData = customData(m);
		final long timestamp = m.getLong("timestamp");
		final Set<String> parties = new LinkedHashSet<String>();
		JSONArray array = m.getJSONArray("parties");
		for (int i = 0; i < array.length(); i++) {
			parties.add(array.getString(i));
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				AnIMCallbackAdapter callback = callbackOf(session);
				if (callback == null) {
					return;
				}
				if (content != null) {
					callback.receivedBinary(new AnIMBinaryCallbackData(msgId, from, content,
							fileType, customData, parties, timestamp));
				} else {
					callback.receivedMessage(new AnIMMessageCallbackData(msgId, from, message,
							customData, parties, timestamp));
				}
			}
		});
	}

	/** The session is over (refused, kicked, dropped): OFFLINE with the exception. */
	private static void endSession(int session, ArrownockException e) {
		synchronized (sLock) {
			if (session != sSession) {
				return;
			}
			closeLocked();
			postStatus(sSession, AnIMStatus.OFFLINE, e);
		}
	}

	private static void closeLocked() {
		close(sSocket);
		sSocket = null;
		sOut = null;
		sClientId = null;
		sConnecting = false;
		sStatus = AnIMStatus.OFFLINE;
		sSession++;
		for (Map.Entry<String, Looper> pending : sPending.entrySet()) {
			postSent(pending.getValue(), pending.getKey(), System.currentTimeMillis(),
					new ArrownockException("connection closed", 3103));
		}
		sPending.clear();
	}

	private static void postStatus(final int session, final AnIMStatus status,
			final ArrownockException e) {
		onMain(new Runnable() {
			@Override
			public void run() {
				AnIMCallbackAdapter callback = callbackOf(session);
				if (callback != null) {
					callback.statusUpdate(new AnIMStatusUpdateCallbackData(status, e));
				}
			}
		});
	}

	/** messageSent goes to the main looper once the sender's looper has finished its current work. */
	private static void postSent(Looper caller, final String msgId, final long timestamp,
			final ArrownockException e) {
		final Runnable toMain = new Runnable() {
			@Override
			public void run() {
				onMain(new Runnable() {
					@Override
					public void run() {
						AnIMCallbackAdapter callback;
						synchronized (sLock) {
							callback = sCallback;
						}
						if (callback != null) {
							callback.messageSent(new AnIMMessageSentCallbackData(msgId, timestamp, e));
						}
					}
				});
			}
		};
		if (caller == null) {
			// a thread without a looper: give it a moment to store what send returned
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ignored) {
					}
					toMain.run();
				}
			}.start();
		} else if (caller == Looper.getMainLooper()) {
			toMain.run();
		} else if (!new Handler(caller).post(toMain)) {
			toMain.run();
		}
	}

	/** The callback set last, or null if the session has ended since. */
	private static AnIMCallbackAdapter callbackOf(int session) {
		synchronized (sLock) {
			return session == sSession ? sCallback : null;
		}
	}

	private static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static Socket open() throws IOException {
		String host = System.getProperty("ptacjyp.host", "127.0.0.1");
		String port = System.getProperty("ptacjyp.im.port");
		if (port == null) {
			throw new IOException("ptacjyp.im.port is not set");
		}
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
		return socket;
	}

	private static void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void writeFrame(DataOutputStream out, JSONObject frame) throws IOException {
		byte[] bytes = frame.toString().getBytes("UTF-8");
		synchronized (out) {
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		}
	}

	private static JSONObject readFrame(DataInputStream in) throws IOException, JSONException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new JSONObject(new String(bytes, "UTF-8"));
	}

	private static String text(JSONObject m, String key) throws JSONException {
		return m.isNull(key) ? null : m.getString(key);
	}

	private static byte[] content(JSONObject m) throws JSONException {
		String content = text(m, "content");
		return content == null ? null : Base64.getDecoder().decode(content);
	}

	private static Map<String, String> customData(JSONObject m) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject json = m.optJSONObject("customData");
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.isNull(key) ? null : json.getString(key));
			}
		}
		return map;
	}

	private static JSONObject mapToJson(Map<String, String> map) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
		}
		return json;
	}
}
