/*
 * Binds a list of SoftwareEntity records to rows of an Android list view, reusing each inflated
 * row through a ViewHolder kept in the row's tag. getView reads the entity at the requested
 * position and fills the name, company, introduction, size and praise-count text views. Where a
 * value is missing, it shows fixed fallback text instead.
 */
package com.gardenor.ptacjyp.test;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.SoftwareEntity;

import java.util.List;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.adapter.INetAdapter;

public class TestAdapter extends BaseAdapter implements INetAdapter{
	private List<SoftwareEntity> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	
	private MyApplication mApplication;
	Dialog progressDialoger;
	public String pageParams = Const.netadapter_page_no;
	public String stepParams = Const.netadapter_step;
	Boolean isLoading = false;
	boolean singleList = false;

	public boolean showProgressOnLoadFrist = true;

	private String timeline = null;
	private String timelineParam = Const.netadapter_timeline;
	private String timelineinjson = Const.netadapter_json_timeline;
	
	/**
	 * Keeps the caller's list itself rather than a copy, so getCount and getView always reflect
	 * what that list holds when the view asks.
	 */
	public TestAdapter(Context context,List<SoftwareEntity> list){
		mList=list;
		this.mContext=context;
		mInflater=LayoutInflater.from(mContext);
	}
	public int getCount() {
			return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The id is just the position, so a row's id changes whenever items are inserted or removed
	 * ahead of it.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated only when no recycled view is offered; otherwise the holder
		// saved in the tag skips the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_application_list, null);
			holder = new ViewHolder();
			holder.items_tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.items_tv_name_company = (TextView) convertView.findViewById(R.id.tv_name_company);
			holder.items_tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.itemsIcon_tong = (ImageView) convertView.findViewById(R.id.iv_tong);
			holder.item_iv_down = (TextView) convertView.findViewById(R.id.iv_down);
			holder.item_tv_praise_size = (TextView) convertView.findViewById(R.id.tv_praise_size);
			holder.app_size = (TextView) convertView.findViewById(R.id.tv_size);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getName() must not be null, because trim() is called on it directly.
		SoftwareEntity aResource = (SoftwareEntity) mList.get(position);
		holder.items_tv_name.setText(aResource.getName().trim());
		holder.items_tv_name_company.setText(aResource.getCompanyName());
		// Both null and the empty string take the placeholder branch, so an empty introduction
		// never shows the bare prefix.
		if (aResource.getIntroduction() != null && !"".equals(aResource.getIntroduction())) {
			holder.items_tv_content.setText("简介:"+aResource.getIntroduction());
		} else {
			holder.items_tv_content.setText("简介:暂无");
		}
		// Only null falls back; a size of 12 shows as "12M" and a missing size shows as "0M".
		if (aResource.getSize() != null) {
			holder.app_size.setText(aResource.getSize()+"M");
		} else {
			holder.app_size.setText("0M");
		}
		// A null or empty right count is shown as a count of zero, keeping the same suffix as real
		// counts.
		if (aResource.getRightCount() != null && !"".equals(aResource.getRightCount())) {
			holder.item_tv_praise_size.setText(aResource.getRightCount()+"人点赞");
		} else {
			holder.item_tv_praise_size.setText("0人点赞");
		}
		return convertView;
	}

	/**
	 * Child views of one row, looked up once at inflation and reused whenever that row is recycled
	 * for another position.
	 */
	static class ViewHolder {
		TextView items_tv_name;
		TextView items_tv_name_company;
		TextView items_tv_content;
		ImageView itemsIcon_tong;
		TextView item_iv_down;
		TextView item_tv_praise_size;
		TextView app_size;
	}
	@Override
	public String getTag() {
		return null;
	}
	@Override
	public void refresh() {
		
	}
	@Override
	public void setOnLoadSuccess(LoadSuccessCallBack loadSuccessCallBack) {
		
	}
	@Override
	public void removeOnLoadSuccess(LoadSuccessCallBack loadSuccessCallBack) {
		
	}
	@Override
	public void setOnTempLoadSuccess(LoadSuccessCallBack loadSuccessCallBack) {
		
	}
	@Override
	public void showNextInDialog() {
		
	}
	@Override
	public void showNext() {
		
	}
	@Override
	public Boolean hasMore() {
		return null;
	}

}
