/*
 * Configures a grid in code, with no XML layout, so it can be created with only a Context.
 */
package com.gardenor.ptacjyp.module.attendance;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.gardenor.ptacjyp.R;

/**
 * 考勤日历：一行七天
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		// Full width, with the height wrapping its rows.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setNumColumns(7);
		setGravity(Gravity.CENTER_VERTICAL);
		// The 1-pixel gaps between cells let the grid's background colour show through as lines
		// between the days.
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
		setBackgroundColor(getResources().getColor(R.color.calendar_background));
	}
}
