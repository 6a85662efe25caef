/*
 * A GridView that sets its own layout: five equal columns with no spacing, vertical centering, and
 * a measured height that grows to fit every row instead of being bounded by its parent.
 */
package com.gardenor.ptacjyp.module.schedule.xml;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.gardenor.ptacjyp.R;

public class ScheduleGridView extends GridView {
	
	private Activity mContext;

	public ScheduleGridView(Context context) {
		super(context);
		// The cast requires an Activity context; any other Context throws ClassCastException here
		// and in the two-argument constructor.
		mContext = (Activity) context;
		setGirdView();
		
	}

	public ScheduleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
		setGirdView();
	}
	
	private void setGirdView (){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);// 设置GridView布局参数
		setNumColumns(ScheduleActivity.WEEK_SCHEDULE_COUNT); // 设置列数,这个过程就是把整个页面等分成相应列数
		setGravity(Gravity.CENTER_VERTICAL);// 垂直居中
		setVerticalSpacing(0);
		setHorizontalSpacing(0); // 设置列与列之间的水平间距
		setBackgroundColor(getResources().getColor(R.color.calendar_background));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //使用绝对大小显示GirdView
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
		// Shifting by two keeps the size clear of the two high bits where MeasureSpec stores its
		// mode. AT_MOST with that large size lets the grid measure tall enough for all its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
