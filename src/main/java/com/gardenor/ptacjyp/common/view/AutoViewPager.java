/*
 * A frame wrapping a ViewPager of ImageViews that moves ahead one page every four seconds,
 * wrapping back to the first, with an optional row of dots marking the selected page. The caller
 * sets autoViewPagerCallBack, then calls setSize. setSize builds the pages, hands each ImageView
 * to the callback, installs the adapter and starts the loop. The handler runnable reposts itself
 * until setSize is called again or the view is detached.
 */
package com.gardenor.ptacjyp.common.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardenor.ptacjyp.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.view.faceview.FaceVPAdapter;

/**
 * 自动轮播的广告栏：每页一个ImageView，由回调设置图片与点击
 */
public class AutoViewPager extends FrameLayout {

	/** 每一页的ImageView交给调用者设置，ImageView的tag为页码(Integer) */
	public interface AutoViewPagerCallBack {
		void setView(ImageView view);
	}

	/**
	 * Must be set before setSize, since pages are handed to it only while they are created; if it
	 * is null the pages stay blank.
	 */
	public AutoViewPagerCallBack autoViewPagerCallBack;

	/** 轮播间隔 */
	private static final int LOOP_TIME = 4000;

	private ViewPager mViewPager;
	private LinearLayout mPointsLayout;
	private List<View> mPages = new ArrayList<View>();
	private List<ImageView> mPoints = new ArrayList<ImageView>();
	/**
	 * Read only inside setSize, so isHavaPoint must be called before setSize to decide whether
	 * dots are built.
	 */
	private boolean mHavaPoint = true;
	private Handler mHandler = new Handler();

	private Runnable mLoop = new Runnable() {
		@Override
		public void run() {
			// With zero or one page there is nothing to advance, though the loop still reposts.
			// With 3 pages, from page 2: (2 + 1) % 3 = 0, back to the first page.
			if (mPages.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size());
			}
			// Reposting keeps the loop alive; only the removeCallbacks calls in setSize and
			// onDetachedFromWindow stop it.
			mHandler.postDelayed(mLoop, LOOP_TIME);
		}
	};

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_auto_looper_viewpager, this, true);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_ViewPager);
		mPointsLayout = (LinearLayout) findViewById(R.id.viewpager_PointsLayout);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mPoints.size(); i++) {
					// Dots share page indexes, so only the selected page's dot is highlighted;
					// when no dots were built this loop does nothing.
					mPoints.get(i).setImageResource(i == position ? R.drawable.dot_selected : R.drawable.dot_unselected);
				}
			}
		});
	}

	/**
	 * 是否显示页码圆点
	 */
	public void isHavaPoint(boolean havaPoint) {
		mHavaPoint = havaPoint;
		mPointsLayout.setVisibility(havaPoint ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置页数：为每一页建一个ImageView并交给回调，然后开始轮播
	 */
	public void setSize(int size) {
		// Cancelling first stops a second loop from starting on repeated calls, which would
		// advance pages twice as often.
		mHandler.removeCallbacks(mLoop);
		mPages.clear();
		mPoints.clear();
		mPointsLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(i);
			if (autoViewPagerCallBack != null) {
				autoViewPagerCallBack.setView(view);
			}
			mPages.add(view);
			if (mHavaPoint) {
				View dot = LayoutInflater.from(getContext()).inflate(
						R.layout.widget_dot_image, mPointsLayout, false);
				ImageView point = (ImageView) dot.findViewById(R.id.face_dot);
				// The first dot starts selected because the new adapter opens on page 0.
				point.setImageResource(i == 0 ? R.drawable.dot_selected : R.drawable.dot_unselected);
				mPointsLayout.addView(dot);
				mPoints.add(point);
			}
		}
		mViewPager.setAdapter(new FaceVPAdapter(mPages));
		mHandler.postDelayed(mLoop, LOOP_TIME);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so the handler does not keep posting once the view leaves the window.
		mHandler.removeCallbacks(mLoop);
		super.onDetachedFromWindow();
	}
}
