/*
 * Adapts a list of fencing result entities to list rows, each showing a trimmed name and a time.
 * Rows are recycled: the first bind inflates the layout and caches its two text views in a holder
 * tag, and later binds fetch that holder. The list passed in is kept by reference and indexed
 * directly by position.
 */
package com.gardenor.ptacjyp.module.map.safety;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.entity.fencing.FencingResultEntity;

import java.util.List;

public class SafetyListViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<FencingResultEntity> mFencingList;

	public SafetyListViewAdapter(Context context,List<FencingResultEntity> mList) {
		this.mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mFencingList = mList;

	}

	@Override
	public int getCount() {
		return mFencingList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFencingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler mHoder;
		// No recycled row exists yet, so one is inflated and its holder is saved in the tag.
		if (converView == null) {
			converView = mLayoutInflater.inflate(
					R.layout.listview_history_position_item, null);
			mHoder = new ViewHodler();
			mHoder.mLocationName = (TextView) converView
					.findViewById(R.id.listview_history_location_name);
			mHoder.mLocationDate = (TextView) converView
					.findViewById(R.id.listview_history_location_time);
			converView.setTag(mHoder);
		} else {
			mHoder = (ViewHodler) converView.getTag();
		}
		FencingResultEntity mFencingResultEntity = mFencingList.get(position);
		String nameType = mFencingResultEntity.getFencingname();
		// Removes the final character of the name, so "School2" becomes "School"; a name of length
		// zero throws here.
		String sureName =  nameType.substring(0, nameType.length()-1);

		mHoder.mLocationName.setText(sureName);
		// Shows the clock time at binding, so every row displays when it was drawn rather than a
		// value from the entity.
		mHoder.mLocationDate.setText(EaDateUtil
				.convertToTime(System.currentTimeMillis()));
		return converView;
	}

	class ViewHodler {
		TextView mLocationName;
		TextView mLocationDate;
	}

}
