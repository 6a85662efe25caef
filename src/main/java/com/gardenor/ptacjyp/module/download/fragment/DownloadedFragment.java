/*
 * Lists finished downloads, the DhDB records with state 4, with open or install actions. The
 * records are loaded in onCreateView and reloaded by update(), which runs when DownLoadingAdpater
 * sees the active queue change and after a failed open. A long click stops any running manager,
 * removes the entity from the shared queues, deletes its file and record, and then reloads. Page
 * start and end go to MobclickAgent in onResume and onPause.
 */
package com.gardenor.ptacjyp.module.download.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.module.download.CommonValue;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.download.MyDownloadActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.ViewUtil;

public class DownloadedFragment extends Fragment implements CommonValue {
	private DhDB dhDB;
	private Context mContext;
	private MyDownloadActivity mActivity;

	private View parentView;

	/**
	 * Backing data for DownloadedAdapter. Each query replaces the list as a whole, and the adapter
	 * reads this field on every call, so it always sees the current list.
	 */
	private List<DownloadEntity> list = new ArrayList<DownloadEntity>();
	private DownloadedAdapter adapter;

	private MyApplication applcation;
	private ListView downloaded_lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MyDownloadActivity) getActivity();
		mContext = mActivity;
		applcation = (MyApplication) mActivity.getApplication();
		dhDB = applcation.mDhDB;
		// Only state 4 is listed here, although DownloadUtil also treats state 6 as openable.
		list = dhDB.queryList(
				DownloadEntity.class,
				"state = ? ", 4);

		parentView = inflater
				.inflate(R.layout.fragment_downloaded, container, false);
		
		downloaded_lv = (ListView) parentView.findViewById(R.id.downloaded_lv);
		adapter = new DownloadedAdapter();
		downloaded_lv.setAdapter(adapter);
		downloaded_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DownloadEntity entity = list.get(position);
				// Stops a still-running transfer before its file is deleted.
				if (entity.getDownloadMgr() != null) {// 正在下载
					entity.getDownloadMgr().stopDownload();
				}
				applcation.downloadQueue.remove(entity);
				applcation.waitingQueue.remove(entity);
				// Deletes only a regular file at the stored path. A null path or a directory is
				// skipped.
				if (entity.getPath() != null) {
					File file = new File(entity.getPath());
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				dhDB.delete(entity);
				// Reloads from the database instead of removing from list, so the rows match what
				// is stored.
				list = dhDB.queryList(DownloadEntity.class, "state = ? ", 4);
				adapter.notifyDataSetChanged();
				return true;
			}
		});

		return parentView;
	}

	/**
	 * Does nothing until onCreateView has set dhDB, so calls that arrive before the view exists
	 * are ignored.
	 */
	public void update() {
		if (dhDB != null) {
			list = dhDB.queryList(
					DownloadEntity.class, "state = ? ", 4);
			adapter.notifyDataSetChanged();
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	class DownloadedAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public DownloadedAdapter() {
			inflater = LayoutInflater.from(mContext);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_downloaded, null);
				holder.iv_fileImage = (ImageView) convertView
						.findViewById(R.id.iv_fileImage);
				holder.tv_fileName = (TextView) convertView
						.findViewById(R.id.tv_fileName);
				holder.tv_fileCode = (TextView) convertView
						.findViewById(R.id.tv_fileCode);
				holder.tv_downloadtime = (TextView) convertView
						.findViewById(R.id.tv_downloadtime);
				holder.downloaded_dakai = (TextView) convertView
						.findViewById(R.id.downloaded_dakai);
				holder.downloaded_anzhuang = (TextView)convertView.findViewById(R.id.downloaded_anzhuang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DownloadEntity entity = list.get(position);

			//通过判断后缀名来显示
			String[] type = new String[]{"DOC","AVI","PDF","PPT","RAR","TXT"};
			int[] imgId = new int[]{R.drawable.act_work_download,R.drawable.avi_resource_down,
					R.drawable.pdf_resource_down,R.drawable.ppt_resource_down,
					R.drawable.rar_resource_down,R.drawable.txt_resource_down};
			// Clearing first lets the null check below detect that no suffix matched, even on a
			// recycled row that still held an icon.
			holder.iv_fileImage.setImageDrawable(null);
			for (int i = 0; i < type.length; i++) {
				if (entity.getFileName().toUpperCase().endsWith(type[i])) {
					ViewUtil.bindView(holder.iv_fileImage, imgId[i]);
				}
			}
			//默认显示
			if (holder.iv_fileImage.getDrawable() == null) {
				ViewUtil.bindView(holder.iv_fileImage, R.drawable.iv_icon_app);
			}
			
			holder.tv_fileName.setText(entity.getFileName());
			holder.tv_fileCode.setText(entity.getVersionCode());
			holder.tv_downloadtime.setText(entity.getDownloadTime());
			
			//判断是否为安装文件，如果是就显示安装，否则执行打开操作
			if (entity.getFileName().toUpperCase().endsWith("APK")) {
				//安装
				holder.downloaded_dakai.setVisibility(View.GONE);
				// Names ending in APK, in any case, get only the install button; all others get
				// only the open button. Both actions call FileUtil.openFile with the same
				// arguments.
				holder.downloaded_anzhuang.setVisibility(View.VISIBLE);
				holder.downloaded_anzhuang.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A false result counts as a missing file. The record is deleted, a short
						// toast (duration 0) is shown, and update() drops the row.
						if (!FileUtil.openFile(mContext, entity.getFileName(),
								entity.getPath())) {
							MyApplication.getInstance().mDhDB.delete(entity);
							Toast.makeText(mContext, "文件不存在，请重新下载", 0).show();
							update();
						}
					}
				});
			}else {
				//打开
				holder.downloaded_anzhuang.setVisibility(View.GONE);
				holder.downloaded_dakai.setVisibility(View.VISIBLE);
				holder.downloaded_dakai.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!FileUtil.openFile(mContext, entity.getFileName(),
								entity.getPath())) {
							MyApplication.getInstance().mDhDB.delete(entity);
							Toast.makeText(mContext, "文件不存在，请重新下载", 0).show();
							update();
						}
					}
				});
			}
			
			return convertView;
		}
	}

	/**
	 * Row view cache for DownloadedAdapter, kept in the convertView tag.
	 */
	static class ViewHolder {
		ImageView iv_fileImage;
		TextView tv_fileName;
		TextView tv_fileCode;
		TextView tv_downloadtime;
		TextView downloaded_anzhuang;
		TextView downloaded_dakai;

	}
}
