/*
 * Runs download tasks, with at most three transfers at a time. It is driven by the code in the
 * OPERATION_CODE extra plus a task handed over through MyApplication.operation_entity. Both queues
 * and the database come from the application, so views and this service share the same lists.
 * checkDownloadingState moves tasks from waitingQueue to downloadQueue. Each transfer callback
 * calls it again after a success, failure or cancel, so every end pulls in the next waiting task.
 * The callbacks also store the new state and rewrite the task's control view, whose click action
 * sends the next pause or queue request back to this service.
 */
package com.gardenor.ptacjyp.module.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.NetworkUtils;

/**
 * 下载服务
 */

public class DownloadService extends Service  implements CommonValue {

	private String TAG = DownloadService.class.getName();
	private MyApplication applcation ;
	private List<DownloadEntity> downloadQueue; // 正在下载队列
	private List<DownloadEntity> waitingQueue;	// 等待下载队列
	private AccountPerference mAccountPerference;

	private DhDB dhDB;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "初始化DownloadService");
		applcation = MyApplication.getInstance();
		// Any tasks still waiting or downloading in the database from before are set to paused, so
		// nothing resumes until the user starts it.
		if(applcation != null){
			dhDB = applcation.mDhDB;
			downloadQueue = applcation.downloadQueue;
			waitingQueue = applcation.waitingQueue;
			// 暂停所有任务
			allPause();
		}else{
			this.stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "调用DownloadService");
		// With a null intent, as on a restart by the system, the code stays ERROR_CODE and no
		// entity is read, so nothing happens.
		int operation_code = ERROR_CODE;  
		DownloadEntity operation_entity = null ; 
		if(intent != null){
			operation_code = intent.getIntExtra(OPERATION_CODE, ERROR_CODE);
			// The entity comes from the application field, not from the intent. Callers set it
			// before startService; it is cleared here so that a later code without an entity
			// (ALLSTART, ALLPAUSE) is not taken for an operation on the old one.
			operation_entity = applcation.operation_entity; 
			applcation.operation_entity = null;
		}
		// Codes for a single task act only when a task was handed over. Without one, only ALLSTART
		// and ALLPAUSE have an effect.
		if(operation_entity != null){
			switch (operation_code) {
			case ERROR_CODE:
				Toast.makeText(applcation, "任务出错", Toast.LENGTH_LONG).show();
				break;
			case DOWNLOAD_STATE_PAUSE:  //点击暂停时，取消下载
				// This assumes the task has a DownloadMgr, which startDownload attaches. The pause
				// click is only installed once a transfer has started.
				operation_entity.getDownloadMgr().stopDownload();	
				//更新下载列表（遍历副本，以便在循环中移除）
				for(DownloadEntity temp:new ArrayList<DownloadEntity>(downloadQueue)){
					if(operation_entity.getMd5().equals(temp.getMd5())){
						downloadQueue.remove(temp);
						temp.setState(DOWNLOAD_STATE_PAUSE);
						dhDB.update(temp);
					}
				}
				for(DownloadEntity temp:new ArrayList<DownloadEntity>(waitingQueue)){
					if(operation_entity.getMd5().equals(temp.getMd5())){
						temp.setState(DOWNLOAD_STATE_PAUSE);
						temp.setSpeeds("暂停中");
						waitingQueue.remove(temp);
						dhDB.update(temp);

					}
				}
				break;
			case DOWNLOAD_STATE_WAITING:  //点击下载
				// 已有同一文件的记录（如暂停的任务）时沿用那一行，否则作为新行插入
				if (!DownloadUtil.checkMD5(operation_entity, dhDB)) {
					operation_entity.id = null;
				}
				operation_entity.setState(DOWNLOAD_STATE_WAITING);
				operation_entity.setSpeeds("等待中");
				// Tasks are added at the end and checkDownloadingState takes them from the front,
				// so they start in request order. The Wi-Fi notice is put on the last entry, which
				// is this one.
				waitingQueue.add(operation_entity);
				dhDB.save(operation_entity);
				checkDownloadingState();
				break;
			case DOWNLOAD_DELETE:
				//点击删除任务时
				if(operation_entity.getDownloadMgr()!= null){
					operation_entity.getDownloadMgr().stopDownload();
				}
				// DownloadEntity does not override equals, so these removals only work on the same
				// object that sits in the queue.
				downloadQueue.remove(operation_entity);
				waitingQueue.remove(operation_entity);
				// Path is null for a task that never started, and then there is no file to delete.
				if(operation_entity.getPath() != null){
					File mFile = new File(operation_entity.getPath());
					if(mFile.exists() && mFile.isFile()){
						mFile.delete();
					}
				}
				dhDB.delete(operation_entity);
				break;
			default:
				break;
			}				
		}else if(operation_code == DOWNLOAD_ALLSTART){
			//点击全部开始
			checkDownloadingState();
		}else if(operation_code == DOWNLOAD_ALLPAUSE){
			//点击全部暂停
			allPause();
		}
		// This returns the base Service result. The null-intent case above keeps a restart
		// harmless.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so all work arrives through startService.
		return null;
	}

	// 暂停下载中的所有任务
	private void allPause(){
		if(downloadQueue != null && waitingQueue != null){
			// Waiting tasks are paused and taken out first, so the cancel callbacks find nothing to start.
			for(DownloadEntity temp : waitingQueue){
				temp.setState(DOWNLOAD_STATE_PAUSE);
				temp.setSpeeds("暂停中");
			}
			waitingQueue.clear();
			// This iterates over a copy because the cancel callbacks remove entries from
			// downloadQueue.
			for(DownloadEntity temp : new ArrayList<DownloadEntity>(downloadQueue)){
				DownloadMgr downloadMgr = temp.getDownloadMgr();
				if(downloadMgr!= null){
					downloadMgr.stopDownload();
				}
			}
		}
		//更改数据库中的 下载和等待中都变为暂停中
		List<DownloadEntity> entities = dhDB.queryList(DownloadEntity.class, "state = ? or state = ?", DOWNLOAD_STATE_WAITING,DOWNLOAD_STATE_DOWNLOADING);
		// Every row still marked waiting or downloading is set to paused, including rows that are
		// in neither in-memory queue.
		Iterator<DownloadEntity> iterator = entities.iterator();
		while(iterator.hasNext()){
			DownloadEntity tempEntity = iterator.next();
			tempEntity.setState(DOWNLOAD_STATE_PAUSE);
			dhDB.update(tempEntity);
		}

	}

	/**
	 * 自动下载处理字段
	 */
	private void checkDownloadingState() {
		// The account preferences are loaded again on every check, so a changed Wi-Fi-only setting
		// applies to the next task started.
		mAccountPerference = new AccountPerference();
		mAccountPerference.account = applcation.mAccount;
		mAccountPerference.load(); 
		//如果非wifi状态并在WIFI下载,不继续下载
		if(mAccountPerference.isJustUseWifiDownload &&
				!NetworkUtils.isWifi(applcation)){
			Toast.makeText(applcation, "等待WiFi连接,或取消仅WiFi下载", Toast.LENGTH_LONG).show();
			// Nothing is started while Wi-Fi-only is on and the device is off Wi-Fi. Tasks stay in
			// waitingQueue until a later check, such as ALLSTART or the end of a transfer.
			if(!waitingQueue.isEmpty()){
				DownloadEntity e =  waitingQueue.get(waitingQueue.size()-1);
				e.setSpeeds("等待WiFi连接,或取消仅WiFi下载");
				dhDB.update(e);
				//动态更新显示 (a download queued without a button has no control to update)
				if (e.getControl() != null) {
					DownloadUtil.setDownLoadListener(applcation, e, e.getControl());
				}
			}
		}else{
			// Each call moves one task and then calls itself. With 0 downloading and 5 waiting,
			// three calls start three tasks, the fourth sees a size of 3 and stops, and 2 remain
			// waiting.
			if ((downloadQueue.size() < 3) && (!waitingQueue.isEmpty())) {				
				// 从 waitingQueue中取出一个,并将其放入downloadQueue中.
				DownloadEntity entity = waitingQueue.get(0);
				// The task is added before startDownload and the recursive call, so the size check
				// already counts it.
				downloadQueue.add(entity);
				waitingQueue.remove(0);
				startDownload(entity);
				checkDownloadingState();
			}
		}

	}

	/**
	 * 开始下载
	 */
	@SuppressLint("SimpleDateFormat") 
	private void startDownload(final DownloadEntity entity) {

		@SuppressWarnings("unused")
		DownloadMgr  downloadMgr = new DownloadMgr(entity, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {                

				// 下载完成时更新下载状态和文件系统
				Toast.makeText(applcation, entity.fileName + "下载完成", Toast.LENGTH_SHORT).show();
				entity.setState(DOWNLOAD_STATE_SUCCESS);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
				String date = sdf.format(new Date());
				entity.setDownloadTime("下载时间："+date);
				
				// The success state is written only if the task was still in downloadQueue.
				if (downloadQueue.remove(entity)) {
					dhDB.update(entity);
				} 
				checkDownloadingState();
				final View v = entity.getControl();
				if(v != null){ 
					// Button extends TextView, so a Button gets both setText calls and ends up
					// showing the second text.
					if(v instanceof TextView){
						TextView t = (TextView) v;
						t.setText("打开"); 
					}
					if(v instanceof Button){
						Button t = (Button) v;
						t.setText("打开资源");
					}
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							FileUtil.openFile(view.getContext(), entity.getFileName(),
									entity.getPath());
						}
					});
				} 

			}                

			@Override                
			public void onFailure(HttpException error, String msg) { 
				View v ;
				int code = error.getExceptionCode();
				switch (code) {
				// 416 is HTTP Range Not Satisfiable. With resume on, this is treated as the file
				// being complete already.
				case 416:
					Toast.makeText(applcation, entity.fileName + "文件已存在", Toast.LENGTH_SHORT).show();
					entity.setState(DOWNLOAD_STATE_SUCCESS);				
					downloadQueue.remove(entity);
					dhDB.update(entity);
					//更新文件列表
					v = entity.getControl();  
					if(v != null){
						if(v instanceof TextView){
							TextView t = (TextView) v;
							t.setText("打开");
						}
						if(v instanceof Button){
							Button t = (Button) v;
							t.setText("打开资源"); 
						}

						v.setOnClickListener(new View.OnClickListener() { 
							@Override
							public void onClick(View view) {
								FileUtil.openFile(view.getContext(), entity.getFileName(),
										entity.getPath());
							}
						});
					} 
					break;
				case 404:
					Toast.makeText(applcation, "文件不存在,下载失败", Toast.LENGTH_SHORT).show();
					entity.setState(DOWNLOAD_STATE_FAIL);
					downloadQueue.remove(entity);
					// The row is removed, so a later queue request saves the task again as a new
					// row.
					dhDB.delete(entity);
					v = entity.getControl(); 
					if(v != null){
						// This casts without a check, so the control must be a TextView or a
						// subclass of it.
						TextView t = (TextView) v;
						t.setOnClickListener(null);
						t.setText("不存在");
					}
					break;
				default:
					Toast.makeText(applcation, entity.fileName + "下载失败"
							+error.getExceptionCode()+msg, Toast.LENGTH_SHORT).show();	
					entity.setState(DOWNLOAD_STATE_FAIL);
					downloadQueue.remove(entity);
					dhDB.delete(entity);
					v = entity.getControl(); 
					if(v != null){
						if(v instanceof TextView){
							TextView t = (TextView) v;
							t.setText("下载");
						}
						if(v instanceof Button){
							Button t = (Button) v;
							t.setText("重新下载");
						}

						// The retry re-queues this same entity through the WAITING operation.
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								applcation.operation_entity = entity;
								Intent intent = new Intent(view.getContext(), DownloadService.class);
								intent.putExtra(OPERATION_CODE, DOWNLOAD_STATE_WAITING);
								startService(intent);
							}
						});
					}
					break;
				}

				// Every failure frees a slot, so the next waiting task can start.
				checkDownloadingState();   

			}                
			@Override                
			public void onStart() {
				Toast.makeText(applcation, entity.fileName + "开始下载", Toast.LENGTH_SHORT).show();
				entity.setState(DOWNLOAD_STATE_DOWNLOADING);
				dhDB.update(entity);
				//更新文件列表
				final View v = entity.getControl();
				if(v != null){
					if(v instanceof TextView){
						TextView t = (TextView) v;
						t.setText("下载中");
					}
					if(v instanceof Button){
						Button t = (Button) v;
						t.setText("正在下载"); 
					}
					// While the task downloads, a click on its control sends a pause request for
					// it.
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							applcation.operation_entity = entity;
							Intent intent = new Intent(view.getContext(), DownloadService.class);
							intent.putExtra(OPERATION_CODE, DOWNLOAD_STATE_PAUSE);
							startService(intent);
						}
					});
				} 
			} 
			@Override
			public void onLoading(long total, long current, boolean isUploading) { 
				//isUploading true 表示正在上传，false 表示正在下载
				//total 总大小，current 目前的下载进度
				long speed = (current - entity.getNowSize());//xxx B/s
				entity.setSpeeds("下载速度："+formatSize(speed));
				entity.setNowSize(current);
				entity.setAllSize(total);	
			}    
			@Override
			public void onCancelled() {
				Toast.makeText(applcation, entity.fileName + "已暂停", Toast.LENGTH_SHORT).show();	
				//更新下载列表
				if (downloadQueue.remove(entity)) {
					entity.setState(DOWNLOAD_STATE_PAUSE);
					entity.setSpeeds("暂停中");
					dhDB.update(entity);
				} 
				// The cancelled slot is freed, so the next waiting task can start.
				checkDownloadingState();   //下载下一个任务

				final View v = entity.getControl(); 
				if(v != null){
					if(v instanceof TextView){
						TextView t = (TextView) v;
						t.setText("已暂停");
					}
					if(v instanceof Button){
						Button t = (Button) v;
						t.setText("已暂停");
					} 
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							applcation.operation_entity = entity;
							Intent intent = new Intent(view.getContext(), DownloadService.class);
							intent.putExtra(OPERATION_CODE, DOWNLOAD_STATE_WAITING);
							startService(intent);
						}
					});
				} 
			}        
		});
	}  


	/**
	 * The units are binary, 1024 bytes to a kilobyte.
	 */
	private static final float KILO = 1024;
	private static final float MEGA = KILO * KILO;
	private static final float GIGA = MEGA * KILO;

	private static final String BYTES = "B/s";
	private static final String KILOBYTES = "KB/s";
	private static final String MEGABYTES = "MB/s";
	private static final String GIGABYTES = "GB/s";

	/**
	 * The value is cut to an integer in its unit, so 1536 becomes "1KB/s". A negative difference
	 * stays below KILO and prints as negative B/s.
	 */
	private String formatSize(float pBytes) {
		// 将速度后面的.0都去掉
		String result = "";
		if (pBytes < KILO) {
			result = ((int) pBytes) + BYTES;
		} else if (pBytes < MEGA) {
			result = ((int) (pBytes / KILO)) + KILOBYTES;
		} else if (pBytes < GIGA) {
			result = ((int) (pBytes / MEGA)) + MEGABYTES;
		} else {
			result = ((int) (pBytes / GIGA)) + GIGABYTES;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		// dhDB is null only when the application was missing in onCreate. In that case there are
		// no queues or database to pause.
		if(dhDB != null){
			// 下载未完成时，停止服务或关闭应用
			allPause();
		}
		Log.i(TAG, "销毁DownloadService");
		super.onDestroy();
	}

}
