/*
 * Converts dp to pixels using the display density.
 */
package jk.im.circle.util;

import android.content.Context;

/**
 * 单位换算
 */
public class UnitChange {

	/**
	 * dp 转成 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds; for example, 3 dp at density 1.5 is
		// 4.5, plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
