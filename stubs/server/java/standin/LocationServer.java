package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the student cards' location server (TCP: a 4-byte big-endian length and a UTF-8
 * JSON request, one request per connection; the answer framed the same way, {"code","desc",
 * "result"} with result last). There are no cards here: it answers from the seed data in
 * standin/location.json (users, terminals with their position, track, fences, numbers, news) and
 * keeps what the app sets. A second port serves the card photos of the image protocol.
 * Tests read what it received through {@link #received(String)}.
 */
public class LocationServer {

	private static LocationServer sServer;

	private final JsonObject mData;
	private final ServerSocket mSocket;
	private final ServerSocket mImageSocket;
	private final Map<String, String> mSmsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> mPhotos = new HashMap<String, byte[]>();
	private final Map<String, String> mPhotoNames = new HashMap<String, String>();
	private final List<JsonObject> mReceived = new ArrayList<JsonObject>();
	private final Random mRandom = new Random();
	private int mNextId = 10000;

	/** Starts the server once on free ports of 127.0.0.1. */
	public static synchronized LocationServer start() throws IOException {
		if (sServer == null) {
			sServer = new LocationServer();
		}
		return sServer;
	}

	/** The running server (null before {@link #start()}). */
	public static LocationServer get() {
		return sServer;
	}

	private LocationServer() throws IOException {
		InputStream in = LocationServer.class.getResourceAsStream("location.json");
		mData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		mImageSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		accept(mSocket, false);
		accept(mImageSocket, true);
	}

	public int port() {
		return mSocket.getLocalPort();
	}

	public int imagePort() {
		return mImageSocket.getLocalPort();
	}

	// ------------------------------------------------------------------ test side

	/** The requests with this cmd so far (e.g. "location"), oldest first. */
	public synchronized List<JsonObject> received(String cmd) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : mReceived) {
			if (cmd.equals(str(r, "cmd"))) {
				list.add(r);
			}
		}
		return list;
	}

	/** The last request with this cmd, or null. */
	public synchronized JsonObject last(String cmd) {
		List<JsonObject> list = received(cmd);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** The server's live data (the seed plus what the app set); lock the server to change it. */
	public JsonObject data() {
		return mData;
	}

	/** The terminal (card) with this id, as the server holds it. */
	public synchronized JsonObject terminal(String terminalid) {
		return find(mData.getAsJsonArray("terminals"), "terminalid", terminalid);
	}

	/** The verification code last sent to a phone, or null. */
	public synchronized String smsCode(String phone) {
		return mSmsCodes.get(phone);
	}

	// ------------------------------------------------------------------ TCP

	private void accept(final ServerSocket server, final boolean image) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					final Socket s;
					try {
						s = server.accept();
					} catch (IOException e) {
						return;
					}
					Thread c = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								DataInputStream in = new DataInputStream(s.getInputStream());
								byte[] body = new byte[in.readInt()];
								in.readFully(body);
								byte[] answer = image ? image(body) : answer(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
								ByteArrayOutputStream out = new ByteArrayOutputStream();
								out.write(answer.length >>> 24);
								out.write(answer.length >>> 16);
								out.write(answer.length >>> 8);
								out.write(answer.length);
								out.write(answer);
								OutputStream os = s.getOutputStream();
								os.write(out.toByteArray());
								os.flush();
							} catch (IOException e) {
								// the client went away
							} catch (RuntimeException e) {
								e.printStackTrace();
							} finally {
								try {
									s.close();
								} catch (IOException e) {
									// closed already
								}
							}
						}
					}, "location-server-connection");
					c.setDaemon(true);
					c.start();
				}
			}
		}, image ? "location-image-server" : "location-server");
		t.setDaemon(true);
		t.start();
	}

	/** The image port: op 2 uploads a photo for a user terminal, op 1 downloads it. */
	private synchronized byte[] image(byte[] body) {
		int op = body[0];
		String userterminalid = new String(body, 33, 16, StandardCharsets.ISO_8859_1).trim();
		if (op == 2) {
			String name = new String(body, 49, 256, StandardCharsets.UTF_8).replace("\u0000", "").trim();
			byte[] photo = new byte[body.length - 305];
			System.arraycopy(body, 305, photo, 0, photo.length);
			mPhotos.put(userterminalid, photo);
			mPhotoNames.put(userterminalid, name);
			return new byte[] { 2 };
		}
		byte[] photo = mPhotos.get(userterminalid);
		if (photo == null) {
			return new byte[] { 0 };
		}
		byte[] answer = new byte[257 + photo.length];
		answer[0] = 1;
		byte[] name = mPhotoNames.get(userterminalid).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(name, 0, answer, 1, Math.min(256, name.length));
		System.arraycopy(photo, 0, answer, 257, photo.length);
		return answer;
	}

	// ------------------------------------------------------------------ the commands

	private synchronized String answer(String json) {
		JsonObject p;
		try {
			p = JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return envelope(500, "请求格式错误", JsonNull.INSTANCE);
		}
		mReceived.add(p);
		String cmd = str(p, "cmd");
		// 注册与登录
		if (cmd.equals("getvalidcode") || cmd.equals("forgetpass")) {
			if (!str(p, "phone").matches("1\\d{10}")) {
				return envelope(11, "手机号格式错误", JsonNull.INSTANCE);
			}
			if (cmd.equals("getvalidcode") && user("username", str(p, "phone")) != null) {
				return envelope(2, "您已注册过", JsonNull.INSTANCE);
			}
			if (cmd.equals("forgetpass") && user("username", str(p, "phone")) == null) {
				return envelope(7, "用户不存在", JsonNull.INSTANCE);
			}
			mSmsCodes.put(str(p, "phone"), String.valueOf(100000 + mRandom.nextInt(900000)));
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("register")) {
			if (user("username", str(p, "username")) != null) {
				return envelope(5, "用户名已存在", JsonNull.INSTANCE);
			}
			String sms = mSmsCodes.get(str(p, "username"));
			if (sms == null || !sms.equals(str(p, "validcode"))) {
				return envelope(6, "验证码错误", JsonNull.INSTANCE);
			}
			if (str(p, "userpwd").length() == 0) {
				return envelope(1, "密码错误", JsonNull.INSTANCE);
			}
			mSmsCodes.remove(str(p, "username"));
			JsonObject user = new JsonObject();
			user.addProperty("username", str(p, "username"));
			user.addProperty("userpwd", str(p, "userpwd"));
			user.addProperty("userkey", UUID.randomUUID().toString().replace("-", ""));
			user.addProperty("userid", String.valueOf(mNextId++));
			mData.getAsJsonArray("users").add(user);
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("login")) {
			JsonObject user = user("username", str(p, "username"));
			if (user == null) {
				return envelope(7, "用户不存在", JsonNull.INSTANCE);
			}
			if (!str(user, "userpwd").equals(str(p, "userpwd"))) {
				return envelope(1, "密码错误", JsonNull.INSTANCE);
			}
			JsonObject result = new JsonObject();
			result.addProperty("userkey", str(user, "userkey"));
			result.addProperty("userid", str(user, "userid"));
			return ok(result);
		}
		if (cmd.equals("getnewapp") || cmd.equals("getdownloadurl")) {
			return ok(mData.getAsJsonObject("app").deepCopy());
		}
		if (cmd.equals("getserviceip")) {
			JsonObject result = new JsonObject();
			result.addProperty("ip", mSocket.getInetAddress().getHostAddress());
			result.addProperty("port", port());
			return ok(result);
		}
		JsonObject user = user("userkey", str(p, "userkey"));
		if (user == null) {
			return envelope(200, "请重新登录", none(cmd));
		}
		String userid = str(user, "userid");
		if (cmd.equals("updateuser")) {
			if (!str(user, "userpwd").equals(str(p, "userpwd"))) {
				return envelope(1, "密码错误", JsonNull.INSTANCE);
			}
			user.addProperty("userpwd", str(p, "newpwd"));
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("addterminal")) {
			JsonObject t = find(mData.getAsJsonArray("terminals"), "imei", str(p, "imei"));
			if (t == null) {
				return envelope(3, "设备不存在", JsonNull.INSTANCE);
			}
			JsonArray owners = t.getAsJsonArray("owners");
			if (find(owners, "userid", userid) != null) {
				return envelope(5, "重复添加", JsonNull.INSTANCE);
			}
			if (owners.size() >= 4) {
				return envelope(101, "绑定人数已满", JsonNull.INSTANCE);
			}
			JsonObject owner = new JsonObject();
			owner.addProperty("userid", userid);
			owner.addProperty("userterminalid", String.valueOf(9001000000000000L + mNextId++));
			owner.addProperty("isowner", owners.size() == 0 ? 1 : 0);
			owners.add(owner);
			JsonObject result = new JsonObject();
			result.addProperty("terminalid", str(t, "terminalid"));
			result.addProperty("userterminalid", str(owner, "userterminalid"));
			result.addProperty("confirmstate", t.get("confirmstate").getAsInt());
			result.addProperty("isOwner", owner.get("isowner").getAsInt());
			result.addProperty("ownerphone", ownerPhone(t));
			return ok(result);
		}
		if (cmd.equals("terminallist") || cmd.equals("getpushnotification")) {
			JsonArray list = new JsonArray();
			int total = 0;
			for (JsonElement e : mData.getAsJsonArray("terminals")) {
				JsonObject t = e.getAsJsonObject();
				JsonObject owner = find(t.getAsJsonArray("owners"), "userid", userid);
				if (owner != null) {
					JsonObject item = new JsonObject();
					item.addProperty("terminalid", str(t, "terminalid"));
					if (cmd.equals("terminallist")) {
						item.addProperty("isowner", owner.get("isowner").getAsInt());
						item.addProperty("msgCount", newsCount(t));
						item.addProperty("userterminalid", str(owner, "userterminalid"));
					} else {
						item.addProperty("usercount", 0);
						item.addProperty("terminalcount", newsCount(t));
						total += newsCount(t);
					}
					list.add(item);
				}
			}
			if (cmd.equals("terminallist")) {
				return ok(list);
			}
			JsonObject result = new JsonObject();
			result.addProperty("totalcount", total);
			result.add("terminallist", list);
			return ok(result);
		}
		if (cmd.equals("heart")) {
			return heart(user);
		}
		if (cmd.equals("userread") || cmd.equals("getownerlog") || cmd.equals("deleteownerlog") || cmd.equals("authphone")) {
			return userNews(cmd, p, user);
		}
		if (cmd.equals("queryuserterminainfolist")) {
			JsonArray list = new JsonArray();
			for (String id : str(p, "userterminalid").split(",")) {
				JsonObject t = terminalOfUserTerminal(id.trim());
				if (t != null) {
					list.add(t.getAsJsonObject("info").deepCopy());
				}
			}
			return ok(list.size() == 1 ? list.get(0) : list);
		}
		if (cmd.equals("updateuserterminainfo")) {
			JsonObject t = terminalOfUserTerminal(str(p, "userterminalid"));
			if (t == null) {
				return envelope(3, "设备不存在", JsonNull.INSTANCE);
			}
			for (String key : new String[] { "grade", "mobile", "name", "relation", "birthday", "weight", "height", "gender" }) {
				if (p.has(key)) {
					t.getAsJsonObject("info").add(key, p.get(key));
				}
			}
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("location") && str(p, "terminalid").contains(",")) {
			JsonArray list = new JsonArray();
			for (String id : str(p, "terminalid").split(",")) {
				JsonObject t = terminal(id.trim());
				if (t != null && find(t.getAsJsonArray("owners"), "userid", userid) != null) {
					list.add(position(t));
				}
			}
			return ok(list);
		}
		// 以下命令针对一张学生卡
		JsonObject t = terminal(str(p, "terminalid"));
		if (t == null && cmd.equals("changeterminalowner")) {
			t = find(mData.getAsJsonArray("terminals"), "imei", str(p, "imei"));
		}
		if (t == null) {
			return envelope(3, "设备不存在", none(cmd));
		}
		JsonObject owner = find(t.getAsJsonArray("owners"), "userid", userid);
		if (owner == null) {
			return envelope(10, "没有权限", none(cmd));
		}
		// 位置与轨迹
		if (cmd.equals("location")) {
			JsonArray list = new JsonArray();
			list.add(position(t));
			return ok(list);
		}
		if (cmd.equals("locationactive")) {
			JsonObject result = new JsonObject();
			result.addProperty("state", 0);
			result.add("content", position(t));
			return ok(result);
		}
		if (cmd.equals("locus")) {
			return ok(track(t, str(p, "begintime"), str(p, "endtime")));
		}
		if (cmd.equals("terminalconfig")) {
			JsonObject result = new JsonObject();
			for (String key : new String[] { "imei", "imsi", "terminalname", "mobile" }) {
				result.addProperty(key, str(t, key));
			}
			result.addProperty("machinetype", 1);
			result.addProperty("simcardtype", 1);
			result.addProperty("interval", t.get("interval").getAsInt());
			result.addProperty("keynum", 4);
			result.addProperty("monitornum", t.getAsJsonArray("monitor").size());
			result.addProperty("emergencynum", t.getAsJsonArray("sos").size());
			result.addProperty("whitenum", t.getAsJsonArray("whitelist").size());
			result.addProperty("phonebook", 1);
			result.addProperty("longconnection", 1);
			result.addProperty("smsopen", t.get("smsopen").getAsInt());
			result.addProperty("qrcode", str(t, "imei"));
			result.addProperty("confirmstate", t.get("confirmstate").getAsInt());
			result.addProperty("iconpath", "");
			return ok(result);
		}
		// 围栏
		if (cmd.equals("getfencinglist")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : t.getAsJsonArray("fences")) {
				JsonObject f = e.getAsJsonObject().deepCopy();
				f.addProperty("relationId", str(t, "terminalid"));
				f.addProperty("relationid", str(t, "terminalid"));
				list.add(f);
			}
			return ok(list);
		}
		if (cmd.equals("savefencing") || cmd.equals("updatefencing")) {
			JsonObject f = cmd.equals("savefencing") ? new JsonObject() : find(t.getAsJsonArray("fences"), "fencingid", str(p, "fencingid"));
			if (f == null) {
				return envelope(497, "信息不存在", JsonNull.INSTANCE);
			}
			if (str(p, "fencingname").length() == 0 || str(p, "fencingdesc").length() == 0) {
				return envelope(500, "围栏信息不完整", JsonNull.INSTANCE);
			}
			if (cmd.equals("savefencing")) {
				f.addProperty("fencingid", String.valueOf(mNextId++));
				t.getAsJsonArray("fences").add(f);
			}
			f.addProperty("fencingname", str(p, "fencingname"));
			f.addProperty("fencingtype", p.get("fencingtype").getAsInt());
			f.addProperty("fencingdesc", str(p, "fencingdesc"));
			f.addProperty("notice", p.has("notice") ? p.get("notice").getAsInt() : 3);
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("deletefencing")) {
			return remove(t.getAsJsonArray("fences"), "fencingid", str(p, "fencingid")) ? ok(JsonNull.INSTANCE)
					: envelope(497, "信息不存在", JsonNull.INSTANCE);
		}
		if (cmd.equals("queryfencingrelation")) {
			if (find(t.getAsJsonArray("fences"), "fencingid", str(p, "fencingid")) == null) {
				return envelope(497, "信息不存在", JsonNull.INSTANCE);
			}
			JsonObject result = new JsonObject();
			result.addProperty("terminalId", str(t, "terminalid"));
			result.addProperty("fencingid", str(p, "fencingid"));
			return ok(result);
		}
		// 号码
		if (cmd.equals("queryfamily") || cmd.equals("querysos") || cmd.equals("querymonitornumber")) {
			String key = cmd.equals("queryfamily") ? "family" : cmd.equals("querysos") ? "sos" : "monitor";
			String list = cmd.equals("querymonitornumber") ? "monitor" : key;
			JsonObject result = new JsonObject();
			JsonArray numbers = t.getAsJsonArray(list).deepCopy();
			for (JsonElement e : numbers) {
				e.getAsJsonObject().addProperty("isInWhiteOrCare", true);
			}
			result.add(key, numbers);
			return ok(result);
		}
		if (cmd.equals("savefamily") || cmd.equals("savesos") || cmd.equals("savemonitornumber")) {
			String key = cmd.equals("savefamily") ? "family" : cmd.equals("savesos") ? "sos" : "monitor";
			if (!p.has(key) || !p.get(key).isJsonArray()) {
				return envelope(500, "号码格式错误", JsonNull.INSTANCE);
			}
			t.add(key, p.getAsJsonArray(key).deepCopy());
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("setmonitor")) {
			if (str(p, "phonenumber").length() == 0) {
				return envelope(500, "号码不能为空", JsonNull.INSTANCE);
			}
			JsonArray monitor = new JsonArray();
			JsonObject number = new JsonObject();
			number.addProperty("idx", 1);
			number.addProperty("phonename", "monitor");
			number.addProperty("phonenumber", str(p, "phonenumber"));
			monitor.add(number);
			t.add("monitor", monitor);
			JsonObject result = new JsonObject();
			result.addProperty("state", 0);
			return ok(result);
		}
		if (cmd.equals("querywhitelist") || cmd.equals("querywatcherlist")) {
			if (cmd.equals("querywhitelist")) {
				return ok(t.getAsJsonArray("whitelist").deepCopy());
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : t.getAsJsonArray("owners")) {
				JsonObject o = e.getAsJsonObject();
				JsonObject watcher = new JsonObject();
				watcher.addProperty("isowner", o.get("isowner").getAsInt());
				JsonObject phone = new JsonObject();
				phone.addProperty("phonename", "家长");
				phone.addProperty("phonenumber", str(user("userid", str(o, "userid")), "username"));
				watcher.add("phone", phone);
				list.add(watcher);
			}
			return ok(list);
		}
		if (cmd.equals("savewhitelist") || cmd.equals("updatewhitelist")) {
			if (!p.has("phone") || !p.get("phone").isJsonObject() || str(p.getAsJsonObject("phone"), "phonenumber").length() == 0) {
				return envelope(500, "号码不能为空", JsonNull.INSTANCE);
			}
			JsonObject entry = cmd.equals("savewhitelist") ? new JsonObject()
					: find(t.getAsJsonArray("whitelist"), "phoneid", str(p, "phoneid"));
			if (entry == null) {
				return envelope(497, "信息不存在", JsonNull.INSTANCE);
			}
			if (cmd.equals("savewhitelist")) {
				entry.addProperty("phoneid", String.valueOf(mNextId++));
				t.getAsJsonArray("whitelist").add(entry);
			}
			entry.add("phone", p.getAsJsonObject("phone").deepCopy());
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("deletewhitelist")) {
			return remove(t.getAsJsonArray("whitelist"), "phoneid", str(p, "phoneid")) ? ok(JsonNull.INSTANCE)
					: envelope(497, "信息不存在", JsonNull.INSTANCE);
		}
		// 卡的设置
		if (cmd.equals("setinterval") || cmd.equals("setsmsopen") || cmd.equals("updateconfirmstate")) {
			String key = cmd.equals("setinterval") ? "interval" : cmd.equals("setsmsopen") ? "smsopen" : "confirmstate";
			if (!p.has(key)) {
				return envelope(500, "参数错误", JsonNull.INSTANCE);
			}
			t.addProperty(key, p.get(key).getAsInt());
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("querysilence")) {
			return ok(t.getAsJsonArray("silence").deepCopy());
		}
		if (cmd.equals("savesilence") || cmd.equals("updatesilence")) {
			JsonObject s = cmd.equals("savesilence") ? new JsonObject() : find(t.getAsJsonArray("silence"), "silenceid", str(p, "silenceid"));
			if (s == null) {
				return envelope(497, "信息不存在", JsonNull.INSTANCE);
			}
			if (cmd.equals("savesilence")) {
				s.addProperty("silenceid", String.valueOf(mNextId++));
				t.getAsJsonArray("silence").add(s);
			}
			for (String key : new String[] { "begintime", "endtime", "isopen", "week" }) {
				if (p.has(key)) {
					s.add(key, p.get(key));
				}
			}
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("deletesilence")) {
			return remove(t.getAsJsonArray("silence"), "silenceid", str(p, "silenceid")) ? ok(JsonNull.INSTANCE)
					: envelope(497, "信息不存在", JsonNull.INSTANCE);
		}
		if (cmd.equals("querystepcount")) {
			JsonObject result = new JsonObject();
			result.addProperty("stepcount", t.get("stepcount").getAsInt());
			return ok(result);
		}
		if (cmd.equals("querystephourlist") || cmd.equals("querystepdaylist")) {
			JsonObject result = new JsonObject();
			JsonArray list = new JsonArray();
			JsonObject item = new JsonObject();
			item.addProperty("index", 0);
			item.addProperty("time", str(p, "begintime"));
			item.addProperty("stepcount", t.get("stepcount").getAsInt());
			list.add(item);
			result.add(cmd.equals("querystephourlist") ? "hourlist" : "daylist", list);
			return ok(result);
		}
		// 学生卡的使用者
		if (cmd.equals("deleteterminal") || cmd.equals("kickterminaluser")) {
			JsonObject gone = owner;
			if (cmd.equals("kickterminaluser")) {
				gone = find(t.getAsJsonArray("owners"), "userid", str(user("username", str(p, "username")), "userid"));
				if (owner.get("isowner").getAsInt() != 1 || gone == null) {
					return envelope(10, "没有权限", JsonNull.INSTANCE);
				}
			}
			remove(t.getAsJsonArray("owners"), "userid", str(gone, "userid"));
			if (cmd.equals("kickterminaluser")) {
				return ok(JsonNull.INSTANCE);
			}
			JsonObject result = new JsonObject();
			result.add("terminaluserlist", terminalUsers(t));
			return ok(result);
		}
		if (cmd.equals("getuserterminallist") || cmd.equals("getalluserterminal")) {
			JsonObject result = new JsonObject();
			result.add("terminaluserlist", terminalUsers(t));
			return ok(result);
		}
		if (cmd.equals("changeterminalowner")) {
			JsonObject next = find(t.getAsJsonArray("owners"), "userid", str(user("username", str(p, "username")), "userid"));
			if (owner.get("isowner").getAsInt() != 1 || next == null) {
				return envelope(10, "没有权限", JsonNull.INSTANCE);
			}
			owner.addProperty("isowner", 0);
			next.addProperty("isowner", 1);
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("updateuserterminalinfo2")) {
			t.getAsJsonObject("info").addProperty("relation", str(p, "relation"));
			return ok(JsonNull.INSTANCE);
		}
		if (cmd.equals("terminalread")) {
			JsonObject result = unread(t.getAsJsonObject("news"));
			result.addProperty("userterminalname", str(t, "terminalname"));
			result.addProperty("terminalid", str(t, "terminalid"));
			return ok(result);
		}
		if (cmd.equals("updatepushnotification") || cmd.equals("synctime") || cmd.equals("shutdown") || cmd.equals("search")) {
			return ok(JsonNull.INSTANCE);
		}
		return envelope(500, "未知命令", JsonNull.INSTANCE);
	}

	/** The user's own news (userread, getownerlog) and the answers to phone-tracking requests. */
	private String userNews(String cmd, JsonObject p, JsonObject user) {
		JsonObject news = userNewsOf(str(user, "userid"));
		if (cmd.equals("getownerlog")) {
			return ok(news.getAsJsonArray("ownerlog").deepCopy());
		}
		if (cmd.equals("deleteownerlog")) {
			return remove(news.getAsJsonArray("ownerlog"), "logid", str(p, "logid")) ? ok(JsonNull.INSTANCE)
					: envelope(7, "该消息已超时", JsonNull.INSTANCE);
		}
		if (cmd.equals("authphone")) {
			JsonObject request = find(news.getAsJsonArray("authphone"), "logid", str(p, "logid"));
			if (request == null) {
				return envelope(7, "该消息已超时", JsonNull.INSTANCE);
			}
			boolean pass = p.has("ispass") && p.get("ispass").getAsInt() == 1;
			request.addProperty("isauth", pass);
			JsonObject log = find(news.getAsJsonArray("ownerlog"), "logid", str(p, "logid"));
			if (log != null) {
				log.addProperty("status", pass ? 1 : 0);
			}
			return ok(JsonNull.INSTANCE);
		}
		JsonObject result = new JsonObject();
		result.addProperty("terminalid", str(p, "terminalid"));
		JsonObject unread = unread(news);
		for (String key : new String[] { "authpass", "kickuser", "ownerchange", "authphone" }) {
			result.add(key, unread.get(key));
		}
		return ok(result);
	}

	private static JsonObject unread(JsonObject news) {
		return unread(news, "read");
	}

	/**
	 * terminalread, userread and heart hand each piece of news over once: a copy of the news
	 * without the mark, which are then marked (read, or heard for heart; they stay for the other
	 * mark, authphone and the counts).
	 */
	private static JsonObject unread(JsonObject news, String mark) {
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> e : news.entrySet()) {
			JsonArray list = new JsonArray();
			for (JsonElement item : e.getValue().getAsJsonArray()) {
				if (!item.getAsJsonObject().has(mark)) {
					list.add(item.deepCopy());
					item.getAsJsonObject().addProperty(mark, true);
				}
			}
			copy.add(e.getKey(), list);
		}
		return copy;
	}

	/** heart: what waits for the user and was not heard yet, or an empty result when there is nothing. */
	private String heart(JsonObject user) {
		JsonObject news = unread(userNewsOf(str(user, "userid")), "heard");
		JsonArray pushmaps = new JsonArray();
		for (JsonElement e : mData.getAsJsonArray("terminals")) {
			JsonObject t = e.getAsJsonObject();
			JsonObject n = find(t.getAsJsonArray("owners"), "userid", str(user, "userid")) == null ? null : unread(t.getAsJsonObject("news"), "heard");
			if (n == null || latest(n).isEmpty()) {
				continue;
			}
			JsonObject map = new JsonObject();
			map.addProperty("terminalid", str(t, "terminalid"));
			map.addProperty("userterminalname", str(t, "terminalname"));
			map.addProperty("time", latest(n));
			map.addProperty("chager", n.getAsJsonArray("ischager").size() > 0);
			map.addProperty("lowbat", n.getAsJsonArray("islowbat").size() > 0);
			JsonArray fencing = new JsonArray();
			for (JsonElement f : n.getAsJsonArray("pushfencing")) {
				JsonObject item = new JsonObject();
				for (String key : new String[] { "fencingname", "time", "fencingid", "notice", "pushdesc" }) {
					item.add(key, f.getAsJsonObject().get(key));
				}
				fencing.add(item);
			}
			map.add("pushfencing", fencing);
			JsonArray sos = n.getAsJsonArray("sosmsg");
			map.add("sosmsg", sos.size() == 0 ? JsonNull.INSTANCE : sos.get(0).deepCopy());
			pushmaps.add(map);
		}
		if (pushmaps.size() == 0 && news.getAsJsonArray("authpass").size() == 0 && news.getAsJsonArray("authphone").size() == 0) {
			return ok(new com.google.gson.JsonPrimitive(""));
		}
		JsonObject result = new JsonObject();
		result.add("authpass", news.getAsJsonArray("authpass").deepCopy());
		result.add("authphone", news.getAsJsonArray("authphone").deepCopy());
		result.add("pushmaps", pushmaps);
		return ok(result);
	}

	private static String latest(JsonObject news) {
		String time = "";
		for (Map.Entry<String, JsonElement> e : news.entrySet()) {
			for (JsonElement item : e.getValue().getAsJsonArray()) {
				String t = str(item.getAsJsonObject(), "time");
				if (t.compareTo(time) > 0) {
					time = t;
				}
			}
		}
		return time;
	}

	private static int newsCount(JsonObject t) {
		int count = 0;
		for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("news").entrySet()) {
			count += e.getValue().getAsJsonArray().size();
		}
		return count;
	}

	private JsonObject userNewsOf(String userid) {
		JsonObject all = mData.getAsJsonObject("userNews");
		if (!all.has(userid)) {
			JsonObject news = new JsonObject();
			for (String key : new String[] { "authpass", "kickuser", "ownerchange", "authphone", "ownerlog" }) {
				news.add(key, new JsonArray());
			}
			all.add(userid, news);
		}
		return all.getAsJsonObject(userid);
	}

	private JsonArray terminalUsers(JsonObject t) {
		JsonArray list = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("owners")) {
			list.add(str(user("userid", str(e.getAsJsonObject(), "userid")), "username"));
		}
		return list;
	}

	private String ownerPhone(JsonObject t) {
		for (JsonElement e : t.getAsJsonArray("owners")) {
			if (e.getAsJsonObject().get("isowner").getAsInt() == 1) {
				return str(user("userid", str(e.getAsJsonObject(), "userid")), "username");
			}
		}
		return "";
	}

	private JsonObject terminalOfUserTerminal(String userterminalid) {
		for (JsonElement e : mData.getAsJsonArray("terminals")) {
			if (find(e.getAsJsonObject().getAsJsonArray("owners"), "userterminalid", userterminalid) != null) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The card's current position: one item in the shape every reader of "location" takes. */
	private static JsonObject position(JsonObject t) {
		JsonObject pos = t.getAsJsonObject("position");
		Calendar c = minutesAgo(pos.get("minutesAgo").getAsInt());
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime());
		JsonObject o = point(pos, time);
		o.addProperty("terminalid", str(t, "terminalid"));
		o.addProperty("curdatetime", time);
		o.addProperty("datetime", time);
		o.addProperty("posupdate", pos.get("posupdate").getAsInt());
		o.addProperty("status", pos.get("status").getAsInt());
		return o;
	}

	private static JsonObject point(JsonObject src, String time) {
		JsonObject o = new JsonObject();
		int lat = src.get("origilat").getAsInt();
		int lng = src.get("origilng").getAsInt();
		o.addProperty("origilat", lat);
		o.addProperty("origilng", lng);
		o.addProperty("baidulat", lat);
		o.addProperty("baidulng", lng);
		o.addProperty("googlelat", lat);
		o.addProperty("googlelng", lng);
		o.addProperty("battery", src.has("battery") ? src.get("battery").getAsInt() : 80);
		o.addProperty("direction", src.has("direction") ? src.get("direction").getAsInt() : 0);
		o.addProperty("speed", src.has("speed") ? src.get("speed").getAsDouble() : 0.0);
		o.addProperty("movetype", src.has("movetype") ? src.get("movetype").getAsInt() : 1);
		o.addProperty("positionmethod", src.has("positionmethod") ? src.get("positionmethod").getAsInt() : 1);
		o.addProperty("positiontype", src.has("positiontype") ? src.get("positiontype").getAsInt() : 1);
		int satellites = src.has("satelliteCount") ? src.get("satelliteCount").getAsInt() : 6;
		o.addProperty("satelliteCount", satellites);
		o.addProperty("satellitecount", satellites);
		o.addProperty("accuracy", src.has("accuracy") ? src.get("accuracy").getAsInt() : 20);
		o.addProperty("address", str(src, "address"));
		o.addProperty("dateTime", time);
		return o;
	}

	/**
	 * Now less the given minutes (under an hour); in the first hour of a day the minutes shrink
	 * in proportion, so that what the data places "minutes ago" is still today, in the same order.
	 */
	private static Calendar minutesAgo(int minutes) {
		Calendar c = Calendar.getInstance();
		Calendar midnight = (Calendar) c.clone();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long sinceMidnight = c.getTimeInMillis() - midnight.getTimeInMillis();
		long ago = minutes * 60000L;
		if (sinceMidnight < 3600000L) {
			ago = ago * sinceMidnight / 3600000L;
		}
		c.setTimeInMillis(c.getTimeInMillis() - ago);
		return c;
	}

	/** The track points between two "yyyyMMddHHmmss" times, oldest first. */
	private static JsonArray track(JsonObject t, String begin, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		List<String> times = new ArrayList<String>();
		Map<String, JsonObject> points = new LinkedHashMap<String, JsonObject>();
		for (JsonElement e : t.getAsJsonArray("track")) {
			JsonObject src = e.getAsJsonObject();
			Calendar c = Calendar.getInstance();
			if (src.has("minutesAgo")) {
				c = minutesAgo(src.get("minutesAgo").getAsInt());
			} else {
				String[] hms = str(src, "time").split(":");
				c.add(Calendar.DAY_OF_MONTH, -src.get("daysAgo").getAsInt());
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
				c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
				c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
			}
			String time = format.format(c.getTime());
			if (time.compareTo(begin) >= 0 && time.compareTo(end) <= 0) {
				times.add(time);
				points.put(time, point(src, time));
			}
		}
		java.util.Collections.sort(times);
		JsonArray list = new JsonArray();
		for (String time : times) {
			list.add(points.get(time));
		}
		return list;
	}

	// ------------------------------------------------------------------ helpers

	/** The result of a failed command: an empty list where the command answers a list. */
	private static JsonElement none(String cmd) {
		return LISTS.contains("," + cmd + ",") ? new JsonArray() : JsonNull.INSTANCE;
	}

	private static final String LISTS = ",location,locus,getfencinglist,querywhitelist,querywatcherlist,querysilence,terminallist,getownerlog,";

	/** The envelope every answer has: code, desc, and result written last. */
	private static String envelope(int code, String desc, JsonElement result) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("desc", desc);
		o.add("result", result);
		return new com.google.gson.GsonBuilder().serializeNulls().create().toJson(o);
	}

	private static String ok(JsonElement result) {
		return envelope(0, "成功", result);
	}

	private JsonObject user(String field, String value) {
		return find(mData.getAsJsonArray("users"), field, value);
	}

	private static JsonObject find(JsonArray array, String field, String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		for (JsonElement e : array) {
			if (value.equals(str(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean remove(JsonArray array, String field, String value) {
		for (int i = 0; i < array.size(); i++) {
			if (str(array.get(i).getAsJsonObject(), field).equals(value)) {
				array.remove(i);
				return true;
			}
		}
		return false;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
