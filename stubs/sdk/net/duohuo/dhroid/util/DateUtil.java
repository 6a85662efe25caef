// Stand-in for dhroid's DateUtil (dhroid is served by no registry): times as text.
package net.duohuo.dhroid.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** "yyyy-MM-dd HH:mm:ss". */
	public static String convertToTime(long time) {
		return getStringByFormat(time, "yyyy-MM-dd HH:mm:ss");
	}

	/** "yyyyMMddHHmmss". */
	public static String convertToStringTime(long time) {
		return getStringByFormat(time, "yyyyMMddHHmmss");
	}

	public static String getStringByFormat(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
