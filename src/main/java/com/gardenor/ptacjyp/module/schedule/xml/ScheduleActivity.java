/*
 * Fetches the lesson list for the id in mApplication.mParentId and shows it as a week timetable
 * grid, or shows a hint text when nothing comes back. onCreate sets up the window and account
 * preferences, then initView builds the GET request. Its callback copies each lesson's fields into
 * maps, appends them to the list field and hands that list to ScheduleGridViewAdapter. While
 * laying out cells, the adapter calls back into getGridViewHeight, so each cell's height follows
 * leftLayout's measured height split across the lessons of one day.
 */
package com.gardenor.ptacjyp.module.schedule.xml;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.perference.AccountPerference;

import java.util.ArrayList;
import java.util.HashMap;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleActivity extends BaseActivity{
	
	private Context mContext;
	private ScheduleActivity mActivity;
	private MyApplication mApplication;
	/**
	 * Lesson maps in server order, day by day. The same object is handed to the adapter through
	 * setData, and it is filled only in the request callback.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/***
	 * 一天的课程的节数
	 */
	public static final int DAY_SCHEDULE_COUNT = 8;
	/**
	 * Number of grid columns. The adapter's index math reads it.
	 */
	public static final int WEEK_SCHEDULE_COUNT = 5;
	@InjectView(click = "back", id = R.id.iv_SimpleBack)
	private ImageButton iv_SimpleBack;
	@InjectView(id = R.id.tv_module_title)
	private TextView tv_module_title;
	@Inject
	private AccountPerference mAccountPerference;
	@InjectView(id = R.id.ScheduleGridView )
	private ScheduleGridView ScheduleGridView;
	@InjectView(id = R.id.leftLayout)
	private LinearLayout leftLayout;
	
	@InjectView(id = R.id.tv_error_hint)
	private TextView mTvErrorHint;
	
	public ScheduleActivity(){
		list = new ArrayList<HashMap<String,Object>>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_schedule_xml);
		mAccountPerference.load();
		mActivity = this;
		mContext = mActivity;
		mApplication =  MyApplication.getInstance();
		initView();
	}
	
	private void initView(){
		tv_module_title.setText("课程表");
		DhNet mDhNet = new DhNet(HttpConfig.HOST_API_URL + "/appschedule/findScheduleByloginId.do");
		// The id is read from the application singleton fetched in onCreate, so initView must run
		// after mApplication is set.
		mDhNet.addParam("loginId", mApplication.mParentId);
		mDhNet.addParam("type", "1");
		NetTask mNetTask = new NetTask(mActivity){

			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// A missing field is read as an empty string, so the lesson and the ones
					// after it are still shown.
					JSONObject jSON = response.jSON();
					// If the response has no "list" array, getJSONArray throws and the catch below
					// takes it. The list then stays empty and the hint is shown.
					JSONArray lessonArray = jSON.getJSONArray("list");
					for(int j=0;j<lessonArray.length();j++){
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject lessonObj = (JSONObject) lessonArray.get(j);
						/****
						 * 課程表實體字段
						 * "cdate":=》開始時間;
						 * "coursename":=》課程名稱;
						 * "festival":=》;
						 * "roomname":=》教室;
						 * "teachername":=》老師名稱
						 * **/	
						map.put("cdate",lessonObj.optString("cdate"));
						map.put("coursename", lessonObj.optString("coursename"));
						map.put("festival", lessonObj.optString("festival"));
						map.put("roomname", lessonObj.optString("roomname"));
						map.put("teachername",lessonObj.optString("teachername"));
						list.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// An empty list shows the hint instead of the grid.
				if(list.size() == 0){
					mTvErrorHint.setVisibility(View.VISIBLE);
					ScheduleGridView.setVisibility(View.GONE);
				}else{
					ScheduleGridViewAdapter mScheduleGridViewAdapter = new  ScheduleGridViewAdapter(mActivity);
					mScheduleGridViewAdapter.setData(list);
					ScheduleGridView.setAdapter(mScheduleGridViewAdapter);
					mTvErrorHint.setVisibility(View.GONE);
					ScheduleGridView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
				// After a failed request the hint is made visible only when the grid holds no
				// cells yet, so a timetable that is already drawn stays on screen.
				if(ScheduleGridView.getChildCount() == 0){
					mTvErrorHint.setVisibility(View.VISIBLE);					
				}
			}

			
		};
		mDhNet.setProgressMsg("正在加载课程表");
		mDhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		mDhNet.doGet(mNetTask);
	}
	
	
	public void back(View v) {
		mActivity.finish();
	}

	/***
	 * 每节课格子的高度
	 */
	public int getGridViewHeight(){
		// Integer division of the left column's pixel height by eight lessons; for example, 804 px
		// gives 100 px per cell. Before layout, getHeight returns 0, so cells get a height of 0.
		return (int) (leftLayout.getHeight()/DAY_SCHEDULE_COUNT);
	}

}
