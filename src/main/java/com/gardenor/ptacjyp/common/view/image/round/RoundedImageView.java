/*
 * An ImageView that clips its normal drawing to a rounded rectangle or an oval inside the padding.
 * It then optionally strokes a border along the same shape. Radius and border width come from XML
 * attributes in pixels, and the border color can follow the view's drawable state.
 */
package com.gardenor.ptacjyp.common.view.image.round;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardenor.ptacjyp.R;

/**
 * 圆角(或圆形)的 ImageView,可带边框。属性:riv_corner_radius, riv_border_width,
 * riv_border_color, riv_oval
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius;

	private float mBorderWidth;

	/**
	 * Black is used when riv_border_color is absent.
	 */
	private ColorStateList mBorderColor = ColorStateList.valueOf(Color.BLACK);

	private boolean mOval;

	private final Path mPath = new Path();

	private final RectF mRect = new RectF();

	/**
	 * The stroke style is set once in the constructor; width and color are set on each draw.
	 */
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, 0);
		ColorStateList borderColor = a.getColorStateList(R.styleable.RoundedImageView_riv_border_color);
		if (borderColor != null) {
			mBorderColor = borderColor;
		}
		mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed on every draw, which also undoes the border inset left on this shared
		// rectangle by the previous draw.
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		mPath.reset();
		if (mOval) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		// The clip is saved and restored so that it applies only to the image and not to the
		// border drawn afterwards.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor.getColorForState(getDrawableState(),
					mBorderColor.getDefaultColor()));
			// A stroke is centred on its path, so insetting by half the width keeps the whole
			// border inside the content box; e.g. a width of 4 insets each side by 2.
			mRect.inset(mBorderWidth / 2, mBorderWidth / 2);
			if (mOval) {
				canvas.drawOval(mRect, mBorderPaint);
			} else {
				canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
			}
		}
	}
}
