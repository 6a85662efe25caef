package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in IM and push service that the Arrownock SDK stand-in (stubs/sdk/com/arrownock) talks
 * to, over TCP on 127.0.0.1 (frames of a 4-byte big-endian length and UTF-8 JSON with an "op").
 * {@link #start()} starts it with its social part ({@link SocialServer}) and sets ptacjyp.im.port
 * and ptacjyp.social.port.
 * <p>
 * IM: a client id is known when a user of school.json has it as anclientid (else connect fails with
 * 3101); a second connect of an id ends the first session with 3105. A message goes at once to each
 * online recipient, with the parties {from, to} (for a set: the sender and every recipient); for an
 * offline one it is kept until getOfflineHistory hands it over (once), and the devices bound to that
 * id (bindAnPushService) get a push {msg_type, from, android{alert, title}}.
 * <p>
 * Push: a device registers channels and gets an anid; enable lets pushes through; unregister drops
 * it. The school server sends its items with {@link #push(String, String, String, String)}.
 * <p>
 * Tests drive it with {@link #connect(String)} (a second client in this JVM), {@link #sentBy(String)}
 * (what a client id sent) and {@link #pushed()} (what reached devices).
 */
public class ImServer {

	private static final Object LOCK = new Object();
	private static boolean sStarted;
	/** anclientid -> user of school.json. */
	private static final Map<String, JsonObject> sUsers = new HashMap<String, JsonObject>();
	private static final Map<String, Session> sOnline = new HashMap<String, Session>();
	private static final Map<String, List<Msg>> sOffline = new HashMap<String, List<Msg>>();
	private static final List<Msg> sLog = new ArrayList<Msg>();
	/** deviceId -> device; anid -> device. */
	private static final Map<String, Device> sDevices = new HashMap<String, Device>();
	private static final Map<String, Device> sAnids = new HashMap<String, Device>();
	/** anclientid -> anids bound to it. */
	private static final Map<String, Set<String>> sBindings = new HashMap<String, Set<String>>();
	private static final List<JsonObject> sPushed = new ArrayList<JsonObject>();
	private static long sLastTimestamp;

	/** Starts the IM/push service and its social part once; sets ptacjyp.im.port and ptacjyp.social.port. */
	public static synchronized void start() {
		if (sStarted) {
			return;
		}
		sStarted = true;
		try {
			for (JsonElement user : readJson("/standin/school.json").getAsJsonArray("users")) {
				JsonObject u = user.getAsJsonObject();
				sUsers.put(u.get("anclientid").getAsString(), u);
			}
			final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			System.setProperty("ptacjyp.im.port", String.valueOf(server.getLocalPort()));
			Thread accept = new Thread("ImServer") {
				@Override
				public void run() {
					while (true) {
						try {
							final Socket socket = server.accept();
							Thread reader = new Thread("ImServer-link") {
								@Override
								public void run() {
									serve(socket);
								}
							};
							reader.setDaemon(true);
							reader.start();
						} catch (IOException e) {
							return;
						}
					}
				}
			};
			accept.setDaemon(true);
			accept.start();
			SocialServer.start(sUsers);
		} catch (IOException e) {
			throw new IllegalStateException("IM service did not start", e);
		}
	}

	/** A message as the service keeps it. */
	public static class Msg {
		public final String msgId;
		public final String from;
		public final Set<String> to;
		public final String message;
		public final byte[] content;
		public final String fileType;
		public final Map<String, String> customData;
		public final long timestamp;

		Msg(String msgId, String from, Set<String> to, String message, byte[] content,
				String fileType, Map<String, String> customData, long timestamp) {
			this.msgId = msgId;
			this.from = from;
			this.to = to;
			this.message = message;
			this.content = content;
			this.fileType = fileType;
			this.customData = customData;
			this.timestamp = timestamp;
		}

		JsonObject toJson() {
			JsonObject json = new JsonObject();
			json.addProperty("msgId", msgId);
			json.addProperty("from", from);
			if (message != null) {
				json.addProperty("message", message);
			}
			if (fileType != null) {
				json.addProperty("fileType", fileType);
			}
			if (content != null) {
				json.addProperty("content", Base64.getEncoder().encodeToString(content));
			}
			JsonObject data = new JsonObject();
			for (Map.Entry<String, String> entry : customData.entrySet()) {
				data.addProperty(entry.getKey(), entry.getValue());
			}
			json.add("customData", data);
			json.addProperty("timestamp", timestamp);
			JsonArray parties = new JsonArray();
			parties.add(from);
			for (String id : to) {
				parties.add(id);
			}
			json.add("parties", parties);
			return json;
		}
	}

	/** Where the service sends a client's frames: a socket, or a test's in-process client. */
	private interface Session {
		void frame(JsonObject frame);

		void close();
	}

	/** A client id connected from this JVM: what it receives is kept for the test. */
	public static class Client implements Session {
		public final String clientId;
		private final List<Msg> mReceived = new ArrayList<Msg>();
		private boolean mKicked;

		Client(String clientId) {
			this.clientId = clientId;
		}

		public String send(String to, String message, Map<String, String> customData) {
			return submit(clientId, Collections.singleton(to), message, null, null, customData);
		}

		public String send(Set<String> to, String message, Map<String, String> customData) {
			return submit(clientId, to, message, null, null, customData);
		}

		public String sendBinary(String to, byte[] content, String fileType,
				Map<String, String> customData) {
			return submit(clientId, Collections.singleton(to), null, content, fileType, customData);
		}

		/** What this client has received so far. */
		public List<Msg> received() {
			synchronized (LOCK) {
				return new ArrayList<Msg>(mReceived);
			}
		}

		/** True once the same client id connected elsewhere (3105). */
		public boolean isKicked() {
			synchronized (LOCK) {
				return mKicked;
			}
		}

		public void disconnect() {
			synchronized (LOCK) {
				if (sOnline.get(clientId) == this) {
					sOnline.remove(clientId);
				}
			}
		}

		@Override
		public void frame(JsonObject frame) {
			String op = frame.get("op").getAsString();
			if ("status".equals(op) && frame.has("code")) {
				mKicked = true;
			}
		}

		void received(Msg msg) {
			mReceived.add(msg);
		}

		@Override
		public void close() {
		}
	}

	/** Connects a client id from this JVM; an app session with the same id is kicked (3105). */
	public static Client connect(String clientId) {
		start();
		Client client = new Client(clientId);
		synchronized (LOCK) {
			online(clientId, client);
		}
		return client;
	}

	/** True while a session of the client id is connected. */
	public static boolean isOnline(String clientId) {
		synchronized (LOCK) {
			return sOnline.containsKey(clientId);
		}
	}

	/** Every message the client id has sent, oldest first. */
	public static List<Msg> sentBy(String clientId) {
		List<Msg> list = new ArrayList<Msg>();
		synchronized (LOCK) {
			for (Msg msg : sLog) {
				if (msg.from.equals(clientId)) {
					list.add(msg);
				}
			}
		}
		return list;
	}

	/** Every push payload that reached a device, oldest first. */
	public static List<JsonObject> pushed() {
		synchronized (LOCK) {
			return new ArrayList<JsonObject>(sPushed);
		}
	}

	/**
	 * For the school server: a push of one of its items (type notice, homework, info, announce or
	 * check_account) to the devices registered on the channel (a user's anchannelid, or "gardenor"
	 * for all): {"type", "createTime" (ms), "android": {"title", "alert"}}.
	 */
	public static void push(String channel, String type, String title, String alert) {
		pushToChannel(channel, payload(type, title, alert));
	}

	/** Sends the payload to every enabled device registered on the channel. */
	public static void pushToChannel(String channel, JsonObject payload) {
		start();
		synchronized (LOCK) {
			for (Device device : sDevices.values()) {
				if (device.channels.contains(channel)) {
					device.push(payload);
				}
			}
		}
	}

	private static JsonObject payload(String type, String title, String alert) {
		JsonObject android = new JsonObject();
		android.addProperty("title", title);
		android.addProperty("alert", alert);
		JsonObject payload = new JsonObject();
		payload.addProperty("type", type);
		payload.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
		payload.add("android", android);
		return payload;
	}

	/** A registered push device: its channels and its link (the app's AnPush). */
	private static class Device {
		final String anid;
		final Set<String> channels = new LinkedHashSet<String>();
		SocketSession link;
		boolean enabled;

		Device(String anid) {
			this.anid = anid;
		}

		void push(JsonObject payload) {
			if (enabled && link != null) {
				JsonObject frame = new JsonObject();
				frame.addProperty("op", "push");
				frame.add("payload", payload);
				link.frame(frame);
				sPushed.add(payload);
			}
		}
	}

	/** A connection of the app's SDK: an IM session, a push link, or a history question. */
	private static class SocketSession implements Session {
		final Socket socket;
		final DataOutputStream out;
		String clientId;
		Device device;

		SocketSession(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		@Override
		public synchronized void frame(JsonObject frame) {
			try {
				byte[] bytes = frame.toString().getBytes(StandardCharsets.UTF_8);
				out.writeInt(bytes.length);
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		@Override
		public void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void serve(Socket socket) {
		SocketSession session = null;
		try {
			session = new SocketSession(socket);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				JsonObject frame = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8))
						.getAsJsonObject();
				synchronized (LOCK) {
					if (!handle(session, frame)) {
						break;
					}
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			synchronized (LOCK) {
				if (session != null) {
					if (session.clientId != null && sOnline.get(session.clientId) == session) {
						sOnline.remove(session.clientId);
					}
					if (session.device != null && session.device.link == session) {
						session.device.link = null;
					}
					session.close();
				}
			}
		}
	}

	/** Handles one frame (under LOCK); false ends the connection. */
	private static boolean handle(SocketSession session, JsonObject frame) {
		String op = frame.get("op").getAsString();
		if ("connect".equals(op)) {
			String clientId = frame.get("clientId").getAsString();
			if (!sUsers.containsKey(clientId)) {
				session.frame(status(3101, "unknown client id " + clientId));
				return false;
			}
			session.clientId = clientId;
			online(clientId, session);
		} else if ("disconnect".equals(op)) {
			return false;
		} else if ("send".equals(op)) {
			if (session.clientId == null || sOnline.get(session.clientId) != session) {
				return false;
			}
			Set<String> to = new LinkedHashSet<String>();
			for (JsonElement id : frame.getAsJsonArray("to")) {
				to.add(id.getAsString());
			}
			Map<String, String> customData = new LinkedHashMap<String, String>();
			for (Map.Entry<String, JsonElement> entry : frame.getAsJsonObject("customData").entrySet()) {
				customData.put(entry.getKey(),
						entry.getValue().isJsonNull() ? null : entry.getValue().getAsString());
			}
			byte[] content = frame.has("content")
					? Base64.getDecoder().decode(frame.get("content").getAsString()) : null;
			Msg msg = store(frame.get("msgId").getAsString(), session.clientId, to,
					string(frame, "message"), content, string(frame, "fileType"), customData);
			JsonObject sent = new JsonObject();
			sent.addProperty("op", "sent");
			sent.addProperty("msgId", msg.msgId);
			sent.addProperty("timestamp", msg.timestamp);
			session.frame(sent);
			deliver(msg);
		} else if ("bind".equals(op)) {
			if (session.clientId != null) {
				Set<String> anids = sBindings.get(session.clientId);
				if (anids == null) {
					anids = new LinkedHashSet<String>();
					sBindings.put(session.clientId, anids);
				}
				anids.add(frame.get("anid").getAsString());
			}
		} else if ("history".equals(op)) {
			List<Msg> kept = sOffline.get(frame.get("clientId").getAsString());
			int limit = frame.get("limit").getAsInt();
			JsonArray messages = new JsonArray();
			while (kept != null && !kept.isEmpty() && messages.size() < limit) {
				messages.add(kept.remove(kept.size() - 1).toJson());
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("op", "history");
			reply.add("messages", messages);
			session.frame(reply);
			return false;
		} else if ("register".equals(op)) {
			String deviceId = frame.get("deviceId").getAsString();
			Device device = sDevices.get(deviceId);
			if (device == null) {
				device = new Device("anid" + UUID.randomUUID().toString().replace("-", ""));
				sDevices.put(deviceId, device);
				sAnids.put(device.anid, device);
			}
			device.channels.clear();
			for (JsonElement channel : frame.getAsJsonArray("channels")) {
				device.channels.add(channel.getAsString());
			}
			device.link = session;
			session.device = device;
			JsonObject reply = new JsonObject();
			reply.addProperty("op", "registered");
			reply.addProperty("anid", device.anid);
			session.frame(reply);
		} else if ("enable".equals(op)) {
			if (session.device != null) {
				session.device.enabled = true;
				JsonObject reply = new JsonObject();
				reply.addProperty("op", "status");
				reply.addProperty("status", "ENABLE");
				session.frame(reply);
			}
		} else if ("unregister".equals(op)) {
			if (session.device != null) {
				Device device = session.device;
				device.channels.clear();
				device.enabled = false;
				for (Set<String> anids : sBindings.values()) {
					anids.remove(device.anid);
				}
			}
			return false;
		}
		return true;
	}

	/** Makes the session the one of the client id, kicking the one before (3105). */
	private static void online(String clientId, Session session) {
		Session before = sOnline.put(clientId, session);
		if (before != null && before != session) {
			before.frame(status(3105, clientId + " connected elsewhere"));
			before.close();
		}
		JsonObject online = new JsonObject();
		online.addProperty("op", "status");
		online.addProperty("status", "ONLINE");
		session.frame(online);
	}

	private static String submit(String from, Set<String> to, String message, byte[] content,
			String fileType, Map<String, String> customData) {
		synchronized (LOCK) {
			Msg msg = store(UUID.randomUUID().toString().replace("-", ""), from,
					new LinkedHashSet<String>(to), message, content, fileType,
					customData == null ? new HashMap<String, String>() : customData);
			deliver(msg);
			return msg.msgId;
		}
	}

	private static Msg store(String msgId, String from, Set<String> to, String message,
			byte[] content, String fileType, Map<String, String> customData) {
		long now = Math.max(System.currentTimeMillis(), sLastTimestamp + 1);
		sLastTimestamp = now;
		Msg msg = new Msg(msgId, from, to, message, content, fileType, customData, now);
		sLog.add(msg);
		return msg;
	}

	/** To each recipient: at once when online, else kept for the history and pushed to its bound devices. */
	private static void deliver(Msg msg) {
		for (String to : msg.to) {
			Session session = sOnline.get(to);
			if (session instanceof Client) {
				((Client) session).received(msg);
			} else if (session != null) {
				JsonObject frame = msg.toJson();
				frame.addProperty("op", "message");
				session.frame(frame);
			} else {
				List<Msg> kept = sOffline.get(to);
				if (kept == null) {
					kept = new ArrayList<Msg>();
					sOffline.put(to, kept);
				}
				kept.add(msg);
				JsonObject sender = sUsers.get(msg.from);
				JsonObject android = new JsonObject();
				android.addProperty("title", sender != null ? sender.get("name").getAsString() : msg.from);
				android.addProperty("alert", msg.message != null ? msg.message
						: "voice".equals(msg.fileType) ? "[语音]" : "[图片]");
				JsonObject payload = new JsonObject();
				payload.addProperty("msg_type", msg.customData.containsKey("chatType")
						? msg.customData.get("chatType") : "text");
				payload.addProperty("from", msg.from);
				payload.add("android", android);
				pushToBound(to, payload);
			}
		}
	}

	private static void pushToBound(String clientId, JsonObject payload) {
		Set<String> anids = sBindings.get(clientId);
		if (anids != null) {
			for (String anid : anids) {
				Device device = sAnids.get(anid);
				if (device != null) {
					device.push(payload);
				}
			}
		}
	}

	private static JsonObject status(int code, String message) {
		JsonObject frame = new JsonObject();
		frame.addProperty("op", "status");
		frame.addProperty("status", "OFFLINE");
		frame.addProperty("code", code);
		frame.addProperty("message", message);
		return frame;
	}

	private static String string(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	static JsonObject readJson(String resource) throws IOException {
		InputStream in = ImServer.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException(resource + " is not on the class path");
		}
		try {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
					.getAsJsonObject();
		} finally {
			in.close();
		}
	}
}
