/*
 * Feeds TestAdapter two SoftwareEntity rows parsed from JSON with Gson, one complete and one with
 * only a name and company, and reads the texts of the views it builds. The rows show how fields
 * are formatted: the name trimmed, a 简介: prefix, M and 人点赞 suffixes, and 暂无 or 0 where a field is
 * missing.
 */
package com.gardenor.ptacjyp.test;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.entity.SoftwareEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestAdapterTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	/**
	 * Reads a TextView's text by id from a row built by the adapter.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheSoftwareRowsWithPlaceholdersForWhatIsMissing() {
		Gson gson = new Gson();
		List<SoftwareEntity> list = new ArrayList<SoftwareEntity>();
		// The name has spaces around it, and the row is expected to show it trimmed.
		list.add(gson.fromJson("{\"name\":\" 口算练习 \",\"companyName\":\"天河教育\",\"introduction\":\"每日口算\",\"size\":\"12\",\"rightCount\":\"3\"}",
				SoftwareEntity.class));
		// Introduction, size and rightCount are left out here, so the row must fall back to 暂无 and
		// 0 for them.
		list.add(gson.fromJson("{\"name\":\"识字卡片\",\"companyName\":\"天河教育\"}", SoftwareEntity.class));
		TestAdapter adapter = new TestAdapter(RuntimeEnvironment.getApplication(), list);
		assertEquals(2, adapter.getCount());

		View first = adapter.getView(0, null, null);
		assertEquals("口算练习", text(first, R.id.tv_name));
		assertEquals("天河教育", text(first, R.id.tv_name_company));
		assertEquals("简介:每日口算", text(first, R.id.tv_content));
		assertEquals("12M", text(first, R.id.tv_size));
		assertEquals("3人点赞", text(first, R.id.tv_praise_size));

		// Passes the first row as the view to reuse, so every field of the second row must be
		// rewritten and none of the first row's values may remain.
		View second = adapter.getView(1, first, null);
		assertEquals("识字卡片", text(second, R.id.tv_name));
		assertEquals("简介:暂无", text(second, R.id.tv_content));
		assertEquals("0M", text(second, R.id.tv_size));
		assertEquals("0人点赞", text(second, R.id.tv_praise_size));
	}
}
