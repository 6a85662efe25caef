/*
 * Adapter for the in-progress list. Its rows come from three sources in fixed order: the shared
 * downloadQueue, the shared waitingQueue, and paused records (state 2) read from DhDB. The two
 * queues are live references owned by MyApplication, while the paused list is re-read on every
 * notifyDataSetChanged. Each row shows name, size, speed, progress and a suffix icon. Its pause or
 * resume button stores the entity in operation_entity before starting DownloadService with an
 * OPERATION_CODE. getCount also makes the activity's downloaded fragment reload whenever the
 * active queue size changes.
 */
package com.gardenor.ptacjyp.module.download.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.module.download.CommonValue;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.download.DownloadService;
import com.gardenor.ptacjyp.module.download.MyDownloadActivity;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.util.ViewUtil;

public class DownLoadingAdpater extends BaseAdapter implements
		CommonValue {
	private MyDownloadActivity context;
	private DhDB dhDB;
	private List<DownloadEntity> downloadQueue;
	private List<DownloadEntity> pauseQueue = new ArrayList<DownloadEntity>();
	private List<DownloadEntity> waitingQueue;
	private LayoutInflater inflater;
	MyApplication applcation;

	/**
	 * Last downloadQueue size seen by getCount, starting at 0.
	 */
	private int downloadQueueSize;

	public DownLoadingAdpater(MyDownloadActivity context) {
		this.context = context;
		applcation = MyApplication.getInstance();
		dhDB = applcation.mDhDB;
		downloadQueue = applcation.downloadQueue;
		waitingQueue = applcation.waitingQueue;
		pauseQueue = dhDB.queryList(DownloadEntity.class,
				"state = ?", 2);
		inflater = LayoutInflater.from(applcation);
	}

	@Override
	public int getCount() {
		// A changed size triggers one reload of the downloaded list. For example, going from 3
		// entries to 2 calls update() once and stores 2.
		if (downloadQueueSize != downloadQueue.size()) {
			downloadQueueSize = downloadQueue.size();
			context.mDownloadedFragment.update();
		}
		return downloadQueue.size() + waitingQueue.size() + pauseQueue.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions run through the three lists in order. With sizes 2, 1 and 3, position 4 is
		// past 2+1, so it returns pauseQueue.get(4-2-1), which is pauseQueue.get(1).
		return position < downloadQueue.size() ? downloadQueue.get(position)
				: position < downloadQueue.size() + waitingQueue.size() ? waitingQueue
						.get(position - downloadQueue.size()) : pauseQueue
						.get(position - downloadQueue.size()
								- waitingQueue.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-reading the paused records before the redraw keeps getCount and getItem in step with
		// the database.
		pauseQueue = dhDB.queryList(DownloadEntity.class,
				"state = ?", 2);
		super.notifyDataSetChanged();
	}

	@SuppressLint({ "DefaultLocale", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_downloading, null);
			holder.filename = (TextView) convertView
					.findViewById(R.id.filename);
			holder.filesize = (TextView) convertView
					.findViewById(R.id.filesize);
			holder.fileImage = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.speeds = (TextView) convertView.findViewById(R.id.speeds);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.download_progressBar);
			
			holder.download_zhanting = (TextView)convertView.findViewById(R.id.download_zhanting);
			holder.download_jixu = (TextView)convertView.findViewById(R.id.download_jixu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DownloadEntity entity = (DownloadEntity) getItem(position);
		holder.filename.setText(entity.getFileName());
		holder.filesize.setText(entity.getFileSize());
		
		//通过判断后缀名来显示
		String[] type = new String[]{"DOC","AVI","PDF","PPT","RAR","TXT"};
		int[] imgId = new int[]{R.drawable.act_work_download,R.drawable.avi_resource_down,
				R.drawable.pdf_resource_down,R.drawable.ppt_resource_down,
				R.drawable.rar_resource_down,R.drawable.txt_resource_down};
		boolean matched = false;
		// Case-insensitive suffix match. For "Notes.pdf" the upper-cased name ends with PDF at
		// index 2, so the pdf icon is bound. A name like ".docx" matches nothing and gets the
		// default icon.
		for (int i = 0; i < type.length; i++) {
			if (entity.getFileName().toUpperCase().endsWith(type[i])) {
				ViewUtil.bindView(holder.fileImage, imgId[i]);
				matched = true;
			}
		}
		
		//默认显示
		if (!matched) {
			ViewUtil.bindView(holder.fileImage,R.drawable.iv_icon_app);
		}

		holder.speeds.setText(entity.getSpeeds());
		
		try {
			// Percentage of nowSize over allSize: 50 of 200 gives 25. Any exception here is only
			// logged.
			holder.progressBar
					.setProgress((int) ((entity.getNowSize() * 1.0 / entity
							.getAllSize() * 1.0) * 100));

		} catch (Exception e) {
			e.printStackTrace();
		}
		//在这里判断哪个可见，哪个不可见
		if(entity.state == 2) {
			holder.download_jixu.setVisibility(View.VISIBLE);
			holder.download_zhanting.setVisibility(View.GONE);
		} else {
			holder.download_jixu.setVisibility(View.GONE);
			holder.download_zhanting.setVisibility(View.VISIBLE);
		}
		
		//继续下载，暂停下载
		holder.download_jixu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//开始下载
				// State is checked again at click time, since it may change after binding. Code 3
				// is sent only for state 2, and code 2 below only for state 1.
				if(entity.state == 2) {
					Intent intent = new Intent(context, DownloadService.class);
					applcation.operation_entity = entity;
					intent.putExtra("OPERATION_CODE", 3);
					context.startService(intent);
				}
			}
		});
		holder.download_zhanting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//暂停下载
				if(entity.state == 1) {
					Intent intent = new Intent(context, DownloadService.class);
					applcation.operation_entity = entity;
					intent.putExtra("OPERATION_CODE", 2);
					context.startService(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches row subviews in the convertView tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		private TextView filename;
		private ImageView fileImage;
		private TextView filesize;
		private TextView speeds;
		private ProgressBar progressBar;
		private TextView download_zhanting;
		private TextView download_jixu;
	}
}
