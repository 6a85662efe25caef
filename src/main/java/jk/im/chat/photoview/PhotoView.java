/*
 * Zooms an image on double tap. A GestureDetector reports the tap, and zoomTo switches the view to
 * matrix scaling and moves from the current scale to the target in eight steps, each step
 * reposting itself through SDK16.postOnAnimation. Every step rebuilds its matrix from the base
 * matrix captured at the first zoom, so scales never pile up.
 */
package jk.im.chat.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 查看大图的 ImageView:双击放大,再双击还原(动画在下一帧逐步进行)
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 2.5f;

	private static final int ZOOM_STEPS = 8;

	private final Matrix mBaseMatrix = new Matrix();

	private float mScale = 1f;

	private GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// onTouchEvent returns the detector's result, so returning true on down
						// keeps the view receiving the rest of the gesture, which the double tap
						// needs.
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Any scale above 1 goes back to 1, otherwise to 2.5; a second double tap
						// at 2.5 therefore returns to 1.
						float target = mScale > 1f ? 1f : MAX_SCALE;
						zoomTo(target, e.getX(), e.getY());
						return true;
					}
				});
	}

	private void zoomTo(final float target, final float focusX, final float focusY) {
		if (getScaleType() != ScaleType.MATRIX) {
			// Captures the fitted image matrix once, before leaving the fitted scale type, as the
			// base every later step scales from.
			mBaseMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		final float start = mScale;
		SDK16.postOnAnimation(this, new Runnable() {
			int step = 0;

			@Override
			public void run() {
				step++;
				// Linear interpolation: from 1 to 2.5, the scale is 1.1875 at step 1 and 1.375 at
				// step 2, reaching exactly 2.5 at step 8.
				mScale = start + (target - start) * step / ZOOM_STEPS;
				Matrix matrix = new Matrix(mBaseMatrix);
				matrix.postScale(mScale, mScale, focusX, focusY);
				setImageMatrix(matrix);
				if (step < ZOOM_STEPS) {
					SDK16.postOnAnimation(PhotoView.this, this);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
