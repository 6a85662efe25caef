/*
 * Shows one student's weekly timetable. onCreate calls initData, which sets the title and then
 * getScheduleData, which sends a GET with the student id and type "1". The success callback parses
 * the JSON with Gson and checks that the message code is "1". It then appends the returned entries
 * to classList and calls initEvent, which hands that list to ScheduleView and sets a tap listener
 * that toasts the course name. onResume and onPause report page timing to MobclickAgent.
 */
package com.gardenor.ptacjyp.module.schedule;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.schedule.ClassInfoEntity;
import com.gardenor.ptacjyp.entity.schedule.JSClassInfoEntity;
import com.gardenor.ptacjyp.module.schedule.view.ScheduleView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

public class ScheduleActivityNew extends BaseActivity {
    
	private ScheduleActivityNew mActivity;
	private Context mContext;
	private MyApplication mApplication;
	
	@InjectView(id = R.id.scheduleView)
	private ScheduleView scheduleView;
	
	@InjectView(id = R.id.tv_module_title)
    private TextView tv_module_title;
	
	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
    private ImageButton iv_SimpleBack;
	
    /**
     * Filled only by the network callback and passed as the same instance to ScheduleView, whose
     * setClassList keeps the reference.
     */
    private ArrayList<ClassInfoEntity> classList = new ArrayList<ClassInfoEntity>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedule_new);
        
        mActivity = this;
        mContext = this;
        
        mApplication = MyApplication.getInstance();
        
        // Runs after mApplication is set, because getScheduleData reads mStudentId from it.
        initData();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {

        // Called only after data arrives, because setClassList builds the course-to-color map from
        // the list's current contents and redraws.
        scheduleView.setClassList(classList);
        
        scheduleView.setOnItemClassClickListener(new ScheduleView.OnItemClassClickListener() {
			
			@Override
			public void onClick(ClassInfoEntity classInfo) {
				String clazzCoursename = classInfo.getCoursename().trim();
				
				// A blank course name marks an empty slot, so it gets a fixed message instead of
				// the name.
				if(!"".equals(clazzCoursename)){
					Toast.makeText(mActivity, clazzCoursename, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mActivity, "没有课程信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    private void initData(){
    	//设置当前模块标题
        tv_module_title.setText("课程表");
                
        getScheduleData();
    }
    
    private void getScheduleData(){
    	DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appschedule/findScheduleByloginId.do");
		dhNet.addParam("loginId", mApplication.mStudentId);
		dhNet.addParam("type", "1");


		NetTask netTask = new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				Gson gson = new Gson();
				JSClassInfoEntity jsClassInfoEntity = gson.fromJson(response.jSON().toString(), JSClassInfoEntity.class);

				// A null body, an empty or non-"1" code, or a missing list all end here, so the
				// view never gets a list and nothing is drawn or clickable.
				if (jsClassInfoEntity == null || "".equals(jsClassInfoEntity.getMsgCode())
						|| !"1".equals(jsClassInfoEntity.getMsgCode()) || jsClassInfoEntity.getList() == null) {
					Toast.makeText(mActivity, "网络异常,请稍候再试", Toast.LENGTH_SHORT).show();
					return;
				}
				classList.addAll(jsClassInfoEntity.getList());
				
				initEvent();
			}
		};

		dhNet.setProgressMsg("正在加载课程表");
		dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		dhNet.doGet(netTask);
    }

	/**
	 * Referenced by name in the click attribute on iv_SimpleBack's injection, so a rename must
	 * change that string too.
	 */
	public void toBack(View v){
    	this.mActivity.finish();
    }
	
	/*
     * Mobclick
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // 自统计时长
        MobclickAgent.onPageStart("ScheduleActivityNew"); //统计页面
        // The page name must match the one passed to onPageEnd in onPause so the two calls pair
        // up.
        MobclickAgent.onResume(this); //开始记录页面时间
        
    }
    
    
    @Override
    public void onPause() {
        super.onPause();

        // 自统计时长
        MobclickAgent.onPageEnd("ScheduleActivityNew");
        MobclickAgent.onPause(this);
    }
}
