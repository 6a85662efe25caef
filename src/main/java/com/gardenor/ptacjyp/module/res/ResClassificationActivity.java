/*
 * Lists the resources of one classification, with its id and display name taken from the intent
 * extras. getResBySubject posts the id and fills the shared list behind ResAdapter, showing either
 * the list or the no-resources text. After the first successful load, every onResume fetches the
 * list again so it stays current when the user returns. Page tracking is started in onResume and
 * ended in onPause.
 */
package com.gardenor.ptacjyp.module.res;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.ResourseEntity;
import com.gardenor.ptacjyp.entity.ResourseListEntity;
import com.gardenor.ptacjyp.module.res.adapter.ResAdapter;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

public class ResClassificationActivity extends BaseActivity {

	private String name;
	private String id;
	/**
	 * Kept as one list for the adapter, so a reload clears and refills it in place instead of
	 * replacing it.
	 */
	private ArrayList<ResourseEntity> list = new ArrayList<ResourseEntity>();
	@InjectView(id = R.id.res_1_iv_SimpleSearch)
	private TextView mTitle;
	@InjectView(id = R.id.res_listview)
	private ListView mListView;
	@InjectView(click = "toBack", id = R.id.res_1_iv_SimpleBack)
	private ImageButton mBackButton;
	private ResAdapter resAdapter;
	@InjectView(id = R.id.textView1)
	private TextView mNoRes;
	/**
	 * Set after the first successful load; it stops onResume, which also runs right after
	 * onCreate, from sending a second request at startup.
	 */
	private boolean flag =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classi_fication);
		id = (String) getIntent().getExtras().get("id");
		// Concatenating with "" turns a missing name into the text "null" rather than a null
		// value.
		name = (getIntent().getExtras().get("name") + "");
		mTitle.setText(name);
		resAdapter = new ResAdapter(list, this);
		getResBySubject(id);
	}

	/**
	 * 根据资源分类id获取资源列表
	 */
	private void getResBySubject(String id) {
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appres/getResBySubjectCh.do");
		dhNet.addParam("id", id);
		NetTask task = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				Gson gson = new Gson();
				ResourseListEntity resourseListEntity = gson.fromJson(
						response.result, ResourseListEntity.class);
				// On msgCode "1" the list is refilled and the adapter is attached in both
				// branches. Any other code hides the list and shows the no-resources text without
				// setting flag, so onResume will not retry.
				if (resourseListEntity.getMsgCode().equals("1")) {
					list.clear();
					list.addAll(resourseListEntity.getLres());
					if (list.size() > 0) {
						mNoRes.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					mListView.setAdapter(resAdapter);
					} else {
						mNoRes.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						mListView.setAdapter(resAdapter);
					}
					 flag = true;
				} else {
					mNoRes.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
			}
		};
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);
	}

	// 监听器
	public void toBack(View v) {
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only after the first success, so changes made on screens opened from this list
		// appear when the user comes back.
		if(flag){
			getResBySubject(id);
		}
		
		// Page tracking starts here under a fixed page name and is closed by the matching calls in
		// onPause.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
