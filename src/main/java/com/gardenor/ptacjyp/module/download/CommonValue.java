/*
 * Holds the shared constants of the download module. It has the state codes kept in
 * DownloadEntity.state, the operation codes that DownloadService reads from the OPERATION_CODE
 * extra, and the table and database names. Classes implement this interface to use the names
 * without qualifying them. DOWNLOAD_PATH is computed once, ends with a separator, and file names
 * are appended to it directly.
 */
package com.gardenor.ptacjyp.module.download;

import net.duohuo.dhroid.util.FileUtil;

public interface CommonValue {
	
	/**
	 * 更新显示数据包的大小
	 */
	public final  int DOWNLOAD_SIZE = 3;
	/**
	 * 下载中
	 */
	public final  int  DOWNLOAD_STATE_DOWNLOADING = 1;
	/**
	 * 暂停中
	 */
	public final  int  DOWNLOAD_STATE_PAUSE = 2;
	/**
	 * 等待中
	 */
	public final  int  DOWNLOAD_STATE_WAITING= 3;
	/**
	 * 下载成功
	 */
	public final  int  DOWNLOAD_STATE_SUCCESS = 4;
	/**
	 * 出错
	 */
	public final  int  DOWNLOAD_STATE_FAIL    = 5;
	/**
	 * 被隐藏
	 */
	public final  int  DOWNLOAD_STATE_HIDE    = 6;
	
	/**
	 * 全部暂停
	 */
	public final  int  DOWNLOAD_ALLPAUSE = 7;
	/**
	 * 全部开始
	 */
	public final  int  DOWNLOAD_ALLSTART = 8;
	/**
	 * 删除资源
	 */
	public final  int  DOWNLOAD_DELETE   = 9;
	
	/**
	 * 出错时的错误码为0
	 */
	public final  int  ERROR_CODE      = 0;
	
	/**
	 * 下载路径
	 */
	public  final String  DOWNLOAD_PATH = FileUtil.getDownloadDir().getAbsolutePath()+"/";
	public  final String TABLE_NAME = "download_task";
	public  final String DATABASE_NAME = "DownLoad.db";
	/**
	 * This is the intent extra key that DownloadService reads, with ERROR_CODE as the default.
	 */
	public  final String OPERATION_CODE = "OPERATION_CODE";
	public  final String OPERATION_ENTITY = "OPERATION_ENTITY";
}
