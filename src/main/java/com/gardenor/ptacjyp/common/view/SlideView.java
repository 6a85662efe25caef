/*
 * A horizontal row whose content sits in holder, with the delete view following it past the right
 * edge. The owning list forwards touches to onRequireTouchEvent. It scrolls the row left by up to
 * the delete view's width and snaps fully open or shut on release.
 */
package com.gardenor.ptacjyp.common.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gardenor.ptacjyp.R;

/**
 * 可左滑的列表行: 内容放在 holder 中, 左滑露出右侧的删除按钮(delete).
 */
public class SlideView extends LinearLayout {

	private LinearLayout mViewContent;
	private View mDeleteView;
	private float mLastX;
	private float mDownX;

	public SlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(context, R.layout.temp_slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.holder);
		mDeleteView = findViewById(R.id.delete);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public View getDeleteView() {
		return mDeleteView;
	}

	public void shrink() {
		// Closes the row back to scroll 0, hiding the delete view.
		scrollTo(0, 0);
	}

	/**
	 * 由列表转来的触摸事件; 横向滑动过时返回true
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		int max = mDeleteView.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left lowers x, so the scroll grows. The value is clamped to
			// 0..delete width, and mLastX is updated at the end of every call, DOWN included.
			int scrollX = (int) (getScrollX() + mLastX - x);
			scrollTo(Math.max(0, Math.min(max, scrollX)), 0);
			break;
		case MotionEvent.ACTION_UP:
			// The row opens if more than half the delete view is revealed. E.g. with a width of
			// 120, a scroll of 70 opens to 120 and a scroll of 50 closes to 0.
			scrollTo(getScrollX() > max / 2 ? max : 0, 0);
			break;
		default:
			break;
		}
		mLastX = x;
		// Reports a swipe once the finger is more than a quarter of the delete width from the down
		// point; e.g. 120 px needs over 30 px. A zero width never reports one.
		return Math.abs(x - mDownX) > max / 4 && max > 0;
	}
}
