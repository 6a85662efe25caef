/*
 * Shows attendance records as rows of student name, date and an in/out state label. The list is
 * reversed when the adapter is built, so rows appear in the reverse of the order received.
 */
package com.gardenor.ptacjyp.module.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.AttendanceResultEntity;

import java.util.Collections;
import java.util.List;

public class AttendanceActListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AttendanceResultEntity> mResultEntities;
	private Context mContext;

	public AttendanceActListViewAdapter(Context ctx,
			List<AttendanceResultEntity> mEntities) {
		mContext = ctx;
		// 获得LayoutInflater
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResultEntities = mEntities;
		// Collections.reverse works in place on the caller's list, so [a,b,c] becomes [c,b,a] for
		// the caller as well. Building a second adapter on the same list flips it back.
		Collections.reverse(mResultEntities);
	}

	@Override
	public int getCount() {
		return mResultEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mResultEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Holder pattern: the three TextViews are looked up once per inflated row and reused
		// through the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_attendance_listview,
					null);
			mHolder.mStuName = (TextView) convertView
					.findViewById(R.id.tv_student_name);
			mHolder.mStuDate = (TextView) convertView
					.findViewById(R.id.tv_student_time);
			mHolder.mStuState = (TextView) convertView
					.findViewById(R.id.tv_student_state);
			convertView.setTag(mHolder);
		}else {
			
			mHolder = (ViewHolder) convertView.getTag();
		}
		AttendanceResultEntity mResultEntity = mResultEntities.get(position);
		mHolder.mStuName.setText(mResultEntity.getStudent_name());
        mHolder.mStuDate.setText(mResultEntity.getAttdate());
        // States "1" gets the leave label and any other value the enter label. A null states value
        // throws NullPointerException.
        if (mResultEntity.getStates().equals("1")) {
        	mHolder.mStuState.setText("离开");
		}else {
			mHolder.mStuState.setText("进入");
		}
		return convertView;
	}
	
	class ViewHolder {
		private TextView mStuName,mStuDate,mStuState;
	}
	
	
}
