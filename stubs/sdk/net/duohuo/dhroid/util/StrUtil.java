// Stand-in for dhroid's StrUtil (dhroid is served by no registry): the string checks of the forms.
package net.duohuo.dhroid.util;

public class StrUtil {

	/** null, "" or only blanks. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static int strLength(String s) {
		return s == null ? 0 : s.length();
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNo(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	public static boolean isNumberLetter(String s) {
		return s != null && s.matches("[A-Za-z0-9]+");
	}

	public static boolean isNumber(String s) {
		return s != null && s.matches("\\d+");
	}
}
