/*
 * Feeds a horizontal list of related resources. Each row shows an image and a name, reuses views
 * through a ViewHolder kept in the view tag, and loads its icon with Universal Image Loader. The
 * adapter reads the caller's list directly, so the caller must call notifyDataSetChanged after
 * changing it.
 */
package com.gardenor.ptacjyp.module.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.config.HttpConfig;
import com.gardenor.ptacjyp.entity.ResourseEntity;
import com.gardenor.ptacjyp.module.res.ResCenterDetailsActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 资源详情中的相关资源（横向列表）
 */
public class ResCenterDetailsAdapter extends BaseAdapter {
	private List<ResourseEntity> list;
	private ResCenterDetailsActivity mActivity;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public ResCenterDetailsAdapter(List<ResourseEntity> list, ResCenterDetailsActivity activity, Context context) {
		// Keeps the passed list itself; getCount and getView read it on every call.
		this.list = list;
		this.mActivity = activity;
		inflater = LayoutInflater.from(context);
		// One placeholder drawable covers loading, an empty URI and failure, and images are cached
		// both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_lv_icon)
				.showImageForEmptyUri(R.drawable.book_lv_icon)
				.showImageOnFail(R.drawable.book_lv_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_res_center_details_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.book_image1);
			holder.name = (TextView) convertView.findViewById(R.id.book_name1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResourseEntity entity = list.get(position);
		holder.name.setText(entity.getName());
		// Prefixes the entity's icon with HttpConfig.HOST_URL, so getIcon must return a path
		// relative to that host.
		ImageLoader.getInstance().displayImage(HttpConfig.HOST_URL + entity.getIcon(), holder.image, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
	}
}
