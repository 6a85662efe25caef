/*
 * Extends ListView with a pull-down header and a load-more footer. Pulling at the top grows the
 * header by a damped amount, and releasing past the refresh height calls startRefresh. Dragging
 * upward at the last row adds to mPullUp, and going past the same height calls startLoadMore, as a
 * footer tap also does. The listener's onRefresh and onLoadMore start the work, and the caller
 * ends it with stopRefresh or stopLoadMore, which clear the busy flags that block new triggers.
 */
package jk.im.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;

/**
 * 可下拉刷新、上拉(或点击底部)加载更多的 ListView
 */
public class XListView extends ListView {

	/**
	 * Damping: each pixel the finger moves changes the header by 1/1.8 pixel.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;

	private View mHeaderContent;

	private TextView mHeaderHint;

	private TextView mHeaderTime;

	private ProgressBar mHeaderProgress;

	private View mFooterView;

	private TextView mFooterHint;

	private ProgressBar mFooterProgress;

	/**
	 * 下拉超过这个高度松手即刷新
	 */
	private int mRefreshHeight;

	private int mHeaderHeight;

	/**
	 * -1 means no tracked position; every action other than down and move resets it.
	 */
	private float mLastY = -1;

	private float mPullUp;

	private boolean mPullRefreshing = false;

	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// 60 dp in pixels, for example 120 px at density 2; it is the threshold for both
		// pull-to-refresh and pull-up load-more.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed and hidden.
		setHeaderHeight(0);
		// Added as not selectable but still at position 0, which the top-of-list check in
		// onTouchEvent relies on.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer is also not selectable, so load-more runs from its own click listener rather
		// than from item clicks.
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 停止刷新,收起头部
	 */
	public void stopRefresh() {
		// Must be called once the work onRefresh started is done; until then pulls on the header
		// are ignored and load-more is blocked.
		mPullRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		// Clears the busy flag so a footer tap or a pull-up can trigger loading again.
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText("查看更多");
	}

	/**
	 * 设置上次刷新的时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, so pushing the header up stops at collapsed.
		mHeaderHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		if (lp != null) {
			lp.height = mHeaderHeight;
			mHeaderContent.setLayoutParams(lp);
		}
		// Hidden at 0 so the collapsed header takes no space.
		mHeaderContent.setVisibility(mHeaderHeight > 0 ? View.VISIBLE : View.GONE);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		setHeaderHeight(mRefreshHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignored while either operation runs, so a refresh blocks load-more and repeated triggers
		// are dropped.
		if (mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no tracked position starts tracking here and gives a zero delta.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Resizes the header only when no refresh runs, the list is at its top, and either the
			// header is already open or the finger moves down.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// For example, a 90 px downward move adds 50 px, and an upward move shrinks the
				// header at the same ratio.
				setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(mHeaderHeight > mRefreshHeight
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Consumes the move so the list does not scroll while the header is dragged.
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting it adds the upward distance.
				mPullUp -= deltaY;
			}
			break;
		default:
			// Every action other than down and move, including up and cancel, ends the drag here.
			mLastY = -1;
			// Releasing past the refresh height starts a refresh with the header held at that
			// height; otherwise the header snaps shut.
			if (!mPullRefreshing && mHeaderHeight > mRefreshHeight) {
				startRefresh();
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			// For example, with a 120 px threshold, 150 px of upward drag at the last row triggers
			// load-more.
			if (mPullUp > mRefreshHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// Events the header drag did not consume go to ListView, so normal scrolling and clicks
		// still work.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
