/*
 * Passes every constructor argument unchanged to the notice list adapter, so the rows are the
 * same. Its only difference is returning homework from getRoomType.
 */
package com.gardenor.ptacjyp.module.work.adapter;

import android.content.Context;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.common.view.dropdown.SlideItem;
import com.gardenor.ptacjyp.module.notice.adapter.NoticeListAdapter;

import java.util.List;

import net.duohuo.dhroid.db.DhDB;

/**
 * 作业列表适配器: 与通知列表相同的行, 删除时清除 "homework" 类型
 */
public class WorkListAdapter extends NoticeListAdapter {

	public WorkListAdapter(MyApplication application, Context context,
			List<SlideItem> messageItems, DhDB dhDB) {
		super(application, context, messageItems, dhDB);
	}

	@Override
	protected String getRoomType() {
		return "homework";
	}
}
