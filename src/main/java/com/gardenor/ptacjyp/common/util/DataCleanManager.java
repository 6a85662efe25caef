/*
 * The three public methods differ only in which directory they pass to the same recursive delete;
 * a null or missing directory is skipped without error.
 */
package com.gardenor.ptacjyp.common.util;

import android.content.Context;

import java.io.File;

import net.duohuo.dhroid.util.FileUtil;

/**
 * 清除本应用的缓存
 */
public class DataCleanManager {

	/**
	 * 清除内部缓存 /data/data/包名/cache
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除外部缓存 /sdcard/Android/data/包名/cache
	 */
	public static void cleanExternalCache(Context context) {
		deleteFilesByDirectory(context.getExternalCacheDir());
	}

	/**
	 * 清除应用的文件缓存目录（图片、拍照等）
	 */
	public static void cleanCacheFiles(Context context) {
		deleteFilesByDirectory(FileUtil.getCacheDir());
	}

	/**
	 * 删除目录下的文件与子目录，目录本身保留
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files == null) {
				return;
			}
			for (File item : files) {
				if (item.isDirectory()) {
					// Subdirectories are emptied first because File.delete fails on a non-empty
					// directory; a failed delete is ignored.
					deleteFilesByDirectory(item);
				}
				item.delete();
			}
		}
	}
}
