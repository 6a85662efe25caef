package jk.im.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局的键值存储(SharedPreferences)
 */
public class SystemMap {

	private static final String NAME = "im_system_map";

	private static SharedPreferences mPreferences;

	public static void init(Context context) {
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public static void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public static void setLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
}
