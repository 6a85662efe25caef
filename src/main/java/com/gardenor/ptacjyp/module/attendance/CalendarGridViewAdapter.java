/*
 * Builds the seven day cells once in the constructor and returns those same views from getView,
 * ignoring convertView. Dates and POSITION are filled before any view is made, because createView
 * reads both of them. Callers can reach the cells through viewList, and each cell's date through
 * its ViewHolder tag.
 */
package com.gardenor.ptacjyp.module.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 考勤日历一周的七天，从传入的日期起。每个格子的 id 为 position+5000，tag 为 ViewHolder，
 * ViewHolder.dayTxt 的 tag 为日期 "yyyy年MM月dd日"。
 */
public class CalendarGridViewAdapter extends BaseAdapter {

	private static final int DAYS = 7;

	/** 各天的格子，按位置 */
	public List<View> viewList = new ArrayList<View>();

	/** 今天的位置，不在这一周时为 -1 */
	public int POSITION = -1;

	private List<Date> mDays = new ArrayList<Date>();

	private LayoutInflater mInflater;

	private SimpleDateFormat mTagFormat = new SimpleDateFormat("yyyy年MM月dd日");

	public CalendarGridViewAdapter(Context context, Calendar start) {
		mInflater = LayoutInflater.from(context);
		// Cloned so that stepping through the week does not move the caller's Calendar.
		Calendar day = (Calendar) start.clone();
		String today = mTagFormat.format(new Date());
		for (int i = 0; i < DAYS; i++) {
			mDays.add(day.getTime());
			// Compared as formatted day strings, so the time of day is ignored: a start of Monday
			// 00:00 with today being Wednesday 15:30 gives POSITION 2.
			if (today.equals(mTagFormat.format(day.getTime()))) {
				POSITION = i;
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// This second loop runs only after POSITION is final, so the highlight in createView lands
		// on the right cell.
		for (int i = 0; i < DAYS; i++) {
			viewList.add(createView(i));
		}
	}

	private View createView(int position) {
		View view = mInflater.inflate(R.layout.item_calendar, null);
		ViewHolder holder = new ViewHolder();
		holder.dayTxt = (TextView) view.findViewById(R.id.calendar_day_item);
		Calendar day = Calendar.getInstance();
		day.setTime(mDays.get(position));
		holder.dayTxt.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		holder.dayTxt.setTag(mTagFormat.format(mDays.get(position)));
		// Adding 5000 gives each cell its own id: the fourth day, position 3, gets id 5003.
		view.setId(position + 5000);
		view.setTag(holder);
		if (position == POSITION) {
			view.setBackgroundResource(R.drawable.bg_today);
		}
		return view;
	}

	@Override
	public int getCount() {
		return DAYS;
	}

	@Override
	public Object getItem(int position) {
		return mDays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Always hands back the prebuilt cell, so each day keeps its tags and its today background
		// across redraws.
		return viewList.get(position);
	}

	public static class ViewHolder {
		public TextView dayTxt;
	}
}
