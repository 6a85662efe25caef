// Stand-in for dhroid's MD5 (dhroid is served by no registry): MD5 hex of a text, and the lookup of
// a stored download by the MD5 of its URL.
package net.duohuo.dhroid.util;

import java.lang.reflect.Field;
import java.security.MessageDigest;

import net.duohuo.dhroid.db.DhDB;

public class MD5 {

	public static String encryptMD5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * For a download entity (fields url, md5, id, fileSize, path, state; any case): sets its md5 from its url
	 * when it has none; true when a row of its class with that md5 is stored, whose id, fileSize,
	 * path and state are then copied into the entity.
	 */
	public static boolean checkMD5(Object entity, DhDB db) {
		try {
			Object md5 = field(entity, "md5").get(entity);
			if (md5 == null || md5.toString().length() == 0) {
				md5 = encryptMD5((String) field(entity, "url").get(entity));
				field(entity, "md5").set(entity, md5);
			}
			Object stored = db.queryFrist(entity.getClass(), "md5 = ?", md5);
			if (stored == null) {
				return false;
			}
			for (String name : new String[] { "id", "fileSize", "path", "state" }) {
				Field f = field(entity, name);
				f.set(entity, f.get(stored));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equalsIgnoreCase(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new NoSuchFieldException(name);
	}
}
