/*
 * Formats epoch milliseconds as text in the fixed GMT+8 zone, whatever the device zone is. It also
 * turns a millisecond string into a short label. Today and yesterday are found by comparing
 * yyyyMMdd strings in that zone, so the day boundary is midnight GMT+8.
 */
package com.gardenor.ptacjyp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具：北京时间，毫秒转文字，"今天/昨天" 的描述。
 */
public class EaDateUtil {

	private static final TimeZone BEIJING = TimeZone.getTimeZone("GMT+8");

	/** 当前时刻（北京时间），getTime() 为毫秒数 */
	public static Date getBeijingTime() {
		// The Date is just the current instant; getTime() gives plain epoch milliseconds, and the
		// GMT+8 zone only takes effect when getStringByFormat formats it.
		return Calendar.getInstance(BEIJING).getTime();
	}

	/** 按格式把毫秒数转为北京时间的文字 */
	public static String getStringByFormat(long millis, String format) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
		// zone must be set before format, or the device default zone would be used.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		sdf.setTimeZone(BEIJING);
		return sdf.format(new Date(millis));
	}

	/** 今天的时间为 "今天 HH:mm"，昨天的为 "昨天 HH:mm"，其余按格式；不是毫秒数时原样返回 */
	public static String formatDateTimeMillis2Desc(String millis, String format) {
		long time;
		try {
			time = Long.parseLong(millis);
		} catch (Exception e) {
			// Any input that is not a number, including null (parseLong throws on null), is
			// returned unchanged.
			return millis;
		}
		String day = getStringByFormat(time, "yyyyMMdd");
		long now = getBeijingTime().getTime();
		if (day.equals(getStringByFormat(now, "yyyyMMdd"))) {
			return "今天 " + getStringByFormat(time, "HH:mm");
		}
		// Yesterday is the calendar day of now minus exactly 24 hours; e.g. at 00:30 today the
		// subtraction lands at 00:30 of the previous day.
		if (day.equals(getStringByFormat(now - 24L * 3600 * 1000, "yyyyMMdd"))) {
			return "昨天 " + getStringByFormat(time, "HH:mm");
		}
		return getStringByFormat(time, format);
	}

	/** 毫秒数转 "yyyy-MM-dd HH:mm:ss" */
	public static String convertToTime(long millis) {
		return getStringByFormat(millis, "yyyy-MM-dd HH:mm:ss");
	}

	/** 毫秒数转 "HH:mm" */
	public static String convertToHM(long millis) {
		return getStringByFormat(millis, "HH:mm");
	}
}
