/*
 * Tracks one touch gesture at a time in mStartY and drives the header's visibility and tip text
 * from it. The refreshing flag blocks new pulls until the owner calls onRefreshComplete, and
 * setCanRefresh(true) must be called before any pull has effect.
 */
package com.gardenor.location.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;

/**
 * A list that refreshes when pulled down: with its first row in sight, a drag down further than
 * the header's height and a release show the header and call onRefresh; onRefreshComplete hides
 * it again. The header is row 0 of the list, so the adapter's rows start at position 1.
 */
public class PullRefreshListView extends ListView {

	public interface PullRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private PullRefreshListener mListener;
	private View mHeadView;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private boolean mCanRefresh;
	private boolean mRefreshing;
	/**
	 * -1 means the current gesture did not start with row 0 in sight, so it is ignored.
	 */
	private float mStartY = -1;
	/**
	 * 60 dp in pixels; at a density of 2.0, a pull must pass 120 px to trigger.
	 */
	private int mPullDistance;

	public PullRefreshListView(Context context) {
		this(context, null);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View head = LayoutInflater.from(context).inflate(R.layout.pull_refresh_head, this, false);
		// Only the inner child of the inflated header is shown and hidden; the wrapper stays added
		// as row 0.
		mHeadView = ((ViewGroup) head).getChildAt(0);
		mTipsTextView = (TextView) head.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		mHeadView.setVisibility(View.GONE);
		// Added in the constructor, before any adapter can be set; null data and false keep the
		// header row from being selected.
		addHeaderView(head, null, false);
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	public void setPullRefreshListener(PullRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mLastUpdatedTextView.setText(time);
	}

	public void onRefreshComplete(String time) {
		mRefreshing = false;
		setRefreshTime(time);
		mTipsTextView.setText(R.string.pull_to_refresh);
		mHeadView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Y is recorded only when the first visible row is the header, and a later move shows
			// the header only while the finger is below this point.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY >= 0 && !mRefreshing && mCanRefresh && ev.getY() > mStartY) {
				mHeadView.setVisibility(View.VISIBLE);
				mTipsTextView.setText(ev.getY() - mStartY > mPullDistance ? R.string.release_to_refresh
						: R.string.pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mStartY >= 0 && !mRefreshing && mCanRefresh) {
				if (mListener != null && ev.getY() - mStartY > mPullDistance) {
					mRefreshing = true;
					mTipsTextView.setText(R.string.refreshing);
					mHeadView.setVisibility(View.VISIBLE);
					// Scrolls back to the header so the refreshing tip stays in view while
					// onRefresh runs.
					setSelection(0);
					mListener.onRefresh();
				} else {
					mHeadView.setVisibility(View.GONE);
				}
			}
			mStartY = -1;
			break;
		default:
			break;
		}
		// The event always reaches ListView too, so normal scrolling still happens during a pull.
		return super.onTouchEvent(ev);
	}
}
