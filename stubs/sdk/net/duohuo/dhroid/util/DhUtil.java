// Stand-in for dhroid's DhUtil (dhroid is served by no registry): dp to pixels.
package net.duohuo.dhroid.util;

import android.content.Context;

public class DhUtil {

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
