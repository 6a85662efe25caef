/*
 * Keeps users, posts, comments, photos and files in memory and answers JSON requests for them
 * through the JDK HTTP server on the loopback interface. start indexes the given users by
 * anuserid, binds a free port, seeds the lists from social.json, registers the /social/ and
 * /files/ handlers and only then publishes the port as a system property. Each /social/ POST body
 * is parsed and answered while holding LOCK, which the test helpers also take. Every such reply
 * goes out with HTTP status 200, and a failure shows only in meta.code. Queries filter, sort
 * newest first and then page by limit and page, while /files/ serves stored bytes and honours a
 * single Range.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The social part of the stand-in IM service (started by {@link ImServer#start()}), for the
 * Arrownock SDK stand-in's AnSocial: HTTP on 127.0.0.1 (port in ptacjyp.social.port). POST
 * /social/PATH takes {"method", "params", "files"} and answers {"meta":{"code":200,...},
 * "response":{...}}, or {"meta":{"code":4xx,"message":...}}; dates are UTC
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z', begin_time/end_time are ms ("0": from the start). Paths:
 * posts/query.json (a wall's posts, newest first, with customFields photoIds/photoUrls/
 * smallPhotoUrls and fileName/fileId/fileUrl), comments/query.json (comments on a wall's posts),
 * comments/create.json, photos/query.json (a user's photos, newest first), files/create.json (stores
 * the file; GET /files/KEY serves it, with Range). Users are school.json's (id = anuserid, clientId
 * = anclientid, wall = anwallid); posts, comments, photos and files are seeded from social.json.
 */
public class SocialServer {

	private static final Object LOCK = new Object();
	private static String sBase;
	/** anuserid -> user of school.json. */
	private static final Map<String, JsonObject> sUsers = new HashMap<String, JsonObject>();
	private static final List<JsonObject> sPosts = new ArrayList<JsonObject>();
	private static final List<JsonObject> sComments = new ArrayList<JsonObject>();
	private static final List<JsonObject> sPhotos = new ArrayList<JsonObject>();
	/** key -> {name, type, bytes}. */
	private static final Map<String, StoredFile> sFiles = new HashMap<String, StoredFile>();

	private static class StoredFile {
		final String name;
		final String type;
		final byte[] bytes;

		StoredFile(String name, String type, byte[] bytes) {
			this.name = name;
			this.type = type;
			this.bytes = bytes;
		}
	}

