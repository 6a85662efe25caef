// Stand-in for dhroid's URLDrawableUtil (dhroid is served by no registry): the placeholder an
// Html.ImageGetter returns at once; it draws its drawable once that has been loaded.
package net.duohuo.dhroid.util;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class URLDrawableUtil extends BitmapDrawable {

	public Drawable drawable;

	@SuppressWarnings("deprecation")
	public URLDrawableUtil() {
		super();
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.setBounds(getBounds());
			drawable.draw(canvas);
		}
	}
}
