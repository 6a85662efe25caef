/*
 * Scales an image with a pinch between 1x and 4x. The scale detector calls onScale, which clamps
 * the running scale, applies only the factor that remains after clamping to a matrix, and returns
 * to fitted display at 1x.
 */
package jk.im.circle.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以双指缩放的 ImageView
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();

	private float mScale = 1f;

	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
						// Recomputes the factor from the clamped scale. For example, at 3.5 a
						// pinch factor of 1.5 would give 5.25, which clamps to 4, so the matrix
						// scales by 4/3.5, about 1.14.
						factor = scale / mScale;
						mScale = scale;
						// Back at 1x the view returns to FIT_CENTER, and the next zoom recaptures
						// the fitted matrix below, dropping the old one.
						if (mScale == MIN_SCALE) {
							setScaleType(ScaleType.FIT_CENTER);
							return true;
						}
						if (getScaleType() != ScaleType.MATRIX) {
							mMatrix.set(getImageMatrix());
							setScaleType(ScaleType.MATRIX);
						}
						mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Always claims the event so the detector sees every pointer of the gesture.
		return true;
	}
}
