/*
 * Holds one download task as a row of the download_task table, mapped through dhroid's column
 * annotations. Fields marked @NoColumn (the status view, the DownloadMgr and resId) exist only in
 * memory. DownloadService moves instances between its queues, writes state and speeds, and saves
 * them. DownloadMgr fills Path and attaches itself when the transfer starts.
 */
package com.gardenor.ptacjyp.module.download;

import android.view.View;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * 下载实体类
 */
@Entity(table = "download_task")
public class DownloadEntity implements  CommonValue,Serializable {
	
	@NoColumn
	private static final long serialVersionUID = 1L;
	@Column(auto = true,pk = true)
	public  Long id = 0l; 	     //数据库主键
	@Column(name = "allSize")
	public  Long allSize = 0l;   // 该任务数据包的大小：B
	/**
	 * onLoading reads the previous value before overwriting it to work out the speed, so this
	 * holds the progress from the last callback.
	 */
	@Column(name = "nowSize")
	public  Long nowSize = 0l;	 // 当前下载数据包的大小：B			
	/**
	 * The default 2 is DOWNLOAD_STATE_PAUSE, so a new entity counts as paused until the service
	 * queues it.
	 */
	@Column(name = "state")
	public  Integer state = 2;	 // 下载状态 
	@Column(name = "imgPath")
	public  String imgPath = ""; // 图片路径
	@Column(name = "url")
	public String url;			// 下载路径
	@Column(name = "fileSize")
	public  String fileSize = "";// xx.xx MB/GB
	/**
	 * Besides a rate, this also holds status text such as the paused, waiting or Wi-Fi notice.
	 */
	@Column(name = "speeds")
	public String speeds;		// xx KB/s
	@Column(name = "fileName")
	public String fileName = ""; // 文件名称
	/**
	 * This stays null until DownloadMgr resolves it from fileName. The delete path checks for null
	 * before touching the file.
	 */
	@Column(name = "Path")
	public String Path;			// 文件路径 
	/**
	 * Pausing matches queue entries by md5 with equals, so it must be non-null for a task that can
	 * be paused.
	 */
	@Column(name = "md5")
	public String md5; 			// 文件MD5值
	@Column(name = "versionCode")
	public String versionCode = "";  //版本号
	@Column(name = "downloadTime")
	public String downloadTime = ""; //下载完成时间
	/**
	 * This is the view whose text and click action the service callbacks rewrite. It may be null,
	 * and every callback checks for that.
	 */
	@NoColumn
	public  View  control; 		// 用于显示状态更新可控件
	/**
	 * This stays null until a download starts. Deletion checks it before cancelling.
	 */
	@NoColumn
	public DownloadMgr downloadMgr;
	@NoColumn
	public String resId;



	public DownloadEntity() {
		super();
	}

	/**
	 * All other fields keep their defaults, so state starts as paused and Path stays unset.
	 */
	public DownloadEntity(String fileName, String url) {
		super();
		this.fileName = fileName;
		this.url = url;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public View getControl() {
		return control;
	}

	public void setControl(View control) {
		this.control = control;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getAllSize() {
		return allSize;
	}
	public void setAllSize(Long allSize) {
		this.allSize = allSize;
	}
	public Long getNowSize() {
		return nowSize;
	}
	public void setNowSize(Long nowSize) {
		this.nowSize = nowSize;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getSpeeds() {
		return speeds;
	}
	public void setSpeeds(String speeds) {
		this.speeds = speeds;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getPath() {
		return Path;
	}
	public void setPath(String path) {
		Path = path;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	
	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}
	
	public DownloadMgr getDownloadMgr() {
		return downloadMgr;
	}

	public void setDownloadMgr(DownloadMgr downloadMgr) {
		this.downloadMgr = downloadMgr;
	}

	/**
	 * The output leaves out control and resId. downloadMgr prints with Object's default form,
	 * because DownloadMgr does not override toString.
	 */
	@Override
	public String toString() {
		return "DownloadEntity [id=" + id + ", allSize=" + allSize
				+ ", nowSize=" + nowSize + ", state=" + state + ", imgPath="
				+ imgPath + ", url=" + url + ", fileSize=" + fileSize
				+ ", speeds=" + speeds + ", fileName=" + fileName + ", Path="
				+ Path + ", md5=" + md5 + ", versionCode=" + versionCode
				+ ", downloadTime=" + downloadTime 
				+ ", downloadMgr=" + downloadMgr 
				+ "]";
	}

	

}
