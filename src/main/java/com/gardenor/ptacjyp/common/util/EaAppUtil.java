/*
 * Static helpers: two work through the input-method service and do nothing if it is unavailable,
 * and one checks the external storage state.
 */
package com.gardenor.ptacjyp.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 应用工具：软键盘的开关，SD 卡是否可用。
 */
public class EaAppUtil {

	/** 收起软键盘 */
	public static void closeSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the window token of a focused view, so a non-Activity context, or one
		// without focus, leaves the keyboard as it is.
		if (imm != null && context instanceof Activity) {
			View focus = ((Activity) context).getCurrentFocus();
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/** 弹出软键盘 */
	public static void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/** SD 卡是否存在 */
	public static boolean isExitsSdcard() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
