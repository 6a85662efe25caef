/*
 * A horizontal AdapterView that, on each layout, makes a child for every adapter item and places
 * them side by side, shifted left by mScrollX. A GestureDetector fed from dispatchTouchEvent
 * handles drags and flings. Both change mScrollX through scrollToX, which clamps it to [0, mMaxX]
 * and requests a new layout. Flings run on a Scroller that computeScroll polls. onLayout
 * recomputes mMaxX from the content width.
 */
package com.gardenor.ptacjyp.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.gardenor.ptacjyp.R;

/**
 * A list laid out left to right that scrolls sideways; the items are apart by dividerWidth, with
 * the divider drawable drawn between them. A tap on an item calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	private Drawable mDivider;

	/**
	 * Gap in pixels between neighbouring items. It defaults to the divider's intrinsic width, or 0
	 * without a divider, and is never negative.
	 */
	private int mDividerWidth;

	/**
	 * Pixels of content scrolled off the left edge, kept within 0 to mMaxX.
	 */
	private int mScrollX;

	/**
	 * Content width minus view width, or 0 when everything fits; updated only in onLayout.
	 */
	private int mMaxX;

	private final Scroller mScroller;

	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Drops every child so the next layout builds fresh views instead of passing old ones
			// in as convertView.
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
				mDivider == null ? 0 : mDivider.getIntrinsicWidth());
		if (mDividerWidth < 0) {
			mDividerWidth = 0;
		}
		a.recycle();
		setWillNotDraw(false);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the distance moved since the previous scroll event and is positive when
				// dragging left, so a leftward drag reveals later items.
				scrollToX(mScrollX + (int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// vx is negated because a leftward fling (negative vx) must raise the offset; the
				// fling is bounded to 0..mMaxX.
				mScroller.fling(mScrollX, 0, (int) -vx, 0, 0, mMaxX, 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect r = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(r);
					if (r.contains((int) e.getX(), (int) e.getY())) {
						// The child index equals the adapter position because onLayout adds one
						// child per item, in order, from 0.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// getLeft already includes the -mScrollX shift, so adding mScrollX scrolls the item to
			// the left padding, clamped by scrollToX.
			scrollToX(getChildAt(position).getLeft() + mScrollX);
		}
	}

	private void scrollToX(int x) {
		// E.g. with mMaxX 300, x = -20 gives 0 and x = 350 gives 300.
		mScrollX = Math.max(0, Math.min(x, mMaxX));
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the height is not fixed, it is item 0's height plus vertical padding, capped by an
		// AT_MOST limit. E.g. an 80 px item, 8 px padding at top and bottom, and a 90 px limit
		// give 90.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			View first = mAdapter.getView(0, null, this);
			measureItem(first, heightMeasureSpec);
			int h = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	private void measureItem(View child, int heightMeasureSpec) {
		LayoutParams lp = child.getLayoutParams();
		int hSpec;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			int size = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
			hSpec = MeasureSpec.makeMeasureSpec(Math.max(0, size), lp != null && lp.height == LayoutParams.MATCH_PARENT
					? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		}
		// A positive fixed width is used exactly. WRAP_CONTENT and MATCH_PARENT items are both
		// measured at their own unconstrained width.
		int wSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(wSpec, hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
		int x = getPaddingLeft() - mScrollX;
		int y = getPaddingTop();
		for (int i = 0; i < count; i++) {
			// The child at the same index is offered as convertView; if the adapter returns a
			// different view, it replaces the old one at that index.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = mAdapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, i, lp, true);
			}
			measureItem(child, heightSpec);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			// The gap goes only between items. E.g. widths 100 and 120, gap 10, no padding and no
			// scroll put the items at 0 and 110, and x ends at 230.
			x += child.getMeasuredWidth() + (i < count - 1 ? mDividerWidth : 0);
		}
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		// Adding mScrollX undoes the shift and gives the full content width; with 230 of content
		// in a 200 px view, mMaxX becomes 30.
		int content = x + mScrollX + getPaddingRight();
		mMaxX = Math.max(0, content - (right - left));
		// If the content shrank under the current offset, the offset is clamped and layout runs
		// again, because the children were already placed with the old offset.
		if (mScrollX > mMaxX) {
			mScrollX = mMaxX;
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDivider != null && mDividerWidth > 0) {
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mDividerWidth, child.getBottom());
				mDivider.draw(canvas);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children see the event first, and the gesture detector always sees it too, so drags
		// scroll even over clickable children.
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every event keeps the rest of the gesture coming to this view when no child
		// takes it.
		return true;
	}
}
