package com.arrownock.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.arrownock.exception.ArrownockException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Arrownock social client (com.arrownock.social.AnSocial), written from the app's
 * calls. sendRequest posts the path, method and parameters as JSON to the social part of the
 * stand-in IM service (standin.SocialServer: http://ptacjyp.host:ptacjyp.social.port/social/PATH);
 * a Map parameter goes as a JSON object, an AnSocialFile as its name and base64 bytes under "files".
 * It returns at once and answers on the main looper after it has returned: onSuccess when the
 * answer's meta.code is 200, else onFailure.
 */
public class AnSocial {

	public AnSocial(Context context, String appKey) throws ArrownockException {
	}

	/** The service is on this machine: plain HTTP either way. */
	public void setSecureConnection(boolean secure) {
	}

	public void sendRequest(String path, AnSocialMethod method, Map<String, Object> params,
			final IAnSocialCallback callback) throws ArrownockException {
		final String port = System.getProperty("ptacjyp.social.port");
		if (port == null) {
			throw new ArrownockException("ptacjyp.social.port is not set", 3102);
		}
		final String url = "http://" + System.getProperty("ptacjyp.host", "127.0.0.1") + ":" + port
				+ "/social/" + path;
		final JSONObject body = new JSONObject();
		try {
			JSONObject values = new JSONObject();
			JSONObject files = new JSONObject();
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					Object value = entry.getValue();
					if (value instanceof AnSocialFile) {
						AnSocialFile file = (AnSocialFile) value;
						files.put(entry.getKey(), new JSONObject().put("name", file.mName)
								.put("data", Base64.getEncoder().encodeToString(file.data())));
					} else if (value instanceof Map) {
						values.put(entry.getKey(), new JSONObject((Map<?, ?>) value));
					} else {
						values.put(entry.getKey(), value == null ? JSONObject.NULL : value);
					}
				}
			}
			body.put("method", method == null ? "GET" : method.name()).put("params", values)
					.put("files", files);
		} catch (JSONException e) {
			throw new ArrownockException(e.getMessage(), 3104);
		} catch (IOException e) {
			throw new ArrownockException(e.getMessage(), 3104);
		}
		final CountDownLatch returned = new CountDownLatch(1);
		new Thread("AnSocial-" + path) {
			@Override
			public void run() {
				JSONObject answer;
				try {
					answer = post(url, body.toString());
				} catch (Exception e) {
					answer = failure(e.toString());
				}
				final JSONObject response = answer;
				try {
					returned.await();
				} catch (InterruptedException ignored) {
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						JSONObject meta = response.optJSONObject("meta");
						if (meta != null && meta.optInt("code") == 200) {
							callback.onSuccess(response);
						} else {
							callback.onFailure(response);
						}
					}
				});
			}
		}.start();
		returned.countDown();
	}

	private static JSONObject post(String url, String body) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				in.close();
			}
			String text = bytes.toString("UTF-8");
			return text.length() > 0 ? new JSONObject(text)
					: failure("HTTP " + connection.getResponseCode());
		} finally {
			connection.disconnect();
		}
	}

	private static JSONObject failure(String message) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("meta", new JSONObject().put("status", "fail").put("code", -1)
					.put("message", message));
		} catch (JSONException ignored) {
		}
		return answer;
	}
}
