/*
 * Shows the chapter list of one subject. onCreate reads the subject id and title from the
 * launching intent, binds the shared list to a SimpleAdapter and then calls getResBySubject. When
 * the reply arrives, doInUI rebuilds that same list from the ret array and notifies the adapter,
 * so the adapter and the network callback share one list object. Tapping a row opens
 * ResClassificationActivity with that row's id and name. onResume and onPause report page start
 * and end to Umeng analytics.
 */
package com.gardenor.ptacjyp.module.res;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.config.HttpConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端资源第二级：一个科目下的章节列表
 */
public class ResCenterCloudSecAct extends BaseActivity {

	@InjectView(id = R.id.res_iv_SimpleSearch)
	private TextView mTitle;
	@InjectView(click = "toBack", id = R.id.res_iv_SimpleBack)
	private ImageButton mBackButton;
	@InjectView(id = R.id.res_cloud_lv)
	private ListView mListView;
	private SimpleAdapter adapter;
	/**
	 * Rows are maps with keys id, name and description. The adapter reads this exact instance, so
	 * it must be changed in place and never reassigned.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private String id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_res_center_cloud_list);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		// Falls back to the default title string when the intent carries no name extra.
		if (name != null) {
			mTitle.setText(name);
		} else {
			mTitle.setText(getString(R.string.act_res_center_cloud_list_title));
		}
		// Only name and description are shown; id stays in the map for the click handler.
		adapter = new SimpleAdapter(this, list, R.layout.item_res_cloud,
				new String[] { "name", "description" }, new int[] { R.id.tv_name, R.id.tv_description });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ResCenterCloudSecAct.this, ResClassificationActivity.class);
				// Passes the tapped row's id and name on under the extra keys id and name; the
				// list has no header, so position equals the list index.
				intent.putExtra("id", list.get(position).get("id").toString());
				intent.putExtra("name", list.get(position).get("name").toString());
				startActivity(intent);
			}
		});
		// The request starts only after the adapter is attached, so the callback's notify reaches
		// the list.
		getResBySubject(id);
	}

	/**
	 * 根据科目id获取章节
	 */
	private void getResBySubject(String id) {
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appres/getResBySubject.do");
		dhNet.addParam("id", id);
		NetTask task = new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject jsonObject = response.jSON();
				try {
					// A null body or a msgCode of 0 returns before the notify and leaves the
					// current rows as they are.
					if (jsonObject == null || jsonObject.getInt("msgCode") == 0) {
						return;
					}
					// Clearing happens only after the code check passes, so a rejected reply keeps
					// the old rows.
					list.clear();
					JSONArray array = jsonObject.getJSONArray("ret");
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject object = array.getJSONObject(i);
						map.put("description", object.get("description"));
						// An empty description is replaced by the placeholder text. A missing
						// description, id or name key throws here, which ends parsing at that row
						// but keeps the rows already added.
						if (map.get("description").toString().equals("")) {
							map.put("description", "暂无描述");
						}
						map.put("id", object.get("id"));
						map.put("name", object.get("name"));
						list.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also runs after a JSON error, so rows parsed before the failure are still shown.
				adapter.notifyDataSetChanged();
			}
		};
		// Turns off dhroid's cache so each opening of the screen fetches the chapters again.
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);
	}

	/**
	 * Bound by name through the click attribute on the back button's InjectView.
	 */
	public void toBack(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ResCenterCloudSecAct");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResCenterCloudSecAct");
		MobclickAgent.onPause(this);
	}
}
