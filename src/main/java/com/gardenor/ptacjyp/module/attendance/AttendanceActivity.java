/*
 * Shows a calendar grid and the attendance records of the chosen day for the student in the loaded
 * account preferences. onCreate anchors the grid's start on the Sunday on or before the selected
 * day, builds the grid, and requests records for the selected day. The network callback parses the
 * reply with Gson and posts message 0 or 1 to mHandler, which shows the list or the empty-result
 * text. Clicking a grid cell moves the highlight, reads that cell's date string back from its tag,
 * and requests that day again.
 */
package com.gardenor.ptacjyp.module.attendance;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.AttendanceEntity;
import com.gardenor.ptacjyp.entity.AttendanceResultEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONObject;

public class AttendanceActivity extends BaseActivity {
	/**
	 * Used as the id of both the grid container and the grid inside it.
	 */
	private static final int CAL_LAYOUT_ID = 55;
	@Inject
	private AccountPerference mAccountPerference;
	private GridView currentGridView;
	public LayoutInflater inflater;
	private CalendarGridViewAdapter currentGridAdapter;
	private LinearLayout gridview_layout;
	private AttendanceActivity mActivity;
	private MyApplication mAppApplication;
	@InjectView(click = "toBack", id = R.id.btnBack)
	private ImageButton btnBack;
	@InjectView(id = R.id.tv_date)
	private TextView attendance_date;
	@InjectView(id = R.id.calendar_top_title)
	private TextView calendar_top_title;
	@InjectView(id = R.id.calendar_main)
	private RelativeLayout mCalendarMainLayout;
	private Calendar calStartDate = Calendar.getInstance();
	/**
	 * Starts at the current time and is the day whose records are requested first.
	 */
	private Calendar calSelected = Calendar.getInstance();
	private Calendar calToday = Calendar.getInstance();
	private int iFirstDayOfWeek = Calendar.MONDAY;
	@InjectView(id = R.id.lv_attendadance)
	private ListView mAttendanceListView;
	private AttendanceActListViewAdapter mAttendAdapter;
	private List<AttendanceResultEntity> mResultEntities;
	@InjectView(id = R.id.tv_attendance)
	private TextView mNoResultView;
	private SimpleDateFormat formatter;
	private Context mContext;
	/**
	 * Created on the thread that builds the activity, so its messages are handled there. Message 0
	 * rebuilds the adapter from mResultEntities, message 1 shows the no-result text, and other
	 * codes do nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mAttendanceListView.setVisibility(View.VISIBLE);
				mNoResultView.setVisibility(View.GONE);
				mAttendAdapter = new AttendanceActListViewAdapter(mContext,
						mResultEntities);
				mAttendanceListView.setAdapter(mAttendAdapter);
				break;
			case 1:
				mAttendanceListView.setVisibility(View.GONE);
				mNoResultView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_attendance);
		mActivity = this;
		mContext = mActivity;
		mAppApplication = MyApplication.getInstance();
		// load() runs only after the current account is assigned.
		mAccountPerference.account = mAppApplication.mAccount;
		mAccountPerference.load();
		// This pattern gives the date format sent to the server. The pattern with year, month and
		// day characters is only for display.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		initView();
		initTimeList();
	}

	/*
	 * 获取服务器数据
	 */
	private void getData(String date) {
		// Sends the student id and the date as query parameters. With POLICY_NOCACHE set below,
		// every call goes to the server.
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appattendance/appGetAttendance.do");
		dhNet.addParam("id", mAccountPerference.studentId);
		dhNet.addParam("date", date);
		Log.i(TAG,
				"发送param>>>>>" + mAccountPerference.studentId + ">>>" + date);
		NetTask netTask = new NetTask(this) {

			@Override
			public void onErray(Response response) {
				super.onErray(response);
			}

			@Override
			public void doInUI(Response response, Integer transfer) {

				// The reply is converted to a string and mapped onto AttendanceEntity. msgCode "1"
				// stores the records and "0" reports none. Any other code posts nothing, so the
				// previous list stays on screen.
				JSONObject jsonObject = response.jSON();
				Gson mGson = new Gson();
				AttendanceEntity mAttendanceEntity = mGson.fromJson(
						jsonObject.toString(), AttendanceEntity.class);
				String code = mAttendanceEntity.getMsgCode();
				if ("1".equals(code)) {
					mResultEntities = mAttendanceEntity.getAttendance();
					System.out.println("测试考勤>>>>>>>"
							+ mResultEntities.toString());
					mHandler.sendEmptyMessage(0);
				} else if ("0".equals(code)) {
					mHandler.sendEmptyMessage(1);
				}
			}
		};
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doGet(netTask);
	}

	private void initView() {
		// Snaps calStartDate to its week's Sunday before the grid is built. generateContetView
		// then re-anchors it on calSelected.
		updateStartDateForWeek();

		/*
		 * Display calendar on the linearLayout
		 */

		generateContetView(mCalendarMainLayout);

	}

	private void initTimeList() {
		// 初始化当前时间
		calendar_top_title.setText(getNowDate());
	}

