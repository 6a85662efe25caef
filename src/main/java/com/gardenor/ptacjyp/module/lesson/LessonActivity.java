/*
 * Shows the lesson list screen without a title bar. It fills the injected title view from a string
 * resource and lets the injected back button close the screen. It also reports the page start to
 * the analytics service on resume and the page end on pause, using one fixed page name.
 */
package com.gardenor.ptacjyp.module.lesson;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class LessonActivity extends BaseActivity {
	/** Activity的实体*/
	private LessonActivity mActivity;
	/** Context实体*/
	private Context mContext;
	/** Application实体对象*/
	private MyApplication mAppApplication;
	/**模块标题栏*/
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	/**返回封装*/
	@InjectView(id = R.id.iv_SimpleBack, click = "toBack") 
	private ImageButton mBackButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lesson_list);
		mActivity = LessonActivity.this;
		mContext = mActivity;
		mAppApplication = MyApplication.getInstance();
		
		mModuleTitle.setText(getResources().getString(R.string.act_lesson_title));
	}
	
	/**返回按钮封装*/
	public void toBack(View v){
		// The back button's click attribute names this method as a string, so renaming toBack
		// breaks the button. finish closes this screen.
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LessonActivity"); //统计页面
		//如果不调用此方法，不能保存或发送缓存在本地的页面流程数据
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onPageStart in onResume, so the two calls pair into one page
		// visit.
		MobclickAgent.onPageEnd("LessonActivity");//统计结束
		//保存或发送缓存在本地的页面流程数据
		MobclickAgent.onPause(this);
	}
	
}
