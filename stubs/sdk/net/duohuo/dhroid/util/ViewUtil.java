// Stand-in for dhroid's ViewUtil (dhroid is served by no registry): shows a value in a view; an
// image view takes a URL (through ImageLoader) or a drawable id, a text view any value.
package net.duohuo.dhroid.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewUtil {

	public static void bindView(View view, Object value) {
		if (view instanceof ImageView) {
			ImageView image = (ImageView) view;
			if (value instanceof Integer) {
				image.setImageResource((Integer) value);
			} else if (value != null) {
				ImageLoader.getInstance().displayImage(value.toString(), image);
			} else {
				image.setImageDrawable(null);
			}
		} else if (view instanceof TextView) {
			((TextView) view).setText(value == null ? "" : value.toString());
		}
	}
}
