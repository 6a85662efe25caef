// Stand-in for AMap's com.amap.api.maps2d.MapView: a view that draws a plain background, holds one AMap,
// shows the info window of a marker as its child and passes taps to the map.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap mMap = new AMap(this);
	private View mWindow;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
	}

	public AMap getMap() {
		return mMap;
	}

	/** the map counts as loaded once the caller's setup has run: its OnMapLoadedListener hears it then */
	public void onCreate(Bundle savedInstanceState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mMap.loaded();
			}
		});
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** the info window shown above the point (null: none) */
	void showWindow(View window, Point point) {
		if (mWindow != null) {
			removeView(mWindow);
		}
		mWindow = window;
		if (window != null) {
			window.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = Math.max(0, point.x - window.getMeasuredWidth() / 2);
			params.topMargin = Math.max(0, point.y - window.getMeasuredHeight());
			addView(window, params);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMap.tap(event);
		return true;
	}
}