	static void start(Map<String, JsonObject> usersByClientId) throws IOException {
		for (JsonObject user : usersByClientId.values()) {
			sUsers.put(user.get("anuserid").getAsString(), user);
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		int port = server.getAddress().getPort();
		sBase = "http://" + System.getProperty("ptacjyp.host", "127.0.0.1") + ":" + port;
		seed(ImServer.readJson("/standin/social.json"));
		server.createContext("/social/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				social(exchange);
			}
		});
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				file(exchange);
			}
		});
		server.start();
		System.setProperty("ptacjyp.social.port", String.valueOf(port));
	}

	private static void seed(JsonObject data) {
		for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("files").entrySet()) {
			JsonObject file = entry.getValue().getAsJsonObject();
			sFiles.put(entry.getKey(), new StoredFile(
					file.has("name") ? file.get("name").getAsString() : entry.getKey(),
					file.get("type").getAsString(),
					Base64.getDecoder().decode(file.get("base64").getAsString())));
		}
		for (JsonElement photo : data.getAsJsonArray("photos")) {
			sPhotos.add(photo.getAsJsonObject());
		}
		for (JsonElement post : data.getAsJsonArray("posts")) {
			JsonObject p = post.getAsJsonObject();
			p.addProperty("wall", user(p.get("user").getAsString()).get("anwallid").getAsString());
			sPosts.add(p);
		}
		for (JsonElement comment : data.getAsJsonArray("comments")) {
			sComments.add(comment.getAsJsonObject());
		}
	}

	/** For tests: a new post by the user (anuserid) on their wall, now; returns its id. */
	public static String addPost(String userId, String content) {
		ImServer.start();
		JsonObject post = new JsonObject();
		post.addProperty("id", "post_" + UUID.randomUUID().toString().replace("-", ""));
		post.addProperty("user", userId);
		post.addProperty("content", content);
		post.addProperty("created_at", date(System.currentTimeMillis()));
		post.addProperty("wall", user(userId).get("anwallid").getAsString());
		synchronized (LOCK) {
			sPosts.add(post);
		}
		return post.get("id").getAsString();
	}

	/** For tests: the comments on a post as the service keeps them ({id, post, user, replyUser, content, created_at}). */
	public static List<JsonObject> commentsOn(String postId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		synchronized (LOCK) {
			for (JsonObject comment : sComments) {
				if (postId.equals(comment.get("post").getAsString())) {
					list.add(comment);
				}
			}
		}
		return list;
	}

	/** For tests: the bytes the service serves at a URL it answered, or null. */
	public static byte[] fileAt(String url) {
		synchronized (LOCK) {
			String prefix = sBase + "/files/";
			StoredFile file = url.startsWith(prefix) ? sFiles.get(url.substring(prefix.length())) : null;
			return file == null ? null : file.bytes;
		}
	}

	private static void social(HttpExchange exchange) throws IOException {
		JsonObject answer;
		try {
			String path = exchange.getRequestURI().getPath().substring("/social/".length());
			JsonObject body = JsonParser.parseString(
					new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
					.getAsJsonObject();
			JsonObject params = body.getAsJsonObject("params");
			synchronized (LOCK) {
				answer = answer(path, params, body.getAsJsonObject("files"));
			}
		} catch (RuntimeException e) {
			answer = failure(400, "bad request: " + e);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JsonObject answer(String path, JsonObject params, JsonObject files) {
		JsonObject response = new JsonObject();
		if ("posts/query.json".equals(path)) {
			String wall = text(params, "wall_id");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject post : sPosts) {
				if ((wall == null || wall.equals(post.get("wall").getAsString()))
						&& inWindow(post, params)) {
					found.add(post);
				}
			}
			JsonArray posts = new JsonArray();
			for (JsonObject post : page(found, params)) {
				posts.add(postJson(post));
			}
			response.add("posts", posts);
		} else if ("comments/query.json".equals(path)) {
			JsonObject fields = params.has("custom_fields") && params.get("custom_fields").isJsonObject()
					? params.getAsJsonObject("custom_fields") : new JsonObject();
			String wall = text(fields, "wallid");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject comment : sComments) {
				JsonObject post = post(comment.get("post").getAsString());
				if (post != null && (wall == null || wall.equals(post.get("wall").getAsString()))
						&& inWindow(comment, params)) {
					found.add(comment);
				}
			}
			JsonArray comments = new JsonArray();
			for (JsonObject comment : page(found, params)) {
				comments.add(commentJson(comment));
			}
			response.add("comments", comments);
		} else if ("comments/create.json".equals(path)) {
			String postId = text(params, "object_id");
			String userId = text(params, "user_id");
			String replyUserId = text(params, "reply_user_id");
			String content = text(params, "content");
			if (postId == null || post(postId) == null) {
				return failure(404, "post " + postId + " not found");
			}
			if (userId == null || !sUsers.containsKey(userId)
					|| (replyUserId != null && !sUsers.containsKey(replyUserId))) {
				return failure(404, "user not found");
			}
			if (content == null || content.length() == 0) {
				return failure(400, "content is empty");
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("id", "comment_" + UUID.randomUUID().toString().replace("-", ""));
			comment.addProperty("post", postId);
			comment.addProperty("user", userId);
			if (replyUserId != null) {
				comment.addProperty("replyUser", replyUserId);
			}
			comment.addProperty("content", content);
			comment.addProperty("created_at", date(System.currentTimeMillis()));
			sComments.add(comment);
			response.add("comment", commentJson(comment));
		} else if ("photos/query.json".equals(path)) {
			String userId = text(params, "user_id");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject photo : sPhotos) {
				if (userId == null || userId.equals(photo.get("user").getAsString())) {
					found.add(photo);
				}
			}
			JsonArray photos = new JsonArray();
			for (JsonObject photo : page(found, params)) {
				JsonObject json = new JsonObject();
				json.addProperty("id", photo.get("id").getAsString());
				json.addProperty("url", url(photo.get("file").getAsString()));
				json.addProperty("created_at", photo.get("created_at").getAsString());
				json.add("user", userJson(photo.get("user").getAsString()));
				photos.add(json);
			}
			response.add("photos", photos);
		} else if ("files/create.json".equals(path)) {
			JsonObject upload = files != null && files.has("file") ? files.getAsJsonObject("file") : null;
			if (upload == null) {
				return failure(400, "no file");
			}
			String name = upload.get("name").isJsonNull() ? "file" : upload.get("name").getAsString();
			int dot = name.lastIndexOf('.');
			String id = "file_" + UUID.randomUUID().toString().replace("-", "");
			String key = id + (dot >= 0 ? name.substring(dot) : "");
			String type = text(params, "mime_type");
			byte[] bytes = Base64.getDecoder().decode(upload.get("data").getAsString());
			sFiles.put(key, new StoredFile(name, type != null ? type : "application/octet-stream", bytes));
			String now = date(System.currentTimeMillis());
			JsonObject file = new JsonObject();
			file.addProperty("id", id);
			file.addProperty("filename", name);
			file.addProperty("url", url(key));
			file.addProperty("size", bytes.length);
			file.addProperty("created_at", now);
			file.addProperty("updated_at", now);
			response.add("file", file);
		} else {
			return failure(404, "unknown path " + path);
		}
		JsonObject meta = new JsonObject();
		meta.addProperty("status", "ok");
		meta.addProperty("code", 200);
		meta.addProperty("method", path);
		JsonObject answer = new JsonObject();
		answer.add("meta", meta);
		answer.add("response", response);
		return answer;
	}

	private static JsonObject postJson(JsonObject post) {
		String id = post.get("id").getAsString();
		int count = 0;
		for (JsonObject comment : sComments) {
			if (id.equals(comment.get("post").getAsString())) {
				count++;
			}
		}
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("content", post.get("content").getAsString());
		json.addProperty("commentCount", count);
		json.addProperty("created_at", post.get("created_at").getAsString());
		json.addProperty("updated_at", post.get("created_at").getAsString());
		json.add("user", userJson(post.get("user").getAsString()));
		JsonObject wall = new JsonObject();
		wall.addProperty("id", post.get("wall").getAsString());
		json.add("wall", wall);
		JsonObject fields = new JsonObject();
		if (post.has("photos")) {
			StringBuilder ids = new StringBuilder();
			StringBuilder urls = new StringBuilder();
			for (JsonElement photoId : post.getAsJsonArray("photos")) {
				JsonObject photo = photo(photoId.getAsString());
				ids.append(ids.length() > 0 ? "," : "").append(photo.get("id").getAsString());
				urls.append(urls.length() > 0 ? "," : "").append(url(photo.get("file").getAsString()));
			}
			fields.addProperty("photoIds", ids.toString());
			fields.addProperty("photoUrls", urls.toString());
			fields.addProperty("smallPhotoUrls", urls.toString());
		}
		if (post.has("file")) {
			String key = post.get("file").getAsString();
			int dot = key.lastIndexOf('.');
			fields.addProperty("fileId", dot >= 0 ? key.substring(0, dot) : key);
			fields.addProperty("fileName", sFiles.get(key).name);
			fields.addProperty("fileUrl", url(key));
		}
		if (fields.size() > 0) {
			json.add("customFields", fields);
		}
		return json;
	}

	private static JsonObject commentJson(JsonObject comment) {
		JsonObject json = new JsonObject();
		json.addProperty("id", comment.get("id").getAsString());
		json.addProperty("parentId", comment.get("post").getAsString());
		json.addProperty("parentType", "Post");
		json.addProperty("content", comment.get("content").getAsString());
		json.addProperty("created_at", comment.get("created_at").getAsString());
		json.addProperty("updated_at", comment.get("created_at").getAsString());
		json.add("user", userJson(comment.get("user").getAsString()));
		if (comment.has("replyUser")) {
			json.add("replyUser", userJson(comment.get("replyUser").getAsString()));
		}
		return json;
	}

	private static JsonObject userJson(String userId) {
		JsonObject json = new JsonObject();
		json.addProperty("id", userId);
		json.addProperty("clientId", user(userId).get("anclientid").getAsString());
		json.addProperty("username", user(userId).get("name").getAsString());
		return json;
	}

	private static JsonObject user(String userId) {
		JsonObject user = sUsers.get(userId);
		if (user == null) {
			throw new IllegalStateException("social.json names a user not in school.json: " + userId);
		}
		return user;
	}

	private static JsonObject post(String id) {
		for (JsonObject post : sPosts) {
			if (id.equals(post.get("id").getAsString())) {
				return post;
			}
		}
		return null;
	}

	private static JsonObject photo(String id) {
		for (JsonObject photo : sPhotos) {
			if (id.equals(photo.get("id").getAsString())) {
				return photo;
			}
		}
		throw new IllegalStateException("social.json names a photo it lacks: " + id);
	}

	/** begin_time < created_at < end_time, either bound left out or "0" meaning none. */
	private static boolean inWindow(JsonObject item, JsonObject params) {
		long time = millis(item.get("created_at").getAsString());
		String begin = text(params, "begin_time");
		String end = text(params, "end_time");
		return (begin == null || "0".equals(begin) || time > Long.parseLong(begin))
				&& (end == null || "0".equals(end) || time < Long.parseLong(end));
	}

	/** Newest first (the app asks for sort=-created_at), then page (from 1) of limit. */
	private static List<JsonObject> page(List<JsonObject> items, JsonObject params) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(items);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(millis(b.get("created_at").getAsString()),
						millis(a.get("created_at").getAsString()));
			}
		});
		String limitText = text(params, "limit");
		String pageText = text(params, "page");
		int limit = limitText == null ? 20 : Integer.parseInt(limitText);
		int page = pageText == null ? 1 : Math.max(1, Integer.parseInt(pageText));
		int from = Math.min(sorted.size(), (page - 1) * limit);
		return sorted.subList(from, Math.min(sorted.size(), from + limit));
	}

	private static String url(String key) {
		return sBase + "/files/" + key;
	}

	private static String text(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static String date(long millis) {
		return format().format(new Date(millis));
	}

	private static long millis(String date) {
		try {
			return format().parse(date).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException("bad date " + date, e);
		}
	}

	private static JsonObject failure(int code, String message) {
		JsonObject meta = new JsonObject();
		meta.addProperty("status", "fail");
		meta.addProperty("code", code);
		meta.addProperty("message", message);
		JsonObject answer = new JsonObject();
		answer.add("meta", meta);
		return answer;
	}

	/** GET (or HEAD) /files/KEY: the stored bytes, a single "bytes=N-[M]" range honoured. */
	private static void file(HttpExchange exchange) throws IOException {
		StoredFile file;
		synchronized (LOCK) {
			file = sFiles.get(exchange.getRequestURI().getPath().substring("/files/".length()));
		}
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		int from = 0;
		int to = file.bytes.length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			if (bounds[0].length() > 0) {
				from = Integer.parseInt(bounds[0].trim());
				if (bounds[1].length() > 0) {
					to = Math.min(to, Integer.parseInt(bounds[1].trim()));
				}
				status = 206;
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + to + "/" + file.bytes.length);
			}
		}
		int length = Math.max(0, to - from + 1);
		exchange.getResponseHeaders().set("Content-Type", file.type);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		OutputStream out = exchange.getResponseBody();
		out.write(file.bytes, from, length);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
