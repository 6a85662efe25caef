/*
 * Gives the data-binding library a value converter and one shared set of image display options.
 * The options use the launcher icon as the loading, empty-URI and failure image, with memory and
 * disk caching.
 */
package com.gardenor.ptacjyp.common.util;

import com.gardenor.ptacjyp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.duohuo.dhroid.adapter.ValueFix;

/**
 * 绑定数据时的值转换：图片地址原样交给图片加载器，图片按统一的缓存与占位图显示。
 */
public class MyValueFixer implements ValueFix {

	private DisplayImageOptions mImageOptions;

	public MyValueFixer() {
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public Object fix(Object value, String type) {
		// Only values declared as type "String" are converted, through toString; null values and
		// all other types pass through unchanged.
		if (value != null && "String".equals(type)) {
			return value.toString();
		}
		return value;
	}

	@Override
	public DisplayImageOptions imageOptions(String type) {
		// The same options object is returned whatever the type argument.
		return mImageOptions;
	}
}
