/*
 * Wraps View.postOnAnimation so the runnable runs on the view's next animation frame.
 */
package jk.im.chat.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