	/**
	 * Copies calStartDate into a new Calendar for the adapter. It then shows and requests the
	 * selected day, wires cell clicks, and puts the new grid in place of the old one.
	 */
	private void CreateGirdView() {
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(calStartDate.getTime());
		final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		final String dateString = format.format(calSelected.getTime());
		attendance_date.setText(dateString);	
		getData(formatter.format(calSelected.getTime()));
		currentGridView = new CalendarGridView(mContext);
		currentGridAdapter = new CalendarGridViewAdapter(this, currentCalendar);
		currentGridView.setAdapter(currentGridAdapter);

		currentGridView.setId(CAL_LAYOUT_ID);
		currentGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// 设置onclick，点击事件的处理
		currentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				// The clicked cell is disabled and gets the selected background. The cell at the
				// adapter's POSITION gets the today background, and every other cell is cleared;
				// both are re-enabled.
				itemView.setEnabled(false);

				for (int i = 0; i < currentGridAdapter.viewList.size(); i++) {

					if (position == i) {

						// 设置选择的背景
						currentGridAdapter.viewList.get(i).setBackgroundResource(
								R.drawable.sign_calendar_bg);
					} 
					
					else if(currentGridAdapter.POSITION == i){
						// 如果是当前天，回复背景颜色
						currentGridAdapter.viewList.get(i).setEnabled(true);
						currentGridAdapter.viewList.get(i).setBackgroundResource(
								R.drawable.bg_today);
					}
					else {
						// 回复点击之前的背景颜色
						currentGridAdapter.viewList.get(i).setEnabled(true);
						currentGridAdapter.viewList.get(i).setBackgroundResource(0);

					}

				}

				// Cells are found by id position + 5000, so the adapter has to assign those ids.
				// When no view is found, the click only changes the highlights.
				View mView = currentGridView.findViewById(position + 5000);

				if (mView != null) {

					CalendarGridViewAdapter.ViewHolder itemHolder = (CalendarGridViewAdapter.ViewHolder) mView
							.getTag();

					// The tag must match the pattern of format. Otherwise parse throws
					// ParseException, which is printed, and no request is made.
					final String dataString =(String)itemHolder.dayTxt.getTag();

					
					attendance_date.setText(dataString);
					
					   
					
						// Parsing and the request start on a new thread, not the click handler's
						// thread.
						new Thread(new Runnable() {									
							@Override
							public void run() {
								try {
									getData(formatter.format(format.parse(dataString)));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}).start();
					  

				}

			}

		});

		// Clearing first keeps only one grid in the container when the grid is rebuilt.
		if (gridview_layout.getChildCount()!=0) {
			//如果里面有子布局，则移除所有子布局
			gridview_layout.removeAllViews();
		}
		gridview_layout.addView(currentGridView);

	}

	// 日历的生成
	private void generateContetView(RelativeLayout mCalendarMainLayout) {

		// Clears the main layout, creates the grid container, re-anchors the start date, builds
		// the grid, then adds the container full width.
		mCalendarMainLayout.removeAllViews();

		gridview_layout = new LinearLayout(this);
		gridview_layout.setId(CAL_LAYOUT_ID);
		calStartDate = getCalendarStartDate();

		CreateGirdView();
		RelativeLayout.LayoutParams params_cal = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		mCalendarMainLayout.addView(gridview_layout, params_cal);

	}

	private Calendar getCalendarStartDate() {
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		// A selected time of exactly 0 ms falls back to now; any other value anchors on the
		// selected day.
		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}
		updateStartDateForWeek();
		return this.calStartDate;
	}

	private void updateStartDateForWeek() {

		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and each branch subtracts day_of_week
		// − 1 days. Wednesday (4) the 10th becomes Sunday the 7th. Tuesday (3) the 1st sets day
		// −1, which the lenient Calendar turns into the second-to-last day of the previous month.
		int day_of_week = calStartDate.get(Calendar.DAY_OF_WEEK);
		int day_of_month = calStartDate.get(Calendar.DAY_OF_MONTH);
		if (day_of_week == 1) {

			calStartDate.set(Calendar.DAY_OF_MONTH, day_of_month);

		} else if (day_of_week == 2) {

			calStartDate.set(Calendar.DAY_OF_MONTH, day_of_month - 1);

		} else if (day_of_week == 3) {

			calStartDate.set(Calendar.DAY_OF_MONTH, day_of_month - 2);

		} else if (day_of_week == 4) {

			calStartDate.set(Calendar.DAY_OF_MONTH, day_of_month - 3);

		} else if (day_of_week == 5) {

			calStartDate.set(Calendar.DAY_OF_MONTH, day_of_month - 4);

		} else if (day_of_week == 6) {

			calStartDate.set(Calendar.DAY_OF_MONTH, day_of_month - 5);

		} else if (day_of_week == 7) {

			calStartDate.set(Calendar.DAY_OF_MONTH, day_of_month - 6);

		}
	}

	/**
	 * Gives the current year and month for the calendar's top title.
	 */
	public String getNowDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public void toBack(View v) {
		finish();
	}

	/**
	 * The page name matches the one ended in onPause, so each start has its end.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	class TagBean {
		public int Status;
		public int taskType;
	}

}
