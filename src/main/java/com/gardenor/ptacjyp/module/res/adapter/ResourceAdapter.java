/*
 * Lists local resource files with a type icon, name and size, and in edit mode a checkbox per row
 * whose state is tracked by position. The resource list is static, so every instance and getDatas
 * see the list passed to the most recent constructor. configCheckMap, remove and getCheckMap let
 * the caller select all, delete items and read selections. configCheckMap and remove do not
 * redraw, so rows change only after notifyDataSetChanged.
 */
package com.gardenor.ptacjyp.module.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.LocalResourseEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地资源适配器
 *
 */
public class ResourceAdapter extends BaseAdapter {

	// ******************************全局变量******************************//
	// 本地资源对象的集合
	public static List<LocalResourseEntity> mResources;
	// 是否可编辑
	private boolean isCanRemove;
	// 上下文
	private Context mContext;
	private LayoutInflater mInflater;

	// 每一项的选中状态
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	
 	public ResourceAdapter(Context icontext, List<LocalResourseEntity> iResources,boolean flag) {
		mContext=icontext;
		mResources=iResources;
		mInflater=LayoutInflater.from(icontext);
		isCanRemove=flag;
	}
 	
 	
	@Override
	public int getCount() {
		// A null list counts as empty, though getItem and getView still need it non-null.
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public Object getItem(int position) {
		return mResources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return  0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LocalResourseEntity mResource=mResources.get(position);
		ViewHolder viewHolder=null;
		//convertView为null的时候初始化convertView。
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.item_local_resource_model, parent, false);
			viewHolder=new ViewHolder();
			viewHolder.img_resourceIco=(ImageView) convertView.findViewById(R.id.iv_resource_icon);
			viewHolder.tv_fileName=(TextView) convertView.findViewById(R.id.tv_resource_fileName);
			viewHolder.tv_fileSize=(TextView) convertView.findViewById(R.id.tv_resource_fileSize);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The first match wins, and matching is a case-sensitive substring search: "a.pdf.txt"
		// gets the pdf icon, while "A.PDF" falls through to the default icon.
		String icon=mResource.getIncon();
		if(icon.contains("last")){
			viewHolder.img_resourceIco.setImageResource(R.drawable.doc_resource_down);
		}else if(icon.contains("pdf")){
			viewHolder.img_resourceIco.setImageResource(R.drawable.pdf_resource_down);
		}else if(icon.contains("txt")){
			viewHolder.img_resourceIco.setImageResource(R.drawable.txt_resource_down);
		}else if(icon.contains("ppt")){
			viewHolder.img_resourceIco.setImageResource(R.drawable.ppt_resource_down);
		}else if(icon.contains("avi")){
			viewHolder.img_resourceIco.setImageResource(R.drawable.avi_resource_down);
		}else if(icon.contains("rar")){
			viewHolder.img_resourceIco.setImageResource(R.drawable.rar_resource_down);
		}else if(icon.contains("doc")){
			viewHolder.img_resourceIco.setImageResource(R.drawable.doc_resource_down);
		}else{
			viewHolder.img_resourceIco.setImageResource(R.drawable.iv_icon_resources);
		}
		viewHolder.tv_fileName.setText(mResource.getFileName());
		
		viewHolder.tv_fileName.setText(mResource.getFileName());
		viewHolder.tv_fileSize.setText(mResource.getFileSize());
		final boolean canRemove=isCanRemove;
		// The checkbox is looked up on every bind rather than taken from the holder.
		final CheckBox aCheckBox=(CheckBox) convertView.findViewById(R.id.resource_cbCheckBox);
		// The listener is attached before setChecked below, so that call also stores its value for
		// this position. On a recycled view it replaces the listener left for the earlier
		// position.
		aCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				isCheckMap.put(position, isChecked);
			}
		});
		if(!canRemove){
			aCheckBox.setVisibility(View.GONE);
			// In view mode this also records false for the position through the listener.
			aCheckBox.setChecked(false);
		}else{
			aCheckBox.setVisibility(View.VISIBLE);
			// A position shown in edit mode for the first time starts unchecked.
			if(isCheckMap.get(position) == null){
				isCheckMap.put(position, false);
			}
			aCheckBox.setChecked(isCheckMap.get(position));
			viewHolder.cb_resource=aCheckBox;
			convertView.setTag(viewHolder);
		}
		return convertView;
	}

	
	/**
	 * Sets every position and each entity's canRemove flag to the given value; rows keep their old
	 * state until the adapter redraws.
	 */
	public void configCheckMap(boolean bool){
		for(int i = 0; i < mResources.size(); i++){
			isCheckMap.put(i, bool);
			mResources.get(i).setCanRemove(bool);
		}
	}
	
	// 删除指定项Object
	public void remove(int position){
		// Only the list shrinks; the check map keeps its entries keyed by the old positions.
		mResources.remove(position);
	}
	public Map<Integer, Boolean> getCheckMap(){
		return isCheckMap;
	}
	public static List<LocalResourseEntity> getDatas(){
		return mResources;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	public static class ViewHolder {// 静态内部类，加载Listview的单个子项
		ImageView img_resourceIco;
		TextView tv_fileName;
		TextView tv_fileSize;
		public CheckBox cb_resource;
	}
}
