// Stand-in for dhroid's net.cache.CacheManager: DhNet's answers kept as files in the app's cache dir.
package net.duohuo.dhroid.net.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class CacheManager {

	public CacheManager() {
	}

	private static File dir() {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			File dir = new File(app.getCacheDir(), "dhnet");
			dir.mkdirs();
			return dir;
		} catch (Exception e) {
			return null;
		}
	}

	private static File file(String key) {
		File dir = dir();
		if (dir == null) {
			return null;
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : md5) {
				name.append(String.format("%02x", b));
			}
			return new File(dir, name.toString());
		} catch (Exception e) {
			return null;
		}
	}

	public static String get(String key) {
		File f = file(key);
		if (f == null || !f.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				byte[] data = new byte[(int) f.length()];
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
				return new String(data, 0, off, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static void put(String key, String body) {
		File f = file(key);
		if (f == null || body == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			f.delete();
		}
	}

	/** Deletes the answers stored more than the given number of days ago; 0 deletes all. */
	public void deleteByDate(int days) {
		File dir = dir();
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		long before = System.currentTimeMillis() - days * 24L * 3600 * 1000;
		for (File f : files) {
			if (days <= 0 || f.lastModified() < before) {
				f.delete();
			}
		}
	}
}
