/*
 * Builds the home tab shown inside MainActivity. onCreateView inflates the layout and opens the
 * "weather_info" preferences, and onActivityCreated injects the views, asks AMap for live weather,
 * and starts two GET requests: recommended resources for a horizontal list and the latest
 * timetable entries for the logged-in parent. The weather callback fills the weather views and
 * saves the type and temperature, then shows those saved values when a later lookup fails. Entry
 * clicks go through toEntrance, which opens a feature screen only when MainActivity reports a
 * login, and onDestroy releases the location proxy.
 */
package com.gardenor.ptacjyp.module.home;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.WeatherUtil;
import com.gardenor.ptacjyp.common.view.HorizontalListView;
import com.gardenor.ptacjyp.entity.ResourseEntity;
import com.gardenor.ptacjyp.entity.home.HomeResourceBean;
import com.gardenor.ptacjyp.entity.schedule.ClassInfoEntity;
import com.gardenor.ptacjyp.entity.schedule.JSClassInfoEntity;
import com.gardenor.ptacjyp.module.attendance.AttendanceActivity;
import com.gardenor.ptacjyp.module.home.adapter.HomeResourceListAdapter;
import com.gardenor.ptacjyp.module.info.InfoNewActivity;
import com.gardenor.ptacjyp.module.map.location.PositionActivity;
import com.gardenor.ptacjyp.module.map.safety.SafetyAndPenActivity;
import com.gardenor.ptacjyp.module.notice.NoticeListActivity;
import com.gardenor.ptacjyp.module.res.ResCenterActivity;
import com.gardenor.ptacjyp.module.res.ResCenterDetailsActivity;
import com.gardenor.ptacjyp.module.schedule.xml.ScheduleActivity;
import com.gardenor.ptacjyp.module.work.WorkListActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

/**
 * 主页 Fragment
 * 
 */
public class HomeFragment extends Fragment implements AMapLocalWeatherListener {
	/**
	 * Filled by casting getActivity(), so hosting this fragment in any other activity throws
	 * ClassCastException in onCreateView.
	 */
	private MainActivity mActivity;
	private MyApplication mApplication;
	private Context mContext;

	@Inject
	IDialog mDialoger;

	// 去登录
	@InjectView(id = R.id.tv_to_login, click = "toLogin")
	private TextView mToLogin;
	// 消息入口
	@InjectView(id = R.id.tv_message_entrance, click = "toEntrance")
	private TextView mTvMessageEntrance;
	// 通知管理入口
	@InjectView(id = R.id.tv_notice_entrance, click = "toEntrance")
	private TextView mTvNoticeEntrance;
	// 作业列表入口
	@InjectView(id = R.id.tv_homework_entrance, click = "toEntrance")
	private TextView mTvClassEntrance;
	// 考勤中心入口
	@InjectView(id = R.id.tv_attendance_entrance, click = "toEntrance")
	private TextView mTvAttendanceEntrance;
	// 资源中心入口
	@InjectView(id = R.id.tv_res_entrance, click = "toEntrance")
	private TextView mTvResEntrance;
	// 定位记录入口
	@InjectView(id = R.id.tv_location_entrance, click = "toEntrance")
	private TextView mTvLocationEntrance;
	// 安全岛入口
	@InjectView(id = R.id.tv_safety_island_entrance, click = "toEntrance")
	private TextView mTvSafetyEntrance;
	// 电子围栏入口
	@InjectView(id = R.id.tv_electronic_fence_entrance, click = "toEntrance")
	private TextView mTvElectronicEntrance;

