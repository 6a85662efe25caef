/*
 * A LinearLayout that reports the soft keyboard showing or hiding by watching its own height. A
 * shrink reports KEYBORAD_SHOW and growth reports KEYBORAD_HIDE.
 */
package com.gardenor.ptacjyp.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 监听软键盘弹出/收起的布局：高度变小为弹出（状态 1），恢复为收起（状态 0）。
 */
public class KeyboradLinearLayoutView extends LinearLayout {

	public static final int KEYBORAD_HIDE = 0;

	public static final int KEYBORAD_SHOW = 1;

	private KeyBordStateListener mListener;

	public KeyboradLinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyBordStateListener(KeyBordStateListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first size (old height 0) and width changes such as rotation report nothing; equal
		// heights fall through both branches and report nothing as well.
		if (mListener == null || oldh == 0 || oldw != w) {
			return;
		}
		if (h < oldh) {
			mListener.stateChange(KEYBORAD_SHOW);
		} else if (h > oldh) {
			mListener.stateChange(KEYBORAD_HIDE);
		}
	}

	public interface KeyBordStateListener {
		void stateChange(int state);
	}
}
