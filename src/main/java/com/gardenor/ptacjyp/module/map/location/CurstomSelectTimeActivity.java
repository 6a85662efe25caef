/*
 * Lets the user pick a start and end time for a history-location query and fetches the matching
 * points over a raw TCP socket. Touching either time field opens a date-and-time picker dialog;
 * the shortcut labels overwrite only the start field. Submitting turns both fields into digit
 * strings, checks that end is after start, and sends a length-prefixed JSON request on a
 * background thread. The worker stores the parsed results in mResultEntities and posts a code to
 * mHandler. Back on the UI thread, the handler returns the list to the caller as an activity
 * result, or shows a toast.
 */
package com.gardenor.ptacjyp.module.map.location;

import jk.im.util.CommonUtils;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.MapUtil;
import com.gardenor.ptacjyp.entity.historylocation.HistoryLocationEntity;
import com.gardenor.ptacjyp.entity.historylocation.ResultEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.DateUtil;

public class CurstomSelectTimeActivity extends BaseActivity implements
		View.OnTouchListener, View.OnClickListener {

	@InjectView(id = R.id.et_statr_time)
	private EditText mEtStartTime;

	@InjectView(id = R.id.et_end_time)
	private EditText mEtEndTime;

	@InjectView(id = R.id.tv_three_mouth)
	private TextView mTvoThreeMouth;

	@InjectView(id = R.id.tv_one_mouth)
	private TextView mTvOneMouth;

	@InjectView(id = R.id.tv_one_week)
	private TextView mTvOneWeek;

	@InjectView(id = R.id.tv_today)
	private TextView mTvToday;

	@InjectView(id = R.id.tv_yesterday)
	private TextView mTvYesterday;

	@InjectView(id = R.id.bt_submit_select)
	private Button mBtSelect;

	/**
	 * Formatter for the "yyyy-MM-dd HH:mm" shape used in both fields; it is created in init(), so
	 * onClick needs onCreate to have finished first.
	 */
	private SimpleDateFormat sdf;

	/**
	 * Shared Calendar that every shortcut click resets to now before shifting it, so earlier
	 * clicks never add up.
	 */
	private Calendar ca;

	@Inject
	private AccountPerference mAccountPerference;

	/**
	 * Kept as a field so the finally block in the worker can close whatever socket the latest
	 * request opened.
	 */
	private Socket socket;

	private HistoryLocationEntity mHistoryLocationEntity;

	/**
	 * Written by the worker thread before it posts message 0; the handler reads it only after that
	 * message arrives.
	 */
	private List<ResultEntity> mResultEntities;

	/**
	 * Extra key under which the result list is put in the Intent handed back through setResult.
	 */
	public static final String BUNDLE_KEY = "bundle";

	private MyApplication mApplication;

	private StringBuffer startBuffer;

	private StringBuffer endBuffer;

	/**
	 * Runs on the thread that built the activity; the worker only posts what codes and never
	 * touches views itself.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// Results found: hand the list back to the caller with RESULT_OK and close the screen.
			case 0:

				Intent mIntent = new Intent(CurstomSelectTimeActivity.this,
						HistoryPositionActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(BUNDLE_KEY,
						(Serializable) mResultEntities);
				mIntent.putExtras(mBundle);
				setResult(RESULT_OK, mIntent);
				finish();
				break;

			// The query worked but returned no points: show a toast and finish without setting a
			// result.
			case 1:
				Toast.makeText(CurstomSelectTimeActivity.this, "该时间段没有位置信息",
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			// Request or parsing failed: the screen stays open so the user can try again.
			case 2:
				Toast.makeText(CurstomSelectTimeActivity.this, "获取位置信息失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curstom_position_select_time);

		mApplication = MyApplication.getInstance();
		// The account has to be set before load() so that userkey and terminalid are ready when a
		// request is built later.
		mAccountPerference.account = mApplication.mAccount;
		mAccountPerference.load();
		onLinsten();
		initValue();
		init();
	}

	private void init() {

		ca = Calendar.getInstance();// 得到一个Calendar的实例
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	}

	private void initValue() {

		String endTime = DateUtil.getStringByFormat(
				System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
		// The first 10 characters are the "yyyy-MM-dd" part, so the default range runs from
		// midnight today until now.
		String startTime = endTime.substring(0, 10) + " 00:00";
		mEtStartTime.setText(startTime);
		mEtEndTime.setText(endTime);

	}

	private void onLinsten() {

		mEtStartTime.setOnTouchListener(this);
		mEtEndTime.setOnTouchListener(this);
		mTvoThreeMouth.setOnClickListener(this);
		mTvOneMouth.setOnClickListener(this);
		mTvOneWeek.setOnClickListener(this);
		mTvToday.setOnClickListener(this);
		mTvYesterday.setOnClickListener(this);
		mBtSelect.setOnClickListener(this);

	}

	// 添加日期选择对话框
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN opens a dialog; because the method always returns true, the EditText
		// never handles later events of the same gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			final Dialog dialog = new Dialog(this,
					R.style.dialogWindowStyle);
			View view = View.inflate(this,
					R.layout.dialog_data_time_select, null);
			dialog.setContentView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT));
			// 设置动画
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.mystyle);
			// 获取dialog的属性值
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting the y offset to the display height pushes the window toward the bottom of
			// the screen.
			wl.y = this.getWindowManager().getDefaultDisplay().getHeight();
			// 设置窗口的大小
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// 设置属性
			dialog.onWindowAttributesChanged(wl);

			// 设置点击外围解散
			dialog.setCanceledOnTouchOutside(true);

			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view
					.findViewById(R.id.time_picker);

			final TextView mTvSure = (TextView) view
					.findViewById(R.id.tv_true);
			TextView mTvCancel = (TextView) view
					.findViewById(R.id.tv_cancel);

			// 隐藏日历视图
			datePicker.setCalendarViewShown(false);

			// 以当前日期和时间初始化选择器
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// Both pickers start at the current moment, not at the field's text; DatePicker months
			// are zero-based, like Calendar.MONTH.
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), null);

			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

			if (v.getId() == R.id.et_statr_time) {

				// 临时屏蔽输入法，并把光标移到末尾
				int inType = mEtStartTime.getInputType();
				mEtStartTime.setInputType(InputType.TYPE_NULL);
				// The down event is passed on by hand because returning true stops the EditText
				// from getting focus by itself.
				mEtStartTime.onTouchEvent(event);
				mEtStartTime.setInputType(inType);
				mEtStartTime.setSelection(mEtStartTime.getText().length());

				// 开始时间对话框的确定按钮
				mTvSure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						StringBuffer sb = new StringBuffer();
						// getMonth() is zero-based, hence the +1; a double space separates date
						// from time, and submit removes all spaces anyway.
						sb.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						sb.append("  ");
						sb.append(String.format("%02d:%02d",
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute()));
						mEtStartTime.setText(sb);
						// After a start time is picked, focus moves to the end field to suggest
						// the next step.
						mEtEndTime.requestFocus();
						dialog.cancel();
					}
				});

				mTvCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.cancel();
					}
				});

			}

			// 跟上边的代码相似
			else if (v.getId() == R.id.et_end_time) {
				int inType = mEtEndTime.getInputType();
				mEtEndTime.setInputType(InputType.TYPE_NULL);
				mEtEndTime.onTouchEvent(event);
				mEtEndTime.setInputType(inType);
				mEtEndTime.setSelection(mEtEndTime.getText().length());

				// 结束时间对话框的确定按钮
				mTvSure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						StringBuffer sb = new StringBuffer();
						sb.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						sb.append("  ");
						sb.append(String.format("%02d:%02d",
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute()));
						mEtEndTime.setText(sb);
						dialog.cancel();
					}
				});

				mTvCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.cancel();
					}
				});

			}
			dialog.show();
		}

		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 获得系统当前时间
		case R.id.tv_today:

			// "Today" means midnight of the current day, while the other shortcuts keep the
			// current time of day.
			ca.setTime(new Date());
			Date toDay = ca.getTime();
			SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
			System.out.println(mFormat.format(toDay));
			mEtStartTime.setText(mFormat.format(toDay) + " 00:00");
			break;

		// 获取昨天
		case R.id.tv_yesterday:

			ca.setTime(new Date());
			// Each shortcut changes only the start field, so the end field keeps its value, which
			// by default is the moment the screen opened.
			ca.add(Calendar.DATE, -1);
			Date yestoday = ca.getTime();
			System.out.println(sdf.format(yestoday));
			mEtStartTime.setText(sdf.format(yestoday));
			break;

		// 获取一周之前
		case R.id.tv_one_week:

			ca.setTime(new Date());// 设置时间为当前时间
			ca.add(Calendar.DATE, -7);// 日期减7
			Date oneWeek = ca.getTime();
			System.out.println(sdf.format(oneWeek));
			mEtStartTime.setText(sdf.format(oneWeek));
			break;

		// 获取一月前
		case R.id.tv_one_mouth:

			ca.setTime(new Date());// 设置时间为当前时间
			// Calendar.add clamps the day when the target month is shorter, so the 31st minus one
			// month becomes the last day of that month.
			ca.add(Calendar.MONTH, -1);// 日期减1个月
			Date oneMouth = ca.getTime();
			System.out.println(sdf.format(oneMouth));
			mEtStartTime.setText(sdf.format(oneMouth));
			break;

		// 获取三个月前
		case R.id.tv_three_mouth:

			ca.setTime(new Date());// 设置时间为当前时间
			ca.add(Calendar.MONTH, -3);// 日期减3个月
			Date threeMouth = ca.getTime();
			System.out.println(sdf.format(threeMouth));
			mEtStartTime.setText(sdf.format(threeMouth));
			break;

		case R.id.bt_submit_select:

			String startValue = mEtStartTime.getText().toString().trim();
			String endValue = mEtEndTime.getText().toString().trim();

			if (!TextUtils.isEmpty(startValue) && !TextUtils.isEmpty(endValue)) {
				// Removing '-', ':' and spaces turns "yyyy-MM-dd HH:mm" into the 12 digits
				// "yyyyMMddHHmm"; the fields run from most to least significant with fixed width,
				// so comparing the numbers compares the times.
				String stime = startValue.toString().replace("-", "").replace(":", "").replace(" ", "");

				String etime = endValue.toString().replace("-", "").replace(":", "").replace(" ", "");
				System.out.println(">>>>>>>>stime" + stime + "00>>>>>>>>etime"
						+ etime + "00");

				// Text typed by hand that is not all digits makes parseLong throw, and that
				// exception is not caught here.
				long startTime = Long.parseLong(stime);
				long endTime = Long.parseLong(etime);
				long dValue = endTime - startTime;
				// Equal times give zero and are rejected, so the range must be strictly positive.
				if (dValue > 0) {

					// The end string goes first because the method's parameter order is
					// (endString, startString); "00" adds the seconds to make yyyyMMddHHmmss.
					requestHistoryLocation(etime + "00", stime + "00");// stime代表开始时间 etime代表结束时间
				} else {
					Toast.makeText(CurstomSelectTimeActivity.this, "结束时间应大于开始时间",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(CurstomSelectTimeActivity.this, "时间不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * tcp 请求 历史轨迹数据
	 * 
	 * @param endString
	 *            结束时间
	 * @param startString
	 *            开始时间
	 */

	public void requestHistoryLocation(final String endString,
			final String startString) {

		// Socket I/O runs on a new thread since Android does not allow network calls on the main
		// thread; each submit starts another thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					byte[] testb = new byte[4];
					testb[3] = (byte) 0xde;
					int i = (testb[3] & 0xff);

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cmd", "locus");
					map.put("userkey", mAccountPerference.userkey);
					map.put("terminalid", mAccountPerference.terminalid);
					map.put("begintime", startString);// yyyyMMddHHmmss
					map.put("endtime", endString);// yyyyMMddHHmmss
					map.put("positiontype", 0);
					String json = MapUtil.map2Json(map);

					// One connection per request: write a frame, read one reply frame, then close
					// in finally.
					socket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							socket.getOutputStream());

					// 4字节大端长度头 + json内容
					byte[] bjson = json.getBytes("utf8");
					// Frame = 4-byte big-endian length + UTF-8 JSON; the length counts bytes, not
					// characters.
					int len = bjson.length;
					byte[] blen = new byte[4];
					byte[] sbuf = new byte[len + 4];
					// For i1 = 3 down to 0, len >> 24 goes to blen[0] and the low byte to blen[3];
					// a length of 300 becomes 00 00 01 2C.
					for (int i1 = 3; i1 >= 0; i1--) {
						byte b = (byte) (len >> (i1 * 8));
						blen[Math.abs(i1 - 3)] = b;
					}
					System.arraycopy(blen, 0, sbuf, 0, 4);
					System.arraycopy(bjson, 0, sbuf, 4, len);
					dao.write(sbuf);
					DataInputStream dis = new DataInputStream(
							socket.getInputStream());
					int lens;
					byte[] b2 = new byte[1024 * 100];
					byte[] belngth = new byte[4];
					StringBuffer sb = new StringBuffer();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int acttotlelen = 0;
					// The reply starts with a 4-byte big-endian length built the same way;
					// readFully blocks until all four bytes arrive.
					dis.readFully(belngth);
					int totlelen = (belngth[0] & 0xff) << 24
							| (belngth[1] & 0xff) << 16
							| (belngth[2] & 0xff) << 8 | belngth[3] & 0xff;

					// Reads into a 100 KB buffer until the byte count equals the header length or
					// the stream ends; the reply is only decoded after the loop.
					while ((lens = dis.read(b2)) != -1) {
						acttotlelen += lens;
						bos.write(b2, 0, lens);

						if (acttotlelen == totlelen) {
							break;
						}
					}
					sb.append(new String(bos.toByteArray(), "utf8"));
					System.out.println(sb.toString());
					Gson mGson = new Gson();
					mHistoryLocationEntity = mGson.fromJson(sb.toString(),
							HistoryLocationEntity.class);

					// Gson returns null for an empty body, which is handled as a failure.
					if (mHistoryLocationEntity == null) {
						mHandler.sendEmptyMessage(2);
						return;
					}
					final int code = mHistoryLocationEntity.getCode();
					MapUtil.showErrerInfo(code);
					// With a non-zero code no message is posted, so the screen stays open and only
					// showErrerInfo is called.
					if (code == 0) {

						if (mHistoryLocationEntity.getResult() != null
								&& mHistoryLocationEntity.getResult().size() != 0) {

							mResultEntities = mHistoryLocationEntity
									.getResult();

							if (mResultEntities != null
									&& mResultEntities.size() != 0) {

								mHandler.sendEmptyMessage(0);

							} else {

								mHandler.sendEmptyMessage(1);
							}

						} else {
							mHandler.sendEmptyMessage(1);
						}

					}
				} catch (Exception e) {
					System.out.println("异常：" + e.getMessage());
					// Any exception in connect, I/O or parsing goes to the same retry-later toast.
					mHandler.sendEmptyMessage(2);
				} finally {
					// Runs on every path, including the early return after a null entity.
					CommonUtils.close(socket);
				}
			}
		}).start();

	}


	@Override
	public void onResume() {

		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

}
