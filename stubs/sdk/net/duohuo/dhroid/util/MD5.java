// Stand-in for dhroid's MD5 (dhroid is served by no registry): MD5 hex of a text.
package net.duohuo.dhroid.util;

import java.security.MessageDigest;

public class MD5 {

	public static String encryptMD5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