	// 天气
	@InjectView(id = R.id.iv_WeatherIcon)
	private ImageView mWeatherIcon;
	@InjectView(id = R.id.tv_Weather)
	private TextView mWeatherTextView;// 天气(阴，晴，雨)
	@InjectView(id = R.id.tv_Temperature)
	private TextView mWeatherTemperatureTextView;// 气温 -与+
	@InjectView(id = R.id.tv_City)
	private TextView tv_City;
	/**
	 * Created in onActivityCreated and destroyed then set to null in onDestroy.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	private View parentView;

	// 热门资源
	@InjectView(id = R.id.eahlv_res_recommend)
	private HorizontalListView mResRecommend;

	// 读取圈
	@InjectView(id = R.id.pb_load_res)
	private ProgressBar mPbRes;
	@InjectView(id = R.id.tv_error_hint)
	private TextView tv_error_hint;

	/**
	 * Starts empty and is handed to the adapter; later server results reach the adapter through
	 * notifyDataSetChanged(list), not through this field.
	 */
	private List<ResourseEntity> teamList = new ArrayList<ResourseEntity>(0);
	private HomeResourceListAdapter resourceAdapter;
	private AccountPerference mAccountPerference;
	/**
	 * Holds the keys "weatherType" and "weatherLive", written after a successful weather lookup
	 * and read back when a lookup fails.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/* 周模块 */
	@InjectView(id = R.id.linearlayout_week)
	private LinearLayout linearlayout_week;
	/**
	 * The weekly timetable block shares the toEntrance handler with the text entries and is told
	 * apart by its view id.
	 */
	@InjectView(click = "toEntrance", id = R.id.rl_week)
	private RelativeLayout rl_week;
	@InjectView(id = R.id.tv_week_label_1)
	private TextView tv_week_label_1;
	@InjectView(id = R.id.tv_week_course_1)
	private TextView tv_week_course_1;
	@InjectView(id = R.id.tv_week_time_1)
	private TextView tv_week_time_1;
	@InjectView(id = R.id.tv_week_label_2)
	private TextView tv_week_label_2;
	@InjectView(id = R.id.tv_week_course_2)
	private TextView tv_week_course_2;
	@InjectView(id = R.id.tv_week_time_2)
	private TextView tv_week_time_2;
	@InjectView(id = R.id.tv_schedule_error)
	private TextView tv_schedule_error;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = (MainActivity) getActivity();
		mContext = mActivity;

		mApplication = MyApplication.getInstance();
		mAccountPerference = mActivity.getAccountPerference();
		parentView = inflater.inflate(R.layout.fragment_home, container, false);
		// Opened here so it already exists when the weather callback, registered in
		// onActivityCreated, reads or writes it.
		preferences = mActivity.getSharedPreferences("weather_info",
				Context.MODE_PRIVATE);
		return parentView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (Const.auto_inject) {
			// The @InjectView fields and their click bindings are filled only by this call, so
			// every view access below depends on this flag being on.
			InjectUtil.inject(this);
		}
		mLocationManagerProxy = LocationManagerProxy
				.getInstance(getActivity());
		// 请求实时天气
		mLocationManagerProxy.requestWeatherUpdates(
				LocationManagerProxy.WEATHER_TYPE_LIVE, this);
		// 初始化控件
		initView();

		resourceAdapter = new HomeResourceListAdapter(mContext, teamList,
				mApplication);
		mResRecommend.setAdapter(resourceAdapter);

		//mResRecommend 子项
		mResRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// This tap checks the application's user id, while toEntrance checks
				// MainActivity.isLogin.
				if (mApplication.mUserId != null) {
					ResourseEntity resource = resourceAdapter.getItem(arg2);

					Intent mIntent = new Intent(mContext,
							ResCenterDetailsActivity.class);
					mIntent.putExtra("entity", resource);
					mContext.startActivity(mIntent);
				} else
					Toast.makeText(mContext, "您还未登录,请登录您的账号!",
							Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initView() {

		// 获取热门资源，并显示
		requestHomeResourceData();

		// 获取最新课程表并显示
		initSchedule(mAccountPerference.parentid);
	}

	// 去登录：与主界面菜单的登录按钮相同
	public void toLogin(View v) {
		mActivity.toLogin(v);
	}

	/*
	 * 自定义方法：页面入口switch控制
	 */
	public void toEntrance(View v) {
		// Without a login no screen opens; a toast is shown instead.
		if (mActivity.isLogin) {
			switch (v.getId()) {
			case R.id.rl_week:
				// 课程表入口
				Intent toWeekInt = new Intent(mActivity, ScheduleActivity.class);
				startActivity(toWeekInt);
				break;
			case R.id.tv_message_entrance:
				// 消息入口
				Intent toInfoInt = new Intent(mActivity, InfoNewActivity.class);
				startActivity(toInfoInt);
				break;
			case R.id.tv_notice_entrance:
				// 通知管理入口
				Intent toNoticeInt = new Intent(mActivity,
						NoticeListActivity.class);
				startActivity(toNoticeInt);
				break;
			case R.id.tv_homework_entrance:
				// 作业列表入口
				Intent toHomeworkInt = new Intent(mActivity,
						WorkListActivity.class);
				startActivity(toHomeworkInt);
				break;
			case R.id.tv_attendance_entrance:
				// 考勤中心入口
				Intent toAttendanceInt = new Intent(mActivity,
						AttendanceActivity.class);
				startActivity(toAttendanceInt);
				break;
			case R.id.tv_res_entrance:
				// 资源中心入口
				Intent toResCenterInt = new Intent(mActivity,
						ResCenterActivity.class);
				startActivity(toResCenterInt);
				break;
			case R.id.tv_location_entrance:
				// 定位记录入口
				Intent mIntent = new Intent(mContext, PositionActivity.class);
				startActivity(mIntent);
				break;
			case R.id.tv_safety_island_entrance:
				// 安全岛入口
				Intent toSafetyInt = new Intent(mActivity,
						SafetyAndPenActivity.class);
				// Safety island and electronic fence both open SafetyAndPenActivity, told apart
				// only by this "Flag" extra: 0 here, 1 for the fence.
				toSafetyInt.putExtra("Flag", 0);
				startActivity(toSafetyInt);
				break;
			case R.id.tv_electronic_fence_entrance:
				// 电子围栏入口
				Intent toFencingInt = new Intent(mActivity,
						SafetyAndPenActivity.class);
				toFencingInt.putExtra("Flag", 1);
				startActivity(toFencingInt);
				break;
			}
		} else {
			toast("您还未登录,请登录后使用该功能");

		}
	}

	// 获取热门资源
	public void requestHomeResourceData() {

		DhNet dhNet = new DhNet(
				HttpConfig.HOST_API_URL + "/appres/getRecommendRes.do?");
		dhNet.addParam("pagecount", "1");
		NetTask task = new NetTask(mContext) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// The spinner is hidden whatever the response holds.
				mPbRes.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(response.result)) {
					Gson gson = new Gson();
					HomeResourceBean bean = gson.fromJson(response.result,
							HomeResourceBean.class);
					mPbRes.setVisibility(View.GONE);
					// A non-empty list replaces the adapter data; an empty or missing list keeps
					// the items already shown and shows the hint only if the adapter is still
					// empty.
					if (bean.getTeamList() != null
							&& !bean.getTeamList().isEmpty()) {
						resourceAdapter.notifyDataSetChanged(bean.getTeamList());
						tv_error_hint.setVisibility(View.GONE);
					} else {
						if (resourceAdapter.getCount() == 0) {
							tv_error_hint.setVisibility(View.VISIBLE);
						}
					}
				} else if (resourceAdapter.getCount() == 0) {
					tv_error_hint.setVisibility(View.VISIBLE);
				}
			}

