/*
 * A ListView that sends touches to the SlideView row under the finger and closes an opened row
 * when another row is pressed. Once the row reports a horizontal swipe, the list's own handling of
 * the gesture stops.
 */
package com.gardenor.ptacjyp.common.view.dropdown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.gardenor.ptacjyp.common.view.SlideView;

/**
 * 行为 SlideView 的ListView: 把触摸事件交给按下的那一行, 另一行被按下时收起先前滑开的行.
 */
public class SlideItemListview extends ListView {

	private SlideView mFocusedItemView;

	public SlideItemListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			View child = position == INVALID_POSITION ? null
					: getChildAt(position - getFirstVisiblePosition());
			SlideView touched = child instanceof SlideView ? (SlideView) child : null;
			// A press on another row, or on an empty area (touched is null), closes the row opened
			// before.
			if (mFocusedItemView != null && mFocusedItemView != touched) {
				mFocusedItemView.shrink();
			}
			mFocusedItemView = touched;
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(event)) {
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				// A copy turned into CANCEL makes the list drop its own press or scroll for this
				// gesture; the copy is recycled after use.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
