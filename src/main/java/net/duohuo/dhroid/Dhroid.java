/*
 * Sets up app-wide services once at startup: binds the dialog implementation in the Ioc container,
 * configures the shared ImageLoader with disk and memory caches, and opens the local database
 * through DhDB.
 */
package net.duohuo.dhroid;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.DialogImpl;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Instance;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.util.FileUtil;

/**
 * init whole eviroment, including Ioc,Imageloader,Dhdb
 */
public class Dhroid {
	public static void init(Application app) {
		// Runs before the binding and the DhDB lookup below, which both go through the Ioc
		// container.
		Ioc.initApplication(app);

		Ioc.bind(DialogImpl.class).to(IDialog.class)
				.scope(Instance.InstanceScope.SCOPE_PROTOTYPE);

		File cacheDir = FileUtil.getCacheDir();
		DiskCache diskCache;
		// The LRU disk cache caps at 50 MB (52,428,800 bytes) and 100 files; if it cannot be
		// created, an unbounded cache on the same directory is used instead.
		try {
			diskCache = new LruDiscCache(cacheDir, null,
					new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
		} catch (IOException e) {
			diskCache = new UnlimitedDiscCache(cacheDir);
		}
		// The memory cache is an LRU of 2 MB (2,097,152 bytes), images are cached at up to
		// 480x800, and only one size per image is held in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				app).memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(diskCache)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(app))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// Initialize ImageLoader with configuration
		ImageLoader.getInstance().init(config);
		DhDB db = IocContainer.getShare().get(DhDB.class);
		
		db.init("eputaijyp", Const.DATABASE_VERSION);
	}
}
