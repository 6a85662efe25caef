/*
 * Runs one xUtils file download for an entity. Constructing it starts the transfer, and it keeps
 * the handle so the transfer can be cancelled later. The constructor resolves the target path,
 * starts the download with the caller's callback, and links itself into the entity, which is how
 * DownloadService later reaches stopDownload.
 */
package com.gardenor.ptacjyp.module.download;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * xUtils包下载帮助类
 */
public class DownloadMgr implements CommonValue,Serializable {
	private static final long serialVersionUID = 1L;
	private  HttpHandler<File> handler;
	private  HttpUtils http = new HttpUtils();

	/**
	 * 构造函数
	 * @param entity
	 * @param callBack
	 */
	public DownloadMgr( DownloadEntity entity,RequestCallBack<File> callBack) { 
		entity.Path = resolvePath(entity.getFileName());
		// The flags are xUtils' resume and rename options: a partial file is resumed and the given
		// name is kept.
		handler = http.download(entity.getUrl(), entity.Path, true, false, callBack);
		entity.setDownloadMgr(this);
	
	}
	/**
	 * 计算文件在下载目录中的保存路径
	 * @param fileName
	 * @return
	 */
	private static String resolvePath(String fileName) {
		// String.valueOf turns a null fileName into the name "null" instead of throwing.
		String name = String.valueOf(fileName);
		File base = new File(DOWNLOAD_PATH);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			// A name keeps its folders only if its canonical path stays under the download
			// directory. For example, "docs/a.pdf" stays as it is, while "../a.pdf" falls through
			// to the line below and becomes "a.pdf".
			if (new File(base, name).getCanonicalPath().startsWith(basePath)) {
				return DOWNLOAD_PATH + name;
			}
		} catch (IOException e) {
			// 无法解析路径时只使用文件名部分
		}
		// This path is reached when the name escapes the directory or the canonical path fails.
		// Only the last path segment is kept.
		return DOWNLOAD_PATH + new File(name).getName();
	}
	/**
	 * 停止下载
	 */
	public void stopDownload(){
		// Cancelling lets xUtils call the callback's onCancelled, where the service updates the
		// queue and the view.
		handler.cancel();
	}
}
