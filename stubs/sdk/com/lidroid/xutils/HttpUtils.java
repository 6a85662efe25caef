// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: file downloads (resumed with a Range header) and
// multipart POSTs over HttpURLConnection, each on its own worker thread, callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final int TIMEOUT = 15000;

	/**
	 * Fetches url into the file target. With autoResume and a partly written target it asks only for the rest
	 * (Range); a server that answers 200 instead gets the file rewritten. autoRename (renaming by the server's
	 * file name) is not done: the caller passes false.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>(callBack);
		handler.start();
		new Thread("xutils-download") {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					long have = autoResume && file.isFile() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					handler.setConnection(conn);
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						handler.failure(new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
						return;
					}
					boolean append = code == HttpURLConnection.HTTP_PARTIAL;
					long current = append ? have : 0;
					long length = conn.getContentLengthLong();
					long total = length < 0 ? -1 : current + length;
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						byte[] buf = new byte[8192];
						int n;
						long reported = 0;
						long shown = -1;
						while ((n = in.read(buf)) != -1) {
							if (handler.isCancelled()) {
								return;
							}
							out.write(buf, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - reported >= 300) {
								reported = now;
								shown = current;
								handler.loading(total, current, false);
							}
						}
						if (shown != current) {
							handler.loading(total < 0 ? current : total, current, false);
						}
					} finally {
						out.close();
						in.close();
					}
					handler.success(new ResponseInfo<File>(file, code));
				} catch (IOException e) {
					handler.failure(new HttpException(e), String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
		return handler;
	}

	/** Sends the params as a multipart/form-data body (POST) and hands back the reply body as text. */
	public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			RequestCallBack<String> callBack) {
		final HttpHandler<String> handler = new HttpHandler<String>(callBack);
		handler.start();
		new Thread("xutils-send") {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String boundary = "----xutils" + System.nanoTime();
					long total = 0;
					for (Object[] part : params.getParts()) {
						total += head(boundary, part).length + 2;
						total += part[1] instanceof File ? ((File) part[1]).length() : utf8(String.valueOf(part[1])).length;
					}
					byte[] end = utf8("--" + boundary + "--\r\n");
					total += end.length;
					conn = (HttpURLConnection) new URL(url).openConnection();
					handler.setConnection(conn);
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method.name());
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(total);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					long current = 0;
					for (Object[] part : params.getParts()) {
						byte[] head = head(boundary, part);
						out.write(head);
						current += head.length;
						if (part[1] instanceof File) {
							InputStream in = new FileInputStream((File) part[1]);
							try {
								byte[] buf = new byte[8192];
								int n;
								while ((n = in.read(buf)) != -1) {
									out.write(buf, 0, n);
									current += n;
									handler.loading(total, current, true);
								}
							} finally {
								in.close();
							}
						} else {
							byte[] value = utf8(String.valueOf(part[1]));
							out.write(value);
							current += value.length;
						}
						out.write(utf8("\r\n"));
						current += 2;
					}
					out.write(end);
					out.close();
					handler.loading(total, total, true);
					int code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							body.write(buf, 0, n);
						}
						in.close();
					}
					String text = body.toString("UTF-8");
					if (code >= 300) {
						handler.failure(new HttpException(code, conn.getResponseMessage()), text);
					} else {
						handler.success(new ResponseInfo<String>(text, code));
					}
				} catch (IOException e) {
					handler.failure(new HttpException(e), String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
		return handler;
	}

	private static byte[] head(String boundary, Object[] part) {
		StringBuilder sb = new StringBuilder("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
		if (part[1] instanceof File) {
			sb.append("; filename=\"").append(((File) part[1]).getName()).append("\"\r\n");
			sb.append("Content-Type: application/octet-stream\r\n");
		} else {
			sb.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n");
		}
		return utf8(sb.append("\r\n").toString());
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
