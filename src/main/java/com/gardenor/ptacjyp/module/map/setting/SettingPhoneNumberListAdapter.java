/*
 * Backs a list of whitelist phone entries, where each row shows the phone name and number of the
 * WhiteListResult at that position. Rows are recycled: the first inflation stores a ViewHolder in
 * the view's tag, so later calls skip findViewById. The adapter keeps the caller's list reference
 * rather than a copy, so changes to that list appear after notifyDataSetChanged.
 */
package com.gardenor.ptacjyp.module.map.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.getwhitelist.PhoneEntity;
import com.gardenor.ptacjyp.entity.getwhitelist.WhiteListResult;

import java.util.List;

public class SettingPhoneNumberListAdapter extends BaseAdapter {
/**
 * 白名单列表Adapter
 */
	private List<WhiteListResult> mWhiteListResults;
	private int size;
	private Context mContext;
	
	public SettingPhoneNumberListAdapter (List<WhiteListResult> mWhiteList, 
			Context context) {
		this.mWhiteListResults = mWhiteList;
		this.mContext = context;
	}
	@Override
	public int getCount() {
		return mWhiteListResults.size();
	}

	@Override
	public Object getItem(int position) {
		return mWhiteListResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the items before it
		// change.
		return position;
	}
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder vh;
		if (converView == null) {
			converView =  LayoutInflater.from(mContext).inflate(R.layout.item_stucard_add_phone_number_list, null);
			vh = new ViewHolder();
			vh.mPhoneName = (TextView) converView.findViewById(R.id.tv_add_phone_name);
			vh.mPhoneNum = (TextView) converView.findViewById(R.id.tv_add_phone_number);
			converView.setTag(vh);
		} else {
			vh = (ViewHolder) converView.getTag();
		}
		// Each entry's getPhone() must be non-null, because its fields are read with no check.
		PhoneEntity mPhoneEntity = mWhiteListResults.get(position).getPhone();
		vh.mPhoneName.setText(mPhoneEntity.getPhonename());
		vh.mPhoneNum.setText(mPhoneEntity.getPhonenumber());
		return converView;
	}

	class ViewHolder {
		TextView mPhoneName;
		TextView mPhoneNum;
	}
}
