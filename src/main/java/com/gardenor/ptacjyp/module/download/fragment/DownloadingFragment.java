/*
 * Hosts the in-progress list backed by DownLoadingAdpater and refreshes it every second with a
 * Runnable that posts itself again on handler. Each refresh re-reads the paused records and,
 * through getCount, can reload the downloaded list. If both shared queues are empty when the view
 * is created, DownloadService is started with OPERATION_CODE 7. A long click removes an entry the
 * same way DownloadedFragment does.
 */
package com.gardenor.ptacjyp.module.download.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.module.download.CommonValue;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.download.DownloadService;
import com.gardenor.ptacjyp.module.download.MyDownloadActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import net.duohuo.dhroid.db.DhDB;

public class DownloadingFragment extends Fragment implements
		CommonValue {
	private Context mContext;
	private MyDownloadActivity mActivity;

	private View parentView;
	private DownLoadingAdpater adpater;

	private DhDB dhDB;
	private MyApplication applcation;
	private List<DownloadEntity> downloadQueue;
	private List<DownloadEntity> waitingQueue;
	private ListView downloadimg_lv;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
	 * the refresh runs there.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			adpater.notifyDataSetChanged();
			// Posting again keeps the 1000 ms cycle running until onDestroy removes the callback.
			handler.postDelayed(runnable, 1000);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MyDownloadActivity) getActivity();
		mContext = mActivity;
		applcation = (MyApplication) mActivity.getApplication();
		parentView = inflater.inflate(
				R.layout.fragment_downloading, container, false);

		// Replaces the instance taken from getApplication with MyApplication.getInstance(). The
		// queues and database below come from that instance.
		applcation = MyApplication.getInstance();
		downloadQueue = applcation.downloadQueue;
		waitingQueue = applcation.waitingQueue;
		dhDB = applcation.mDhDB;
		downloadimg_lv = (ListView) parentView
				.findViewById(R.id.downloadimg_lv);
		adpater = new DownLoadingAdpater(mActivity);
		downloadimg_lv.setAdapter(adpater);
		handler.postDelayed(runnable, 1000);
		if (downloadQueue.isEmpty() && waitingQueue.isEmpty()) {
			Intent intent = new Intent(mContext, DownloadService.class);
			intent.putExtra("OPERATION_CODE", 7);
			mActivity.startService(intent);
		}
		downloadimg_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is taken from the adapter, so the position resolves across the active,
				// waiting and paused lists.
				DownloadEntity entity = (DownloadEntity) adpater
						.getItem(position);
				if (entity.getDownloadMgr() != null) {// 正在下载
					entity.getDownloadMgr().stopDownload();
				}
				applcation.downloadQueue.remove(entity);
				applcation.waitingQueue.remove(entity);
				if (entity.getPath() != null) {
					File file = new File(entity.getPath());
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				dhDB.delete(entity);
				adpater.notifyDataSetChanged();
				return true;
			}
		});

		return parentView;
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

	@Override
	public void onDestroy() {
		// Removing the callback ends the refresh loop. Without it, the loop would go on calling
		// notifyDataSetChanged after the fragment is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
