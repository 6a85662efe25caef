/*
 * Binds SlideItem rows into SlideView wrappers around the item_room_msg layout, and writes each
 * row's view and position back into its item. The delete button removes that sender's rich
 * messages for the current client and room type from the database, then removes the item from the
 * shared list and redraws. getRoomType is protected, so a subclass can change which room type is
 * cleared.
 */
package com.gardenor.ptacjyp.module.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.view.SlideView;
import com.gardenor.ptacjyp.common.view.dropdown.SlideItem;
import com.gardenor.ptacjyp.config.HttpConfig;
import com.gardenor.ptacjyp.module.notice.db.RichHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import jk.im.util.CommonUtils;

import net.duohuo.dhroid.db.DhDB;

/**
 * 通知列表适配器: 每位老师一行(头像、姓名、最后一条标题、时间、未读数), 左滑可删除该行
 */
public class NoticeListAdapter extends BaseAdapter {

	private MyApplication mApplication;
	private Context mContext;
	private List<SlideItem> mMessageItems;
	private DhDB mDhDB;
	private DisplayImageOptions options;

	public NoticeListAdapter(MyApplication application, Context context,
			List<SlideItem> messageItems, DhDB dhDB) {
		this.mApplication = application;
		this.mContext = context;
		this.mMessageItems = messageItems;
		this.mDhDB = dhDB;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_person_head)
				.showImageForEmptyUri(R.drawable.icon_person_head)
				.showImageOnFail(R.drawable.icon_person_head)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 删除一行时清除的富文本类型 */
	protected String getRoomType() {
		return "notice";
	}

	@Override
	public int getCount() {
		return mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are only ever built here as SlideView, so a recycled convertView casts cleanly; a
		// null one means a new row is needed.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			slideView = new SlideView(mContext);
			View content = LayoutInflater.from(mContext).inflate(R.layout.item_room_msg, null);
			slideView.setContentView(content);
			holder = new ViewHolder();
			holder.mHead = (ImageView) content.findViewById(R.id.iv_room_user_head_icon);
			holder.mMark = (TextView) content.findViewById(R.id.tv_mark);
			holder.mTitle = (TextView) content.findViewById(R.id.tv_room_title);
			holder.mTime = (TextView) content.findViewById(R.id.tv_toom_time);
			holder.mMsg = (TextView) content.findViewById(R.id.tv_room_msg);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		final SlideItem item = mMessageItems.get(position);
		// The item keeps a link to its current view and position, and both are overwritten when
		// this view is bound to another item.
		item.slideView = slideView;
		item.position = position;
		// A recycled row may still be slid open from its previous item, so it is closed before
		// being bound.
		slideView.shrink();
		ImageLoader.getInstance().displayImage(HttpConfig.HOST_URL + item.iconRes, holder.mHead, options);
		holder.mTitle.setText(item.title);
		holder.mMsg.setText(item.msg);
		holder.mTime.setText(CommonUtils.timeFormat(item.time));
		// The badge appears only for a positive count: 3 shows "3", while 0 hides the badge.
		if (item.unReadCount > 0) {
			holder.mMark.setText(String.valueOf(item.unReadCount));
			holder.mMark.setVisibility(View.VISIBLE);
		} else {
			holder.mMark.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, replacing the old one, so a click acts on the item
		// this row currently shows.
		slideView.getDeleteView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored messages are cleared first, keyed by the user's client id, the room
				// type and the item's fromClintId. After that the row leaves the list that the
				// caller also holds.
				RichHelper.deleteTargetRichMsg(mDhDB, mApplication.mAnClientId, getRoomType(), item.fromClintId);
				mMessageItems.remove(item);
				notifyDataSetChanged();
			}
		});
		return slideView;
	}

	private static class ViewHolder {
		ImageView mHead;
		TextView mMark;
		TextView mTitle;
		TextView mTime;
		TextView mMsg;
	}
}
