/*
 * Shows the given text as a short-duration toast in the given context.
 */
package com.gardenor.ptacjyp.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框工具
 */
public class EaToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
