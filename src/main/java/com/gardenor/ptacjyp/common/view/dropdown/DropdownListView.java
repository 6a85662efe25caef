/*
 * A ListView whose hidden header row acts as a pull-to-refresh trigger. A touch goes down while
 * the list is at its top, then is released more than 60 dp lower. The header then shows, the list
 * scrolls to it, and onRefresh is called once. onRefreshCompleteHeader hides the header and allows
 * the next refresh.
 */
package com.gardenor.ptacjyp.common.view.dropdown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.gardenor.ptacjyp.R;

/**
 * 下拉加载的ListView: 已在顶部时向下拉过一段距离并松手, 显示头部并回调 onRefresh,
 * 调用 onRefreshCompleteHeader 后隐藏头部. 头部占列表的第0行.
 */
public class DropdownListView extends ListView {

	public interface OnRefreshListenerHeader {
		void onRefresh();
	}

	private OnRefreshListenerHeader mRefreshListenerHeader;
	private View mHeadView;
	/**
	 * Blocks further onRefresh calls until onRefreshCompleteHeader is called.
	 */
	private boolean isRefreshing = false;
	/**
	 * Y of a down made at the top of the list, or -1 when the current gesture cannot trigger a
	 * refresh.
	 */
	private float mStartY = -1;
	private int mPullDistance;

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View head = LayoutInflater.from(context).inflate(R.layout.widget_dropdown_lv_head, this, false);
		mHeadView = head.findViewById(R.id.drop_down_head);
		mHeadView.setVisibility(View.GONE);
		// Passing false makes the header not selectable, so taps on it fire no item click.
		addHeaderView(head, null, false);
		// 60 dp in pixels; e.g. density 2 gives 120 px.
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListenerHead(OnRefreshListenerHeader listener) {
		mRefreshListenerHeader = listener;
	}

	public void onRefreshCompleteHeader() {
		isRefreshing = false;
		mHeadView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 头部隐藏时高度为0, 第一条数据贴顶也算在顶部
			boolean atTop = getFirstVisiblePosition() <= 1
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			mStartY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (mStartY >= 0 && !isRefreshing && mRefreshListenerHeader != null
					&& ev.getY() - mStartY > mPullDistance) {
				isRefreshing = true;
				mHeadView.setVisibility(View.VISIBLE);
				// Row 0 is the header, so selecting it scrolls the header into view.
				setSelection(0);
				mRefreshListenerHeader.onRefresh();
			}
			mStartY = -1;
			break;
		default:
			break;
		}
		// The event is always passed on, so normal list scrolling still works during a pull.
		return super.onTouchEvent(ev);
	}
}