			// On failure the list keeps any items it already has, and the hint appears only when
			// there are none.
			public void onErray(Response response) {
				super.onErray(response);
				mPbRes.setVisibility(View.GONE);
				if (resourceAdapter.getCount() == 0) {
					tv_error_hint.setVisibility(View.VISIBLE);
				}
			};
		};
		dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		dhNet.doGet(task);
	}

	// 高德地图的天气信息
	@Override
	public void onWeatherForecaseSearched(AMapLocalWeatherForecast arg0) {
	}

	/**
	 * 实时天气查询回调函数
	 **/
	@Override
	public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
		// 判断是否查询天气成功
		if (aMapLocalWeatherLive != null
				&& aMapLocalWeatherLive.getAMapException().getErrorCode() == 0) {
			// 获取城市
			String strCity = aMapLocalWeatherLive.getCity();
			// 获取天气
			String strWeather = aMapLocalWeatherLive.getWeather();
			// 获取当前气温
			String strWeatherLive = aMapLocalWeatherLive.getTemperature();

			// The icon is set only for non-null weather text, but the text views are always set.
			if (strWeather != null) {
				mWeatherIcon.setImageResource(WeatherUtil
						.getNowWeatherTypeImage(strWeather));
			}
			mWeatherTextView.setText(strWeather);
			// The temperature is shown with a Celsius suffix, for example "25" shows as "25℃".
			mWeatherTemperatureTextView.setText(strWeatherLive + "℃");

			if (!TextUtils.isEmpty(strCity)) {
				tv_City.setText(strCity);
			}

			// Saved with commit() so the values are on disk for the failure branch of a later
			// lookup.
			editor = preferences.edit();
			editor.putString("weatherType", strWeather);
			editor.putString("weatherLive", strWeatherLive);
			editor.commit();
		} else {

			// 查询失败时显示上次保存的天气
			toast("获取 天气 失败,请检查网络状态 ");
			// With nothing saved yet, both fall back to "——", so the temperature view shows "——℃";
			// the city label is left unchanged on failure.
			String strWeather = preferences.getString("weatherType", "——");
			String strWeatherLive = preferences.getString("weatherLive", "——");

			if (strWeather != null) {
				mWeatherIcon.setImageResource(WeatherUtil
						.getNowWeatherTypeImage(strWeather));
			}
			mWeatherTextView.setText(strWeather);
			mWeatherTemperatureTextView.setText(strWeatherLive + "℃");

		}
	}

	/**
	 * 获取课表
	 */
	public void initSchedule(String parentId) {
		// Read again from the activity on every call so the login check below uses its current
		// state.
		mAccountPerference = mActivity.getAccountPerference();
		Log.e("HomeFragment", "获取课程表,传入的id-->" + parentId);
		// A request is sent only when the preference reports a successful login and an id is
		// given; otherwise the timetable block is hidden and a login hint is shown.
		if (mAccountPerference.isLoginSuccess && parentId != null) {
			DhNet dhNet = new DhNet(
					HttpConfig.HOST_API_URL + "/appschedule/findLastByloginId.do");
			dhNet.addParam("loginId", parentId);
			// The request sends the login id and "type" "1" as its two parameters.
			dhNet.addParam("type", "1");
			NetTask netTask = new NetTask(mContext) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					Gson gson = new Gson();
					JSClassInfoEntity jsClassInfoEntity = gson.fromJson(
							response.jSON().toString(),
							JSClassInfoEntity.class);

					// Only msgCode "1" counts as success; the null and empty checks are already
					// covered by that equals test.
					if (jsClassInfoEntity != null
							&& jsClassInfoEntity.getMsgCode() != null
							&& !"".equals(jsClassInfoEntity.getMsgCode())
							&& "1".equals(jsClassInfoEntity.getMsgCode())) {
						// Maps cdate values "1" to "5" to Monday to Friday labels; any other cdate
						// gives a null label.
						HashMap<String, String> weekMap = new HashMap<String, String>();
						weekMap.put("1", "周一");
						weekMap.put("2", "周二");
						weekMap.put("3", "周三");
						weekMap.put("4", "周四");
						weekMap.put("5", "周五");

						List<ClassInfoEntity> list = jsClassInfoEntity
								.getList();
						// One entry fills the first slot and puts dashes in the second; two or
						// more show only the first two; an empty list leaves the previous texts
						// but still shows the block.
						if (list.size() == 1) {
							ClassInfoEntity entity = list.get(0);
							tv_week_label_1.setText(weekMap.get(entity
									.getCdate()));
							// Names shorter than three characters get "课" appended, for example
							// "语文" becomes "语文课", while "数学思维" is shown as is.
							if (entity.getCoursename().length() < 3) {
								tv_week_course_1.setText(entity.getCoursename()
										+ "课");
							} else {
								tv_week_course_1
										.setText(entity.getCoursename());
							}

							// The festival value is shown as a period number, for example 3 shows
							// as "第3节".
							tv_week_time_1.setText("第" + entity.getFestival()
									+ "节");

							tv_week_label_2.setText("——");
							tv_week_course_2.setText("——");
							tv_week_time_2.setText("——");

						} else if (list.size() > 1) {
							ClassInfoEntity entity_1 = list.get(0);
							tv_week_label_1.setText(weekMap.get(entity_1
									.getCdate()));

							if (entity_1.getCoursename().length() < 3) {
								tv_week_course_1.setText(entity_1
										.getCoursename() + "课");
							} else {
								tv_week_course_1.setText(entity_1
										.getCoursename());
							}
							tv_week_time_1.setText("第"
									+ entity_1.getFestival() + "节");

							ClassInfoEntity entity_2 = list.get(1);
							tv_week_label_2.setText(weekMap.get(entity_2
									.getCdate()));

							if (entity_2.getCoursename().length() < 3) {
								tv_week_course_2.setText(entity_2
										.getCoursename() + "课");
							} else {
								tv_week_course_2.setText(entity_2
										.getCoursename());
							}
							tv_week_time_2.setText("第"
									+ entity_2.getFestival() + "节");
						}

						linearlayout_week.setVisibility(View.VISIBLE);
						tv_schedule_error.setVisibility(View.GONE);
					} else {
						linearlayout_week.setVisibility(View.GONE);
						tv_schedule_error.setVisibility(View.VISIBLE);
						tv_schedule_error.setText("未获取到最新课程");
					}
				}
			};
			dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
			dhNet.doGet(netTask);
		} else {
			linearlayout_week.setVisibility(View.GONE);
			tv_schedule_error.setText("登录才能看到哦~");
			tv_schedule_error.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Short toast shown on the host activity, used for the login and weather-failure hints.
	 */
	private void toast(CharSequence hint) {
		Toast.makeText(mActivity, hint, Toast.LENGTH_SHORT).show();
	}


	public void onResume() {
		super.onResume();
		// The page name must match the onPageEnd name in onPause so Umeng pairs the two calls.
		MobclickAgent.onPageStart("MainScreen"); // "MainScreen"为页面名称
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroy() {
		// The null check and reset keep destroy() from running twice, or running on a proxy that
		// was never created.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
		super.onDestroy();
	}
}
