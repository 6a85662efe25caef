/*
 * Reads one page of the current user's announcements from the app's local database, newest first.
 */
package com.gardenor.ptacjyp.module.announce.db;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.module.announce.entity.AnnounceEntity;

import java.util.List;

public class AnnounceDbHelper {

	private static final String TAG = "AnnounceDbHelper";

	/**
	 * 
	 * 描述：从本地数据库中获取本地信息
	 *
	 * @param mApplication
	 * @param pageSize
	 * @param page
	 * @return
	 */
	public static List<AnnounceEntity> queryHistoryFromDB(MyApplication mApplication,int pageSize,int page){
		// The page number is zero-based: pageSize 20 and page 2 give limit 20 offset 40, which is
		// rows 41–60.
		List<AnnounceEntity> mAnnounceList =  mApplication.mDhDB.queryList(AnnounceEntity.class,":mUserId = ? ORDER BY :createTime DESC limit ? offset ?",mApplication.mUserId , pageSize,pageSize * page);
		return mAnnounceList;
	}
}
