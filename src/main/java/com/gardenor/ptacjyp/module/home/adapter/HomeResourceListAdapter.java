/*
 * Binds ResourseEntity items to rows that show the name and a cover. The cover is loaded by
 * Universal Image Loader from HOST_URL followed by the entity's icon path. The list passed in is
 * kept rather than copied, so notifyDataSetChanged(List) clears and refills the caller's own list.
 */
package com.gardenor.ptacjyp.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.config.HttpConfig;
import com.gardenor.ptacjyp.entity.ResourseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页热门资源横向列表：封面与名称
 */
public class HomeResourceListAdapter extends BaseAdapter {

	private Context mContext;

	private List<ResourseEntity> mList;

	private MyApplication mApplication;

	private DisplayImageOptions options;

	public HomeResourceListAdapter(Context context, List<ResourseEntity> list, MyApplication application) {
		mContext = context;
		mList = list;
		mApplication = application;
		// The launcher icon is shown while loading, for an empty URI and on failure; loaded images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 用新数据替换列表并刷新 */
	public void notifyDataSetChanged(List<ResourseEntity> list) {
		// Clears first and then appends, so the list ends up holding exactly the new items; a null
		// list throws at addAll after the old items are already gone.
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ResourseEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflated against the parent without attaching, so the row gets the parent's layout
		// params. Recycled rows take their ViewHolder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_recommend_res, parent, false);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_recommend_res_icon);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_recommend_res_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResourseEntity entity = mList.get(position);
		holder.mTitle.setText(entity.getName());
		// The icon path is appended to HOST_URL as is; for example, a path "a/b.png" is loaded
		// from HOST_URL + "a/b.png".
		ImageLoader.getInstance().displayImage(HttpConfig.HOST_URL + entity.getIcon(), holder.mIcon, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView mIcon;
		TextView mTitle;
	}
}
