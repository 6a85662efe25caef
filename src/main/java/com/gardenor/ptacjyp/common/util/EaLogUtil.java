/*
 * Writes info or error lines to the Android log, tagged with the simple class name of the caller
 * object or Class.
 */
package com.gardenor.ptacjyp.common.util;

import android.util.Log;

/**
 * 日志工具：标签取自调用者（Context 或 Class）的类名，消息可为 null。
 */
public class EaLogUtil {

	/**
	 * A Class argument gives its own name rather than "Class"; null falls back to a fixed tag.
	 */
	private static String tag(Object from) {
		if (from instanceof Class) {
			return ((Class<?>) from).getSimpleName();
		}
		return from == null ? "EaLogUtil" : from.getClass().getSimpleName();
	}

	public static void i(Object from, String msg) {
		// A null message is logged as the text "null".
		Log.i(tag(from), String.valueOf(msg));
	}

	public static void e(Object from, String msg) {
		Log.e(tag(from), String.valueOf(msg));
	}
}
