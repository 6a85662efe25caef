/*
 * Binds download controls on a view to the stored state of a DownloadEntity and passes the user's
 * actions to DownloadService. Entities are matched by an MD5 of their URL, computed when missing,
 * against DhDB records and against the shared queues on MyApplication. The start and pause
 * listeners put the target entity into MyApplication.operation_entity before they start the
 * service with an OPERATION_CODE extra. setDownLoadListener picks the label and the listener from
 * the record's state, and some of its listeners call it again once the record is gone.
 */
package com.gardenor.ptacjyp.module.download;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.perference.AccountPerference;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.MD5;

public class DownloadUtil implements
		CommonValue {

	/*
	 * 按MD5检查数据库中有无下载记录，有则把记录信息带回entity
	 */
	public static boolean checkMD5(DownloadEntity entity,DhDB dhDB) {
		// Returns true when a record with the same md5 exists, and copies that record's id,
		// fileSize, path and state into entity. Otherwise it returns false and leaves those fields
		// untouched. A failed hash is only logged.
		boolean result = true;
		if (TextUtils.isEmpty(entity.getMd5())) {
			try {
				entity.setMd5(MD5.encryptMD5(entity.getUrl()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DownloadEntity temp = dhDB.queryFrist(
				DownloadEntity.class, "md5 = ?", entity.getMd5());
		if (temp != null) {
			entity.setId(temp.getId());
			entity.setFileSize(temp.getFileSize());
			entity.setPath(temp.getPath());
			entity.setState(temp.getState());
		}else {
			result = false;
		}
		return result;
	}

	/**
	 * 开始下载
	 * @param context
	 * @param entity
	 * @param v
	 */
	public static void start(Context context, final DownloadEntity entity,
			View v) {
		// Nothing runs until the view is clicked. The intent carries only code 3, so the entity
		// reaches the service through the shared operation_entity field, which must be set before
		// startService.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				entity.setControl(v);
				MyApplication.getInstance().operation_entity = entity;
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("OPERATION_CODE", 3);
				context.startService(intent);
				
				//有资源ID时向后台上报本次下载
				if(entity.getResId()!=null&&!entity.getResId().equals("")){
					AccountPerference acc=new AccountPerference();
					acc.account=MyApplication.getInstance().mAccount;
					acc.load();  //加载当前用户的ID
					
					getResUplodeLre(context,entity.getResId(),acc.id);
				}
				
			}
		});
	}
	
	//向后台上报资源被下载
	private static void getResUplodeLre(Context mContext,String lreid,String userID) {
		// Posts resId and userId without caching. The response is ignored, so the report's outcome
		// has no effect here.
		DhNet net = new DhNet(HttpConfig.HOST_API_URL + "/appres/uplodeLre.do");
		net.addParam("resId", lreid);
		net.addParam("userId", userID);
		NetTask task = new NetTask(mContext) {
			@Override
			public void doInUI(Response response, Integer transfer) {
	         //返回值不需要处理
			}
		};

		net.useCache(CachePolicy.POLICY_NOCACHE); // 不需要缓存
		net.doPost(task);

	}

	/**
	 * 暂停正在下载
	 * @param context
	 * @param entity
	 * @param v
	 */
	public static void pause(Context context, final DownloadEntity entity,
			View v) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The passed entity may be a database copy, so the live downloadQueue entry with
				// the same md5 is the one handed over. If none matches, operation_entity is not
				// updated before the service starts.
				for (DownloadEntity bean : MyApplication.getInstance().downloadQueue) {
					if (entity.getMd5().equals(bean.getMd5())) {
						bean.setControl(v);
						MyApplication.getInstance().operation_entity = bean;
						break;
					}
				}
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("OPERATION_CODE", 2);
				context.startService(intent);
			}
		});
	}

	/**
	 * 取消等待下载
	 */
	public static void cancel(DownloadEntity entity) {
		// Removes only the first waiting entry with the same md5, from both the queue and the
		// database. The break matters, because continuing a for-each after remove throws
		// ConcurrentModificationException.
		for (DownloadEntity bean : MyApplication.getInstance().waitingQueue) {
			if (entity.getMd5().equals(bean.getMd5())) {
				MyApplication.getInstance().waitingQueue.remove(bean);
				MyApplication.getInstance().mDhDB.delete(bean);
				break;
			}
		}
	}

	/**
	 * 设置监听，根据情况使用
	 * @param context
	 * @param entity
	 * @param v
	 */
	public static void setDownLoadListener(final Context context,
			final DownloadEntity entity, final View v) {

		if (TextUtils.isEmpty(entity.getMd5())) {
			try {
				entity.setMd5(MD5.encryptMD5(entity.getUrl()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final DownloadEntity d = MyApplication.getInstance().mDhDB
				.queryFrist(DownloadEntity.class, "md5 = ?", entity.getMd5());
		if (d != null) {

			// Buttons and TextViews get different label texts. State 1 binds pause, 2 binds start,
			// 4 and 6 bind open, and 3 binds cancel. Any other state keeps the current text and
			// listener.
			switch (d.getState()) {
			case 1:
				if (v instanceof Button) {
					((Button) v).setText("正在下载");
				} else if (v instanceof TextView) {
					((TextView) v).setText("下载中");
				}
				pause(context, d, v);
				break;
			case 2:
				if (v instanceof Button) {
					((Button) v).setText("已暂停");
				} else if (v instanceof TextView) {
					((TextView) v).setText("已暂停");
				}
				start(context, d, v);
				break;
			case 4:	
			case 6:
				if (v instanceof Button) {
					((Button) v).setText("打开资源");
				} else if (v instanceof TextView) {
					((TextView) v).setText("打开");
				}
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When the file cannot be opened, the record is deleted first, so the
						// recursive call finds no record and rebinds the view as a fresh download.
						if (!FileUtil.openFile(context, d.getFileName(),
								d.getPath())) {
							MyApplication.getInstance().mDhDB.delete(d);
							setDownLoadListener(context, d, v);
							Toast.makeText(context, "文件不存在，请重新下载", 0).show();
						}
					}
				});
				break;
			case 3:
				if (v instanceof Button) {
					((Button) v).setText("等待中");
				} else if (v instanceof TextView) {
					((TextView) v).setText("等待中");
				}
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// After cancel the record is gone, so rebinding shows the download label
						// and the start action.
						cancel(d);
						setDownLoadListener(context, entity, v);
					}
				});

				break;
			default:

				break;
			}
		} else {

			if (v instanceof Button) {
				((Button) v).setText("下载资源");
			} else if (v instanceof TextView) {
				((TextView) v).setText("下载");
			}
			start(context, entity, v);
		}
	}

}
