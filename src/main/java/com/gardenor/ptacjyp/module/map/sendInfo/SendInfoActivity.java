/*
 * Shows a two-tab message center for the current account's terminal, reading its rows from a
 * content provider and writing read, answer and delete changes back to it. The left tab (mode 1)
 * holds terminal messages of types 4 to 7 and the right tab (mode 2) holds types 2 and 3; each
 * list is rebuilt from the provider and sorted newest first. One MessageFragment shows whichever
 * list is active, and opening a tab marks its items read. Tabs change by button or by a horizontal
 * swipe over the content area. A content observer reloads both lists when the message data
 * changes. Clearing a list deletes rows locally, except pending type-2 requests, which are deleted
 * on the server and counted off by a progress dialog as replies arrive.
 */
package com.gardenor.ptacjyp.module.map.sendInfo;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.location.bean.param.DeleteOwnerLogParams;
import com.gardenor.location.bean.result.GetOwnerLogResult;
import com.gardenor.location.net.NetUtils;
import com.gardenor.location.utils.ConstantValues;
import com.gardenor.location.push.IMainService;
import com.gardenor.location.push.MainService;
import com.gardenor.location.push.MessageFragment;
import com.gardenor.location.push.MyContentProvider;
import com.gardenor.location.push.MyHandler;
import com.gardenor.location.push.RefreshListener;
import com.gardenor.location.view.WaitDialog;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class SendInfoActivity extends BaseActivity implements View.OnClickListener {

	private SendInfoActivity mActivity;
	private Context mContext;

	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
	private ImageButton mBackButton;
	@InjectView(id = R.id.iv_SimpleSearch)
	private ImageButton mIbDelete;
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	@InjectView(id = R.id.security_terminalread_btn)
	private Button mBtnTerminalRead;
	@InjectView(id = R.id.security_userread_btn)
	private Button mBtnUserRead;
	@InjectView(id = R.id.security_terminalread_count_tv)
	private TextView mTvTermianlReadCount;
	@InjectView(id = R.id.security_userread_count_tv)
	private TextView mTvUserReadCount;
	@InjectView(id = R.id.security_terminalread_count_rl)
	private RelativeLayout mTermianlReadCount;
	@InjectView(id = R.id.security_userread_count_rl)
	private RelativeLayout mUserReadCount;
	@InjectView(id = R.id.content)
	private FrameLayout mContnt;
	@InjectView(id = R.id.no_message_tv)
	private TextView mTvNoMessage;
	/**
	 * The one fragment shared by both tabs; switching tabs only calls refresh on it with the other
	 * list.
	 */
	private MessageFragment currentFragment;

	/**
	 * 1 selects the left list and 2 the right list. clearLog, delete, the observer and the handler
	 * read it to decide which list to change.
	 */
	private int mode;

	private AccountPerference mAccountPerference;
	private String terminalid;
	private ProgressDialog progressDialog;

	/**
	 * Swipe tracking states for dispatchTouchEvent. Only PRESSED_DOWN lets a move be classified,
	 * and each classification is made at most once per gesture.
	 */
	private static final int PRESSED_DOWN = 3;
	private static final int PRESSED_DONE = 4;
	private static final int PRESSED_MOVE_HORIZANTAL = 2;
	private static final int PRESSED_MOVE_VERTICAL = 5;
	/**
	 * Starts as PRESSED_DONE, so move events are ignored until a press lands inside the content
	 * area.
	 */
	private int pressedState = 4;
	private float startX;
	private float startY;

	private List<CustomData> list;
	private WaitDialog mWaitDialog;

	private IMainService mService;
	private String terminalName;

	/**
	 * Rebuilt as new sorted lists by initRightData and initLeftData, so any reference taken
	 * earlier keeps the old contents.
	 */
	private List<CustomData> rightData;
	private List<CustomData> leftData;

	private NotificationManager manager;

	/**
	 * Set in onCreate so the first onResume marks the left list read and registers the observer
	 * only once.
	 */
	private boolean needInitData;

	/**
	 * Handles server replies on the main thread. Owner-log replies are merged into the local
	 * auth-phone table. Delete replies advance the progress dialog that clearLog created.
	 */
	private MyHandler handler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConstantValues.ParamsType.GetOwnerLogParams:
				String recv = (String) msg.obj;
				if (recv != null) {
					// A null reply is ignored here. firstParse must return 0 before the body is
					// parsed as a list, and an empty list changes nothing.
					int code = NetUtils.firstParse(recv);
					if (code == 0) {
						Type type = new TypeToken<List<GetOwnerLogResult>>() {
						}.getType();
						List<GetOwnerLogResult> result = (List<GetOwnerLogResult>) NetUtils.secondParse(
								type, recv);
						if (!result.isEmpty()) {
							processOwnerLogResult(result);
						}
					}
				}
				break;
			case ConstantValues.ParamsType.DeleteOwnerLogParams:
				String recv1 = (String) msg.obj;
				if (recv1 != null) {
					int code = NetUtils.firstParse(recv1);
					// Both 0 and 7 count as a finished delete. Any other code leaves the progress
					// where it is, so the dialog stays open.
					if (code == 0 || code == 7) {
						progressDialog.setProgress(progressDialog
								.getProgress() + 1);
						// With 3 requests the max is 3: the first reply sets progress 1 and the
						// message names item 2, and the third reply reaches 3 and finishes.
						if (progressDialog.getProgress() == progressDialog
								.getMax()) {
							// The server-side deletes are done, so the local pending rows (isauth
							// 0) are removed in one statement rather than one by one.
							getContentResolver().delete(MyContentProvider.AUTHPHONE_URI, "isauth = ?",
									new String[] { "0" });
							progressDialog.dismiss();
							mIbDelete.setVisibility(View.GONE);
							mTvNoMessage.setVisibility(View.VISIBLE);
							if (mode == 1) {
								leftData.clear();
								currentFragment.refresh(leftData);
							} else {
								rightData.clear();
								currentFragment.refresh(rightData);
							}
						} else {
							progressDialog
									.setMessage("正在删除第"
											+ (progressDialog.getProgress() + 1)
											+ "项");
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "请检查网络",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};
	/**
	 * Keeps the bound service binder; loadMoreData needs it, so it has no target until
	 * onServiceConnected runs.
	 */
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = (IMainService) service;
		}
	};

	/**
	 * Built with the activity's handler, so change callbacks arrive through it. The visible tab is
	 * redisplayed and marked read, and only the other tab's unread badge is updated.
	 */
	private ContentObserver observer = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			initData();
			if (mode == 1) {
				switchFragment(1);
				showRightMsgCount(getMsgCount(rightData));
			} else {
				switchFragment(2);
				showLeftMsgCount(getMsgCount(leftData));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_info_stucard);
		mActivity = this;
		mContext = mActivity;
		mAccountPerference = new AccountPerference();
		mAccountPerference.load();
		terminalid = mAccountPerference.terminalid;
		terminalName = mAccountPerference.stuName;
		mWaitDialog = new WaitDialog(this, R.style.wait_dialog);
		mWaitDialog.setCanceledOnTouchOutside(false);

		initTitleBar();
		initData();

		onLinsten();

		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		needInitData = true;
		mode = 1;
		currentFragment = new MessageFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.security_listview_frame, currentFragment).commit();
		// Only the right badge is set here; the left list is marked read in the first onResume, so
		// its badge stays hidden.
		showRightMsgCount(getMsgCount(rightData));
		if (leftData.size() == 0) {
			mIbDelete.setVisibility(View.GONE);
			mTvNoMessage.setVisibility(View.VISIBLE);
		}
		mBtnTerminalRead.setEnabled(false);
		mBtnUserRead.setEnabled(true);

		Intent intent = new Intent(this, MainService.class);
		// BIND_AUTO_CREATE starts MainService if needed; mService is filled in asynchronously
		// through mConn.
		bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	private void initData() {
		initLeftData();
		initRightData();
	}

	private void onLinsten() {
		mBtnTerminalRead.setOnClickListener(this);
		mBtnUserRead.setOnClickListener(this);
		mIbDelete.setOnClickListener(this);
	}

	private void initTitleBar() {
		mModuleTitle.setText("信息中心");
		mIbDelete.setBackgroundResource(R.drawable.select_delete_log);
		mIbDelete.setVisibility(View.VISIBLE);
	}

	public void toBack(View v) {
		mActivity.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); 
		MobclickAgent.onResume(this);
		if (needInitData) {
			needInitData = false;
			markRead(leftData);
			// markRead changes only the stored rows; the isread values in leftData stay 0 until
			// the lists are reloaded.
			currentFragment.refresh(leftData);
			getContentResolver().registerContentObserver(
					MyContentProvider.MSG_URI, true, observer);
		}
	}

	/**
	 * A count of 0 hides the badge, 1 to 99 shows the number, and 100 or more shows "99+" (for
	 * example, 150 shows "99+").
	 */
	private void showRightMsgCount(int count) {
		if (count == 0) {
			mUserReadCount.setVisibility(View.GONE);
		} else {
			mUserReadCount.setVisibility(View.VISIBLE);
			if (count < 100) {
				mTvUserReadCount.setText(count + "");
			} else {
				mTvUserReadCount.setText("99+");
			}
		}
	}

	/**
	 * Counts the items whose in-memory isread is 0. It reflects the stored state only as of the
	 * last reload.
	 */
	private int getMsgCount(List<CustomData> list) {
		int count = 0;
		for (CustomData data : list) {
			if (data.isread == 0) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(observer);
		if (mConn != null) {
			unbindService(mConn);
		}
		handler.isDestroy = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_SimpleSearch:
			showCommitDialog();
			break;
		case R.id.security_terminalread_btn:
			mBtnTerminalRead.setEnabled(false);
			mBtnUserRead.setEnabled(true);
			showLeftMsgCount(0);
			switchFragment(1);
			break;
		case R.id.security_userread_btn:
			mBtnTerminalRead.setEnabled(true);
			mBtnUserRead.setEnabled(false);
			showRightMsgCount(0);
			switchFragment(2);
			break;
		default:
			break;
		}
	}
	private void showCommitDialog() {
		CancelTerminalDialog iosDialog = new CancelTerminalDialog(this);
		iosDialog.show();
	}
	/**
	 * Works on a copy because leftData or rightData, which may be the list passed in, is cleared
	 * inside the loop; iterating the live list would fail on the next step.
	 */
	private void clearLog(List<CustomData> list) {
		if (!list.isEmpty()) {
			List<CustomData> loopList = new ArrayList<CustomData>();
			loopList.addAll(list);
			int requests = 0;
			for (CustomData data : loopList) {
				Uri uri = null;
				// Each type maps to its provider table; type 7, and any type not listed, falls
				// through to the SOS table.
				if (data.type == 1) {
					uri = MyContentProvider.AUTHPASS_URI;
				}else if (data.type == 2 && data.status == 0) {
					// 未答复的跟踪请求在服务器上删除, 1045 数完回复后再清空
					NetUtils.loadData(handler, new DeleteOwnerLogParams(mAccountPerference.userkey,
							mAccountPerference.userid, data.logid), this);
					// Pending requests skip local deletion; their rows are removed together by the
					// handler once every server reply has counted in.
					requests++;
					continue;
				}else if (data.type == 2) {
					uri = MyContentProvider.AUTHPHONE_URI;
				}else if (data.type == 3) {
					uri = MyContentProvider.OWNERCHANGE_URI;
				}else if (data.type == 4) {
					uri = MyContentProvider.ISCHAGER_URI;
				}else if (data.type == 5) {
					uri = MyContentProvider.ISLOWBAT_URI;
				}else if (data.type == 6) {
					uri = MyContentProvider.PUSHFENCING_URI;
				}else  {
					uri = MyContentProvider.SOSMSG_URI;
				}
				getContentResolver().delete(uri, "_id = ?",
						new String[] { data._id });
				// Runs after each local delete, so the visible list is cleared and refreshed even
				// while server requests for it are still pending.
				mIbDelete.setVisibility(View.GONE);
				mTvNoMessage.setVisibility(View.VISIBLE);
				if (mode == 1) {
					leftData.clear();
					currentFragment.refresh(leftData);
				} else {
					rightData.clear();
					currentFragment.refresh(rightData);
				}
			}
			// The dialog is created after the requests are issued; the handler reads
			// progressDialog for every delete reply, so it must exist before the first reply is
			// handled.
			if (requests > 0) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(requests);
				progressDialog.setMessage("正在删除第1项");
				progressDialog.show();
			}
		}
	}

	/**
	 * Same badge rule as showRightMsgCount, applied to the left tab's badge.
	 */
	private void showLeftMsgCount(int count) {
		if (count == 0) {
			mTermianlReadCount.setVisibility(View.GONE);
		} else {
			mTermianlReadCount.setVisibility(View.VISIBLE);
			if (count < 100) {
				mTvTermianlReadCount.setText(count + "");
			} else {
				mTvTermianlReadCount.setText("99+");
			}
		}
	}

	/**
	 * Sets mode before refreshing, so later clears, deletes and observer callbacks act on the tab
	 * now shown. Marking items read here is what keeps the shown tab's badge at zero.
	 */
	private void switchFragment(int i) {
		mode = i;
		if (i == 1) {

			markRead(leftData);
			currentFragment.refresh(leftData);
			if (leftData.isEmpty()) {
				mTvNoMessage.setVisibility(View.VISIBLE);
				mIbDelete.setVisibility(View.GONE);
			} else {
				// INVISIBLE rather than GONE keeps the empty-state text's space in the layout.
				mTvNoMessage.setVisibility(View.INVISIBLE);
				mIbDelete.setVisibility(View.VISIBLE);
			}
		} else {
			markRead(rightData);
			currentFragment.refresh(rightData);
			if (rightData.isEmpty()) {
				mTvNoMessage.setVisibility(View.VISIBLE);
				mIbDelete.setVisibility(View.GONE);
			} else {
				mTvNoMessage.setVisibility(View.INVISIBLE);
				mIbDelete.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sets isread to 1 in the table for each unread item's type, matched by _id. Items with a type
	 * outside 1 to 7 are skipped.
	 */
	private void markRead(List<CustomData> list) {
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		for (CustomData data : list) {
			if (data.isread == 0) {
				if (data.type == 1) {
					getContentResolver().update(MyContentProvider.AUTHPASS_URI, values,
							"_id = ?", new String[] { data._id });
				} else if (data.type == 2) {
					getContentResolver().update(MyContentProvider.AUTHPHONE_URI, values,
							"_id = ?", new String[] { data._id });
				} else if (data.type == 3) {
					getContentResolver().update(MyContentProvider.OWNERCHANGE_URI, values,
							"_id = ?", new String[] { data._id });
				} else if (data.type == 4) {
					getContentResolver().update(MyContentProvider.ISCHAGER_URI, values,
							"_id = ?", new String[] { data._id });
				} else if (data.type == 5) {
					getContentResolver().update(MyContentProvider.ISLOWBAT_URI, values,
							"_id = ?", new String[] { data._id });
				} else if (data.type == 6) {
					getContentResolver().update(MyContentProvider.PUSHFENCING_URI, values,
							"_id = ?", new String[] { data._id });
				} else if (data.type == 7) {
					getContentResolver().update(MyContentProvider.SOSMSG_URI, values,
							"_id = ?", new String[] { data._id });
				}
			}
		}
	}

	/**
	 * Passes the listener to the bound service; this only works once onServiceConnected has stored
	 * mService.
	 */
	public void loadMoreData(RefreshListener listener) {
		mService.loadMoreData(listener);
	}

	public String getTerminalid() {
		return mAccountPerference.terminalid;
	}

	/**
	 * Status 3 removes the request row. Any other status is stored as isauth, with 0 stored as 2.
	 * After that, any pending rows (isauth 0) for the same imei and phone are removed, so
	 * duplicates of the request disappear. Only the right list is reloaded; the view is redrawn
	 * only if that tab is showing.
	 */
	public void processLocalAuthPhoneData(String logid, String imei,
			String phone, int status) {
		if (status == 3) {
			getContentResolver().delete(MyContentProvider.AUTHPHONE_URI, "logid = ?",
					new String[] { logid });
		} else {
			ContentValues values = new ContentValues();
			values.put("isauth",
					status == 0 ? 2 : status);
			getContentResolver().update(MyContentProvider.AUTHPHONE_URI, values,
					"logid = ?", new String[] { logid });
		}
		getContentResolver().delete(MyContentProvider.AUTHPHONE_URI,
				"isauth = ? and imei = ? and phone = ?",
				new String[] { "0", imei, phone });
		initRightData();
		if (mode == 2) {
			switchFragment(2);
		}
	}

	/**
	 * Merges auth-phone (type 2) and owner-change (type 3) rows and sorts them newest first by
	 * date.
	 */
	private void initRightData() {
		rightData = new ArrayList<SendInfoActivity.CustomData>();
		List<CustomData> authPhoneLogs = getAuthPhoneData();
		if (!authPhoneLogs.isEmpty()) {
			rightData.addAll(authPhoneLogs);
		}
		List<CustomData> ownerChangeLogs = getOwnerChangeData();
		if (!ownerChangeLogs.isEmpty()) {
			rightData.addAll(ownerChangeLogs);
		}
		rightData = sort(rightData);
	}

	/**
	 * Rows come back with _id descending, but initRightData sorts them again by date. The isauth
	 * column is read into status, which clearLog and processOwnerLogResult compare against.
	 */
	private List<CustomData> getAuthPhoneData() {
		Cursor cursor = getContentResolver().query(
				MyContentProvider.AUTHPHONE_URI,
				new String[] { "_id",
						"isread",
						"isauth",
						"imei",
						"time", "logid",
						"phone",
						"date" }, "terminalid = ? and userid = ?", new String[] {
						terminalid, mAccountPerference.userid }, "_id desc");
		List<CustomData> listData = new ArrayList<SendInfoActivity.CustomData>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomData data = new CustomData();
				data.type = 2;
				data._id = cursor.getString(0);
				data.isread = cursor.getInt(1);
				data.status = cursor.getInt(2);
				// Column 6 is the phone number; it starts the message text and is also kept in
				// phone.
				data.content = cursor.getString(6) + getString(R.string.followed)
						+ mAccountPerference.stuName;
				data.time = cursor.getString(4);
				data.date = cursor.getLong(7);
				data.logid = cursor.getString(5);
				data.imei = cursor.getString(3);
				data.phone = cursor.getString(6);
				listData.add(data);
			}
			cursor.close();
		}
		return listData;
	}

	private List<CustomData> getOwnerChangeData() {
		Cursor cursor = getContentResolver().query(
				MyContentProvider.OWNERCHANGE_URI,
				new String[] { "_id",
						"isread",
						"imei",
						"time",
						"date" }, "terminalid = ? and userid = ?", new String[] {
						terminalid, mAccountPerference.userid }, null);
		List<CustomData> listData = new ArrayList<SendInfoActivity.CustomData>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomData data = new CustomData();
				data.type = 3;
				data._id = cursor.getString(0);
				data.isread = cursor.getInt(1);
				data.content = getString(R.string.appointed_amin1) + mAccountPerference.stuName + getString(R.string.appointed_admin2);
				data.time = cursor.getString(3);
				data.date = cursor.getLong(4);
				listData.add(data);
			}
			cursor.close();
		}
		return listData;
	}

	/**
	 * A selection sort, newest first, that empties the list passed in. Each pass takes the item
	 * with the largest date, and a tie keeps the item that comes earlier. For dates [5, 9, 9, 2]
	 * it picks the first 9, then the second 9, then 5, then 2. remove matches by identity, because
	 * CustomData has no equals.
	 */
	private List<CustomData> sort(List<CustomData> list) {
		List<CustomData> nlist = new ArrayList<SendInfoActivity.CustomData>();
		while (!list.isEmpty()) {
			CustomData temp = list.get(0);
			for (int i = 1; i < list.size(); i++) {
				CustomData data = list.get(i);
				if (compareDate(data, temp)) {
					temp = data;
				}
			}
			nlist.add(temp);
			list.remove(temp);
		}
		return nlist;
	}

	/**
	 * The comparison is strict, which is what keeps tied items in their original order.
	 */
	private boolean compareDate(CustomData data, CustomData temp) {
		return data.date > temp.date ? true : false;
	}

	/**
	 * The caller picks the table uri. The item is removed from the list for the current mode, so
	 * it must belong to the tab that is showing.
	 */
	public void delete(Uri uri, String _id, CustomData data) {
		getContentResolver().delete(uri, "_id = ?", new String[] { _id });
		if (mode == 1) {
			leftData.remove(data);
		} else {
			rightData.remove(data);
		}
	}
	
	/**
	 * Merges charge (4), low-battery (5), fence (6) and SOS (7) rows, then sorts them newest first
	 * by date.
	 */
	private void initLeftData() {
		leftData = new ArrayList<SendInfoActivity.CustomData>();
		List<CustomData> isChagerLogs = getIsChagerData();
		if (!isChagerLogs.isEmpty()) {
			leftData.addAll(isChagerLogs);
		}
		List<CustomData> isLowbatLogs = getIsLowbatData();
		if (!isLowbatLogs.isEmpty()) {
			leftData.addAll(isLowbatLogs);
		}
		List<CustomData> pushFencingLogs = getPushFencingData();
		if (!pushFencingLogs.isEmpty()) {
			leftData.addAll(pushFencingLogs);
		}
		List<CustomData> sosMsgLogs = getSosmsgData();
		if (!sosMsgLogs.isEmpty()) {
			leftData.addAll(sosMsgLogs);
		}
		leftData = sort(leftData);
	}
	
	private List<CustomData> getIsChagerData() {
		Cursor cursor = getContentResolver().query(
				MyContentProvider.ISCHAGER_URI,
				new String[] { "_id",
						"isread",
						"userterminalname",
						"ischager",
						"time",
				"date" },
				"terminalid = ? and userid = ?",
				new String[] { mAccountPerference.terminalid, mAccountPerference.userid },
				null);
		List<CustomData> listData = new ArrayList<SendInfoActivity.CustomData>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomData data = new CustomData();
				data.type = 4;
				data._id = cursor.getString(0);
				data.isread = cursor.getInt(1);
				data.content = terminalName + getString(R.string.need_chager);
				data.time = cursor.getString(4);
				data.date = cursor.getLong(5);
				listData.add(data);
			}
			cursor.close();
		}
		return listData;
	}
	
	private List<CustomData> getIsLowbatData() {
		Cursor cursor = getContentResolver().query(MyContentProvider.ISLOWBAT_URI,
				new String[] { "_id",
						"isread",
						"userterminalname",
						"islowbat",
						"time",
				"date" },
				"terminalid = ? and userid = ?",
				new String[] { mAccountPerference.terminalid, mAccountPerference.userid },
				null);
		List<CustomData> listData = new ArrayList<SendInfoActivity.CustomData>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomData data = new CustomData();
				data.type = 5;
				data._id = cursor.getString(0);
				data.isread = cursor.getInt(1);
				data.content = terminalName + getString(R.string.lowbattery);
				data.time = cursor.getString(4);
				data.date = cursor.getLong(5);
				listData.add(data);
			}
			cursor.close();
		}
		return listData;
	}
	
	/**
	 * The notice column picks the text: 1 means the terminal arrived at the fence, and any other
	 * value means it left. The fence name comes from column 7.
	 */
	private List<CustomData> getPushFencingData() {
		Cursor cursor = getContentResolver().query(MyContentProvider.PUSHFENCING_URI,
				new String[] { "_id",
						"isread",
						"userterminalname",
						"notice",
						"time",
						"pushdesc",
						"fencingid",
						"fencingname",
						"date",
						"origilng",
						"origilat",
				 },
				"terminalid = ? and userid = ?",
				new String[] { terminalid, mAccountPerference.userid },
				null);
		List<CustomData> listData = new ArrayList<SendInfoActivity.CustomData>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomData data = new CustomData();
				data.type = 6;
				data._id = cursor.getString(0);
				data.isread = cursor.getInt(1);
				data.fencingid = cursor.getString(6);
				data.origilat = cursor.getInt(10);
				data.origilng = cursor.getInt(9);
				data.notice = cursor.getInt(3);
				if (cursor.getInt(3) == 1) {
					data.content = terminalName + getString(R.string.arrived) + cursor.getString(7);
				} else {
					data.content = terminalName + getString(R.string.leaved) + cursor.getString(7);
				}
				data.time = cursor.getString(4);
				data.date = cursor.getLong(8);
				listData.add(data);
			}
			cursor.close();
		}
		return listData;
	}
	
	private List<CustomData> getSosmsgData() {
		Cursor cursor = getContentResolver().query(
				MyContentProvider.SOSMSG_URI,
				new String[] { "_id",
						"isread",
						"userterminalname",
						"origilng",
						"origilat",
						"pushdesc",
						"time",
						"date" },
				"terminalid = ? and userid = ?",
				new String[] { terminalid, mAccountPerference.userid },
				null);
		List<CustomData> listData = new ArrayList<SendInfoActivity.CustomData>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomData data = new CustomData();
				data.type = 7;
				data._id = cursor.getString(0);
				data.isread = cursor.getInt(1);
				data.content = terminalName + getString(R.string.sos_notice_desc);
				data.time = cursor.getString(6);
				data.date = cursor.getLong(7);
				data.origilat = cursor.getInt(4);
				data.origilng = cursor.getInt(3);
				listData.add(data);
			}
			cursor.close();
		}
		return listData;
	}

	/**
	 * One list row for either tab. type selects the provider table used by markRead, clearLog and
	 * delete. status, imei, logid and phone are filled only for type-2 rows, and the coordinates
	 * only for types 6 and 7.
	 */
	public static class CustomData {
		public int type;
		public String _id;
		public String content;
		public String time;
		/**
		 * The sort key. For rows inserted by processOwnerLogResult it is the time text with its
		 * separators removed.
		 */
		public long date;
		public int origilng;
		public int origilat;
		public String fencingid;
		public int notice;

		public int status;
		public String imei;
		public String logid;
		public String phone;

		public int isread;
	}

	/**
	 * Merges server owner logs into the auth-phone table by logid. A known log whose status
	 * differs gets its isauth updated. An unknown log is inserted as unread. The right list is
	 * rebuilt only when an existing row changed.
	 */
	private void processOwnerLogResult(List<GetOwnerLogResult> result) {
		boolean isChange = false;
		List<CustomData> loopList = new ArrayList<SendInfoActivity.CustomData>();
		loopList.addAll(rightData);
		// The list field is added to the lookup only when it is not null.
		if (list != null) {
			loopList.addAll(list);
		}
		for (GetOwnerLogResult data : result) {
			boolean in = false;
			for (CustomData customData : loopList) {
				if (data.logid.equals(customData.logid)) {
					in = true;
					if (data.status != customData.status) {
						ContentValues values = new ContentValues();
						values.put("isauth", data.status);
						getContentResolver().update(
								MyContentProvider.AUTHPHONE_URI, values,
								"logid = ?", new String[] { data.logid });
						isChange = true;
					}
					break;
				}
			}
			if (!in) {
				// Stripping "-", " " and ":" turns a time such as yyyy-MM-dd HH:mm:ss into the
				// digits yyyyMMddHHmmss, which is stored as date and sorts in time order.
				String date = data.time.replaceAll("-", "").replaceAll(" ", "")
						.replaceAll(":", "");
				ContentValues values = new ContentValues();
				values.put("isread", 0);
				values.put("isauth", data.status);
				values.put("imei", data.imei);
				values.put("time", data.time);
				values.put("logid", data.logid);
				values.put("phone", data.phone);
				values.put("userid",
						mAccountPerference.userid);
				values.put("terminalid", data.terminalid);
				values.put("date", date);
				getContentResolver()
						.insert(MyContentProvider.AUTHPHONE_URI, values);
			}
		}
		if (isChange) {
			initRightData();
			if (mode == 2) {
				switchFragment(2);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isTouchInContent(ev)) {
				startX = ev.getX();
				startY = ev.getY();
				// Presses within 40 px of the left edge are not tracked.
				if (startX > 40) {
					pressedState = PRESSED_DOWN;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			pressedState = PRESSED_DONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedState == PRESSED_DOWN) {
				float lastX = ev.getX();
				float lastY = ev.getY();
				float changeX = lastX - startX;
				float changeY = lastY - startY;
				// Vertical movement past 120 px is checked first and ends tracking, so a diagonal
				// drag is treated as a scroll. For example, a start at (100, 200) and a move to
				// (250, 230) give changeX 150 and changeY 30, which is a horizontal swipe to the
				// right.
				if (changeY > 120 || changeY < -120) {
					pressedState = PRESSED_MOVE_VERTICAL;
				} else if (changeX > 120 || changeX < -120) {
					pressedState = PRESSED_MOVE_HORIZANTAL;
					// Cancelling the event stops the child view from handling the rest of the drag
					// as its own gesture; the state change stops any second switch before
					// ACTION_UP.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					onTouchHorizantal(changeX);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);

	}

	/**
	 * Compares the event's x and y with the content frame's global visible rectangle.
	 */
	private boolean isTouchInContent(MotionEvent ev) {
		Rect r = new Rect();
		mContnt.getGlobalVisibleRect(r);
		if (r.contains((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return false;
	}

	/**
	 * A left swipe (negative changeX) opens the right tab only from mode 1, and a right swipe
	 * opens the left tab only from mode 2; any other swipe does nothing. The button states match
	 * the onClick handling.
	 */
	private void onTouchHorizantal(float changeX) {
		if (changeX < 0 && mode == 1) {
			mBtnTerminalRead.setEnabled(true);
			mBtnUserRead.setEnabled(false);
			showRightMsgCount(0);
			switchFragment(2);
		} else if (changeX > 0 && mode == 2) {
			mBtnTerminalRead.setEnabled(false);
			mBtnUserRead.setEnabled(true);
			showLeftMsgCount(0);
			switchFragment(1);
		}
	}
	
	public void showWaitDialog() {
		mWaitDialog.show();
	}

	public void dissmissWaitDialog() {
		mWaitDialog.dismiss();
	}
	/**
	 * Confirmation dialog for clearing the list in the current tab.
	 */
	private class CancelTerminalDialog extends Dialog {

		public CancelTerminalDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 去掉标题栏
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_cancelterminal);
			setDialogAttributes();
			initDialogView();
		}

		/**
		 * Makes the dialog as wide as the screen and gives it a transparent background so its own
		 * layout sets the look.
		 */
		public void setDialogAttributes() {

			Window dialogWindow = this.getWindow();
			// 设置Dialog显示的位置
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			SendInfoActivity.this.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
		}

		public void initDialogView() {

			final TextView dialog_titile_tv = (TextView) findViewById(R.id.myTerminal);
			dialog_titile_tv.setText(getString(R.string.delete));
			TextView mTvMsg = (TextView) findViewById(R.id.dialog_msg_tv);
			mTvMsg.setText("确定要清空所有信息吗?");
			// 确定按钮
			findViewById(R.id.sureBtn).setOnTouchListener(
					new android.view.View.OnTouchListener() {
						@Override
						public boolean onTouch(View arg0, MotionEvent event) {
							// Acts on ACTION_UP and returns false so the touch is not consumed.
							// mode is read at release, so the tab showing then is the one cleared.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								dismiss();
								if (mode == 1) {
									clearLog(leftData);
								} else {
									clearLog(rightData);
								}
							}
							return false;
						}

					});

			// 取消按钮
			findViewById(R.id.cancelBtn).setOnTouchListener(
					new android.view.View.OnTouchListener() {
						@Override
						public boolean onTouch(View arg0, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								dismiss();
							}
							return false;
						}

					});
		}
	}
}
