/*
 * Reads and writes article records in the application's shared database, always scoped to the
 * current mUserId. One method pages through that user's saved records newest first by createTime.
 * The other inserts a record only when that user has none with the same article id.
 */
package com.gardenor.ptacjyp.module.info.db;

import android.util.Log;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.module.info.entity.InfoEntity;

import java.util.List;

/**
 * 类说明  资讯数据库类
 */
public class InfoDbHelper {
	/**调试TAG*/
	private final static String TAG = "InfoDbHelper";


	public static List<InfoEntity> queryHistoryFromDB(
			MyApplication mApplication, int pageSize, int page) {
		// page is zero-based because the offset is pageSize * page: pageSize 10 and page 2 skip 20
		// rows and return at most rows 21 to 30.
		List<InfoEntity> infoEntitys = mApplication.mDhDB
				.queryList(
						InfoEntity.class,
						":mUserId = ? ORDER BY :createTime DESC limit ? offset ?",
						mApplication.mUserId, pageSize, pageSize * page);
		return infoEntitys;
	}

	/**
	 * 保存资讯
	 * @param mApplication
	 * @param infoEntity
	 */
	public static void saveInfo(MyApplication mApplication,
			InfoEntity infoEntity) {
		InfoEntity entity = mApplication.mDhDB.queryFrist(InfoEntity.class,
				":mUserId = ? AND :articlesId = ?", mApplication.mUserId,
				infoEntity.getArticlesId());
		// A match on user and article id skips the insert, so the same article is not stored twice
		// for one user.
		if (entity == null) {
			mApplication.mDhDB.save(infoEntity);
			Log.i(TAG, "要存储资讯不存在,资讯存储操作>>>" + infoEntity);
		} else {
			Log.i(TAG, "要存储资讯已经存在>>>");
		}
	}

}
