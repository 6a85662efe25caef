/*
 * Shows the current user's collected resources in a list, or a no-results text when there are
 * none. onCreate sets up the screen, wraps the list field in the adapter and posts the request,
 * and the response callback refills that same list and switches which of the two views is visible.
 * The flag field turns true only after a load that returned items, and onResume reloads only when
 * it is set. So the resume right after onCreate normally sends no second request, while later
 * returns to the screen refresh the list.
 */
package com.gardenor.ptacjyp.module.collect;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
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

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity{
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;	/// 模块名称
	@InjectView(id = R.id.collect_listview)
	private ListView mListView;//收藏列表
	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
	private ImageButton mBackButton;//返回上一层
	@InjectView(id = R.id.collect_nores)
	private TextView mNoRes;
	private ResAdapter resAdapter;
	private MyApplication mAppApplication;
	private ArrayList<ResourseEntity> list = new ArrayList<ResourseEntity>();//数据源
	
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏头条
		setContentView(R.layout.activity_my_collect_frame);
		mModuleTitle.setText(getString(R.string.act_collect_title));
		mAppApplication = MyApplication.getInstance();
		// The adapter holds the list instance itself, so the callback can clear and refill the
		// list and call notifyDataSetChanged without building a new adapter.
		resAdapter = new ResAdapter(list, this);
		getResBySubject();//获取收藏信息
	}
	/**
	 * 获取收藏信息
	 */
	private void getResBySubject(){
		String httpUrl = HttpConfig.HOST_API_URL + "/appcollect/getAllCollects.do";
		DhNet dhNet = new DhNet(httpUrl);
		dhNet.addParam("userId",mAppApplication.mUserId);//传入userId
		NetTask task = new NetTask(this) {
			
			@Override
			public void doInUI(Response response, Integer transfer) {
				Gson gson = new Gson();
				// The whole reply is parsed as one ResourseListEntity, and msgCode decides which
				// branch below runs.
				ResourseListEntity resourseListEntity = gson.fromJson(response.result,ResourseListEntity.class);
				// Code "1" with an empty list shows the no-results view and leaves flag as it was.
				if(resourseListEntity.getMsgCode().equals("1")){
					//1表示返回了数据
					list.clear();
					list.addAll(resourseListEntity.getAppres());
					resAdapter.notifyDataSetChanged();
					if(list.size()>0){
						mNoRes.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// The adapter is attached to the ListView only once a load has returned
						// items, so an empty first load leaves the list without an adapter.
						mListView.setAdapter(resAdapter);
						
						// From now on each onResume reloads the collection.
						flag = true;
					}else{
						mNoRes.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}else{
					// Any msgCode other than "1" is shown the same as an empty result.
					mNoRes.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				
			}
			@Override
			public void onErray(Response response) {
				super.onErray(response);
			}
		};
		// The no-cache policy is set, so a reload from onResume is not answered from a stored
		// copy.
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);
	}
	/**
	 * 返回上一层
	 * @param v
	 */
	public void toBack(View v){
		this.finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// This reloads only after a load has returned items, as explained at flag.
		if(flag){
			getResBySubject();
		}
		// Page start here is paired with page end under the same name in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
