/*
 * An Android screen that lists, adds, edits and deletes phone whitelist entries for the logged-in
 * account's terminal. Each of the four operations starts its own thread and opens a socket to
 * HttpConfig.HOST on LOCATION_PORT. It sends a 4-byte big-endian length followed by a UTF-8 JSON
 * command, reads a 4-byte length header and the body, and parses the body with Gson. Results reach
 * the UI only through mHandler, whose what codes (0 add, 1 list, 2 delete, 3 update, 4 empty)
 * dismiss dialogs and trigger a fresh query. The list shown and mWhiteListResults are replaced
 * together, so long-click positions index the same list the adapter shows.
 */
package com.gardenor.ptacjyp.module.map.setting;

import jk.im.util.CommonUtils;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.MapUtil;
import com.gardenor.ptacjyp.entity.getwhitelist.PhoneEntity;
import com.gardenor.ptacjyp.entity.getwhitelist.WhiteListEntity;
import com.gardenor.ptacjyp.entity.getwhitelist.WhiteListResult;
import com.gardenor.ptacjyp.entity.uploadwhitelist.UploadwhiteList;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.StrUtil;

/**
 * 手机白名单 列表
 */
public class SettingPhoneNumberListActicity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Both point to this activity once onCreate runs; dialogs and toasts, including those raised
	 * from mHandler, use them.
	 */
	private SettingPhoneNumberListActicity mActivity;
	private Context mContext;
	/**
	 * The annotation names toBack as the click handler, so the back button needs no listener in
	 * onLinsten.
	 */
	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
	private ImageButton mBackButton;
	private MyApplication mAppApplication;
	@Inject
	private AccountPerference mAccountPerference;
	@InjectView(id = R.id.tv_add_phone)
	private TextView mTvAddPhone;
	/**
	 * The add or edit dialog currently shown; every call to showCurstomDialog or the edit button
	 * replaces it, and handler cases 0, 2 and 3 dismiss it.
	 */
	private Dialog mDialog;
	@InjectView(id = R.id.lv_stucard_phone_list)
	private ListView mLvPhoneList;
	/**
	 * Replaced only by handler case 1, at the same moment a new adapter is built from it, so a
	 * list position maps to the same entry here.
	 */
	private List<WhiteListResult> mWhiteListResults;
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	/**
	 * The bottom sheet offering delete, update and cancel, built anew by each long click.
	 */
	private Dialog dialog;
	/**
	 * Created while the activity is being constructed, so it runs on the main thread; worker
	 * threads only send codes and data to it and never touch views themselves.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Add succeeded: close the add dialog, then query again so the new entry appears.
				Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				getWhiteList();
				break;
			case 1:
				// The worker sent the whole parsed list; a new adapter is built each time rather
				// than updating the old one.
				mWhiteListResults = (List<WhiteListResult>) msg.obj;
				mLvPhoneList.setVisibility(View.VISIBLE);
				SettingPhoneNumberListAdapter mAdapter = new SettingPhoneNumberListAdapter(mWhiteListResults, mContext);
				mLvPhoneList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
				case 2:
					// Delete may have been started from the bottom sheet while an older add or
					// edit dialog still exists, so each dialog that exists is dismissed after the
					// refresh is started.
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					getWhiteList();
					if (mDialog != null) {
						mDialog.dismiss();
					}
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
					case 3:
						Toast.makeText(mContext, "更新成功", Toast.LENGTH_SHORT).show();
						getWhiteList();
						if (mDialog != null) {
							mDialog.dismiss();
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 4:
						// Sent when the server returned no entries or a null entry, hiding the
						// list instead of clearing it.
						mLvPhoneList.setVisibility(View.GONE);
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
		setContentView(R.layout.activity_setting_stucard_phonenumber_list);
		mAppApplication = MyApplication.getInstance();
		// The account is assigned before load() is called; userkey, userid and terminalid read by
		// every request thread come from this object.
		mAccountPerference.account = mAppApplication.mAccount;
		mAccountPerference.load();
		mModuleTitle.setText(getResources().getString(
				R.string.act__stu_setting_phone_number_title));
		mActivity = this;
		mContext = mActivity;
		// Listeners and mContext are set before the first query, because the handler uses mContext
		// when the result arrives.
		onLinsten();
		getWhiteList();
	}
	/**
	 * 获取电话本列表
	 */
	private void getWhiteList() {
		// Socket work runs off the main thread; the result comes back only as a handler message,
		// and a network failure sends none, leaving the current list as is.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[0] = 0x00;
				mByte[1] = 0x00;
				mByte[2] = 0x00;
				mByte[3] = (byte) 0xDE;
				int i = (int) (mByte[3] & 0xff);
				String json = "";
				Map<String, Object> map = new HashMap<String, Object>();
				// Request body, e.g. {"cmd":"querywhitelist","userkey":...,"terminalid":...}; the
				// query sends no userid.
				map.put("cmd", "querywhitelist");
				map.put("userkey", mAccountPerference.userkey);
				map.put("terminalid", mAccountPerference.terminalid);
				json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					// Writes len big-endian: index 3 puts len>>24 in bLen[0], index 0 puts the low
					// byte in bLen[3]. For len = 300 (0x12C) the prefix is 00 00 01 2C.
					for (int index = 3; index >= 0; index--) {
						byte b = (byte) (len >> index * 8);
						bLen[Math.abs(index - 3)] = b;
					}
					System.arraycopy(bLen, 0, Sbuf, 0, 4);// 写入本次数据的长度
					System.arraycopy(bJson, 0, Sbuf, 4, len);// 写入数据
					dao.write(Sbuf);
					DataInputStream dis = new DataInputStream(
							mSocket.getInputStream());
					// Each read takes at most 100 KB; a larger body is gathered over several
					// reads.
					byte[] readBuffer = new byte[1024 * 100];// 缓冲区
					byte[] headerBytes = new byte[4];// 协议头
					int lens = -1;
					int totlelen = 0x00000000;// 总长度
					int acttotlelen = 0;// 已读到长度
					StringBuffer sb = new StringBuffer();// 数据body
					ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
					// Blocks until all four header bytes arrive; a stream that ends sooner throws
					// EOFException, caught as an IOException below.
					dis.readFully(headerBytes);
					// Rebuilds the big-endian length; masking with 0xff stops sign extension, so
					// bytes 00 00 01 2C give 300.
					totlelen = ((headerBytes[0] & 0xff) << 24)
							| ((headerBytes[1] & 0xff) << 16)
							| ((headerBytes[2] & 0xff) << 8)
							| ((headerBytes[3] & 0xff));
					// Stops when the bytes read add up to exactly the header length, or when the
					// server closes the stream.
					while ((lens = dis.read(readBuffer)) != -1) {
						acttotlelen += lens;
						bodyBytes.write(readBuffer, 0, lens);
						if (acttotlelen == totlelen) {
							break;
						}
					}
					// The body is collected as raw bytes and decoded once, so a multi-byte UTF-8
					// character split between two reads still decodes correctly.
					sb.append(new String(bodyBytes.toByteArray(), "utf8"));
					Gson mGson = new Gson();
					WhiteListEntity mWhiteListEntity = mGson.fromJson(sb.toString(), WhiteListEntity.class);
					
					// Only code 0 counts as success; a null entity or any other code just prints a
					// message and leaves the screen unchanged.
					if (mWhiteListEntity != null && mWhiteListEntity.getCode() == 0) {
						List<WhiteListResult> results = mWhiteListEntity.getResult();
						if (results != null && results.size() != 0) {
							// For each entry that has a phone, a code 1 message carrying the whole
							// list is posted, so the adapter may be rebuilt several times; a null
							// entry posts code 4 instead.
							for (int index2 = 0; index2 < results
									.size(); index2++) {
								WhiteListResult mResult = results
										.get(index2);
								if (mResult != null) {
									if (mResult.getPhone() != null) {
										Message message = mHandler.obtainMessage();
										message.obj = results;
										message.what = 1;
										mHandler.sendMessage(message);
									}
								}else {
									mHandler.sendEmptyMessage(4);
									System.out.println("没有数据");
								}

							}
						}else {
							mHandler.sendEmptyMessage(4);
							System.out.println("没有数据");
						}
					}else {
						System.out.println("获取失败");
					}

				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The socket is passed to CommonUtils.close in every outcome, including after
					// an exception.
					CommonUtils.close(mSocket);
				}

			}
		}).start();
	}

	// 监听
	private void onLinsten() {
		mTvAddPhone.setOnClickListener(this);
		mLvPhoneList.setOnItemLongClickListener(this);
		
	}

	/**
	 * 点击返回
	 * 
	 * @param v
	 */
	public void toBack(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Only the add text view is registered here; any other id falls through with nothing done.
		switch (v.getId()) {
		case R.id.tv_add_phone:
			showCurstomDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示dailog 添加手机白名单
	 */
	@SuppressLint("NewApi")
	private void showCurstomDialog() {
		// Shows the add dialog built from the custom_dialog_add_phone layout and keeps it in
		// mDialog so the handler can close it after a successful save.
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
		getLayoutInflater();
		View mCustomView = LayoutInflater.from(mContext).inflate(
				R.layout.custom_dialog_add_phone, null);
		final EditText mEtPhoneName = (EditText) mCustomView
				.findViewById(R.id.et_phone_whitename);
		final EditText mEtAddPnone = (EditText) mCustomView
				.findViewById(R.id.et_phone_number);
		TextView mTvSure = (TextView) mCustomView.findViewById(R.id.iv_sure);
		TextView mTvReset = (TextView) mCustomView.findViewById(R.id.iv_reset);
		mTvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = mEtAddPnone.getText().toString().trim();
				String phoneName = mEtPhoneName.getText().toString().trim();
				// Checks run in order and stop at the first failure: number not empty, number
				// length exactly 11 by StrUtil.strLength, then name not empty after trim.
				if (StrUtil.isEmpty(phoneNumber)) {
					Toast.makeText(mContext, "号码不能为空,请输入账号!",
							Toast.LENGTH_SHORT).show();
				} else if (StrUtil.strLength(phoneNumber) < 11
						|| StrUtil.strLength(phoneNumber) > 11) {
					Toast.makeText(mContext, "号码必须为11位有效手机号",
							Toast.LENGTH_SHORT).show();
				}else {
					if (phoneName == null || phoneName.equals("")) {
						Toast.makeText(mContext, "请输入有效名称",
								Toast.LENGTH_SHORT).show();
					}else {
						// The dialog stays open here; only a code 0 reply, through handler case 0,
						// closes it.
						uploadWhiteList(phoneNumber,phoneName);
					}
					
				}
			}
		});
		mTvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel just closes the dialog, and nothing is sent.
				mDialog.dismiss();
			}
		});
		mBuilder.setView(mCustomView);
		mDialog = mBuilder.show();

	}

	/**
	 * 上传服务器
	 * 
	 * @param phoneName
	 * @param phoneNumber
	 */
	protected void uploadWhiteList(final String phoneNumber, final String phoneName) {

		// Sends a savewhitelist command and posts code 0 only when the reply's code is 0; any
		// other reply or an IOException leaves the add dialog open with no message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[0] = 0x00;
				mByte[1] = 0x00;
				mByte[2] = 0x00;
				mByte[3] = (byte) 0xDE;
				int i = (int) (mByte[3] & 0xff);
				String json = "";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "savewhitelist");
				map.put("userkey", mAccountPerference.userkey);
				map.put("userid", mAccountPerference.userid);
				map.put("terminalid", mAccountPerference.terminalid);
				// The entry goes as a nested object, e.g.
				// "phone":{"phonename":...,"phonenumber":...}, alongside the account fields.
				Map<String, String> mapObj = new HashMap<String, String>();
				mapObj.put("phonename", phoneName);
				mapObj.put("phonenumber", phoneNumber);
				map.put("phone", mapObj);
				json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					for (int index = 3; index >= 0; index--) {
						byte b = (byte) (len >> index * 8);
						bLen[Math.abs(index - 3)] = b;
					}
					System.arraycopy(bLen, 0, Sbuf, 0, 4);// 写入本次数据的长度
					System.arraycopy(bJson, 0, Sbuf, 4, len);// 写入数据
					dao.write(Sbuf);
					DataInputStream dis = new DataInputStream(
							mSocket.getInputStream());
					byte[] readBuffer = new byte[1024 * 100];// 缓冲区
					byte[] headerBytes = new byte[4];// 协议头
					int lens = -1;
					int totlelen = 0x00000000;// 总长度
					int acttotlelen = 0;// 已读到长度
					StringBuffer sb = new StringBuffer();// 数据body
					dis.readFully(headerBytes);
					totlelen = ((headerBytes[0] & 0xff) << 24)
							| ((headerBytes[1] & 0xff) << 16)
							| ((headerBytes[2] & 0xff) << 8)
							| ((headerBytes[3] & 0xff));
					while ((lens = dis.read(readBuffer)) != -1) {
						acttotlelen += lens;
						// Unlike the query, each chunk is turned into text as it arrives, using
						// the platform's default charset.
						sb.append(new String(readBuffer, 0, lens));
						if (acttotlelen == totlelen) {
							break;
						}
					}
					Gson mGson = new Gson();
					UploadwhiteList mUploadwhiteList = mGson
							.fromJson(sb.toString(), UploadwhiteList.class);
					if (mUploadwhiteList != null && mUploadwhiteList.getCode() == 0) {
						mHandler.sendEmptyMessage(0);
					}

				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					CommonUtils.close(mSocket);
				}

			}
		}).start();
	}
	/**
	 * 长点击
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, final long id) {
		// The position indexes mWhiteListResults, which matches the adapter because case 1 builds
		// both from the same list.
		WhiteListResult mWhiteListResult = mWhiteListResults.get(position);
		showLongDialog(position,mWhiteListResult);
		// Returning false reports the long click as not consumed.
		return false;
	}
	
	/**
	 * dialog(删除，更新,取消)
	 */
	@SuppressLint("NewApi")
	private void showLongDialog(final int position,final WhiteListResult mWhiteListResult) {
		// A plain Dialog styled by dialogWindowStyle, kept in the field so handler cases 2 and 3
		// and the cancel button can dismiss it.
		dialog = new Dialog(mContext, R.style.dialogWindowStyle);
		View DialogView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_delete_update, null);
		dialog.setContentView(DialogView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Putting y at the screen height with full width and content height places the sheet at
		// the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// A touch outside closes the sheet without any request.
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		Button deleteView = (Button) DialogView
				.findViewById(R.id.dialog_delete_tv);
		Button updateView = (Button) DialogView
				.findViewById(R.id.dialog_update_tv);
		Button resetView = (Button) DialogView
				.findViewById(R.id.dialog_reset_tv);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes by the entry's phoneid taken when the sheet was opened; the sheet stays
				// open until handler case 2 closes it.
				deleteWhiteName(mWhiteListResult.getPhoneid());
			}
		});
		updateView.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The edit dialog reuses the add layout; phoneid is captured here so the update
				// targets the entry that was long-pressed.
				final PhoneEntity mPhoneEntity = mWhiteListResult.getPhone();
				final String phoneid = mWhiteListResult.getPhoneid();
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
				getLayoutInflater();
				View mCustomView = LayoutInflater.from(mContext).inflate(
						R.layout.custom_dialog_add_phone, null);
				final EditText mEtPhoneName = (EditText) mCustomView
						.findViewById(R.id.et_phone_whitename);
				final EditText mEtAddPnone = (EditText) mCustomView
						.findViewById(R.id.et_phone_number);
				TextView mTvSure = (TextView) mCustomView.findViewById(R.id.iv_sure);
				TextView mTvReset = (TextView) mCustomView.findViewById(R.id.iv_reset);
				// Prefills the fields with the stored name and number, so only what the user
				// changes differs in the request.
				mEtPhoneName.setText(mPhoneEntity.getPhonename());
				mEtAddPnone.setText(mPhoneEntity.getPhonenumber());
				mTvSure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String phoneNumber = mEtAddPnone.getText().toString().trim();
						String phoneName = mEtPhoneName.getText().toString().trim();
						// Same validation as the add dialog: non-empty number, length exactly 11,
						// non-empty name.
						if (StrUtil.isEmpty(phoneNumber)) {
							Toast.makeText(mContext, "号码不能为空,请输入账号!",
									Toast.LENGTH_SHORT).show();
						} else if (StrUtil.strLength(phoneNumber) < 11
								|| StrUtil.strLength(phoneNumber) > 11) {
							Toast.makeText(mContext, "号码必须为11位有效手机号",
									Toast.LENGTH_SHORT).show();
						} else if (phoneName == null || phoneName.equals("")) {
							Toast.makeText(mContext, "请输入有效名称",
									Toast.LENGTH_SHORT).show();
						}else {
							updateWhiteList(phoneNumber,phoneName,phoneid);
						}
					}
				});
		mTvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
			mBuilder.setView(mCustomView);
			// The edit dialog replaces mDialog, so handler case 3 closes it while the bottom sheet
			// stays in dialog.
			mDialog = mBuilder.show();

}
		});
		resetView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the sheet is closed; no request is sent.
				dialog.dismiss();
			}
		});
		dialog.show();

	}
	
	/**
	 * 删除录入的电话本名称
	 */
	protected void deleteWhiteName(final String phoneId) {

		// Sends deletewhitelist for one phoneid; a code 0 reply posts code 2, which refreshes the
		// list and closes both dialogs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[0] = 0x00;
				mByte[1] = 0x00;
				mByte[2] = 0x00;
				mByte[3] = (byte) 0xDE;
				int i = (int) (mByte[3] & 0xff);
				String json = "";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "deletewhitelist");
				map.put("userkey", mAccountPerference.userkey);
				map.put("userid", mAccountPerference.userid);
				map.put("terminalid", mAccountPerference.terminalid);
				// Only the entry id is sent; the server is given no name or number for a delete.
				map.put("phoneid", phoneId);
				json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					for (int index = 3; index >= 0; index--) {
						byte b = (byte) (len >> index * 8);
						bLen[Math.abs(index - 3)] = b;
					}
					System.arraycopy(bLen, 0, Sbuf, 0, 4);// 写入本次数据的长度
					System.arraycopy(bJson, 0, Sbuf, 4, len);// 写入数据
					dao.write(Sbuf);
					DataInputStream dis = new DataInputStream(
							mSocket.getInputStream());
					byte[] readBuffer = new byte[1024 * 100];// 缓冲区
					byte[] headerBytes = new byte[4];// 协议头
					int lens = -1;
					int totlelen = 0x00000000;// 总长度
					int acttotlelen = 0;// 已读到长度
					StringBuffer sb = new StringBuffer();// 数据body
					dis.readFully(headerBytes);
					totlelen = ((headerBytes[0] & 0xff) << 24)
							| ((headerBytes[1] & 0xff) << 16)
							| ((headerBytes[2] & 0xff) << 8)
							| ((headerBytes[3] & 0xff));
					while ((lens = dis.read(readBuffer)) != -1) {
						acttotlelen += lens;
						sb.append(new String(readBuffer, 0, lens));
						if (acttotlelen == totlelen) {
							break;
						}
					}
					Gson mGson = new Gson();
					UploadwhiteList mUploadwhiteList = mGson
							.fromJson(sb.toString(), UploadwhiteList.class);
					if (mUploadwhiteList != null && mUploadwhiteList.getCode() == 0) {
						// Any reply other than code 0, or a network failure, posts nothing, so
						// both dialogs stay open.
						mHandler.sendEmptyMessage(2);
					}

				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					CommonUtils.close(mSocket);
				}

			}
		}).start();
	}
	/**
	 * 更新名字
	 * @param phoneNumber
	 * @param phoneName
	 * @param phoneid
	 */
	public void updateWhiteList(final String phoneNumber, final String phoneName, final String phoneid) {
		// Sends updatewhitelist carrying both the phoneid and the edited name and number; a code 0
		// reply posts code 3.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[0] = 0x00;
				mByte[1] = 0x00;
				mByte[2] = 0x00;
				mByte[3] = (byte) 0xDE;
				int i = (int) (mByte[3] & 0xff);
				String json = "";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "updatewhitelist");
				map.put("userkey", mAccountPerference.userkey);
				map.put("userid", mAccountPerference.userid);
				map.put("terminalid", mAccountPerference.terminalid);
				// The id selects the entry to change, and the nested phone object carries its new
				// values in the same shape as a save.
				map.put("phoneid", phoneid);
				Map<String, String> mapObj = new HashMap<String, String>();
				mapObj.put("phonename", phoneName);
				mapObj.put("phonenumber", phoneNumber);
				map.put("phone", mapObj);
				json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					for (int index = 3; index >= 0; index--) {
						byte b = (byte) (len >> index * 8);
						bLen[Math.abs(index - 3)] = b;
					}
					System.arraycopy(bLen, 0, Sbuf, 0, 4);// 写入本次数据的长度
					System.arraycopy(bJson, 0, Sbuf, 4, len);// 写入数据
					dao.write(Sbuf);
					DataInputStream dis = new DataInputStream(
							mSocket.getInputStream());
					byte[] readBuffer = new byte[1024 * 100];// 缓冲区
					byte[] headerBytes = new byte[4];// 协议头
					int lens = -1;
					int totlelen = 0x00000000;// 总长度
					int acttotlelen = 0;// 已读到长度
					StringBuffer sb = new StringBuffer();// 数据body
					dis.readFully(headerBytes);
					totlelen = ((headerBytes[0] & 0xff) << 24)
							| ((headerBytes[1] & 0xff) << 16)
							| ((headerBytes[2] & 0xff) << 8)
							| ((headerBytes[3] & 0xff));
					while ((lens = dis.read(readBuffer)) != -1) {
						acttotlelen += lens;
						sb.append(new String(readBuffer, 0, lens));
						if (acttotlelen == totlelen) {
							break;
						}
					}
					Gson mGson = new Gson();
					UploadwhiteList mUploadwhiteList = mGson
							.fromJson(sb.toString(), UploadwhiteList.class);
					if (mUploadwhiteList != null && mUploadwhiteList.getCode() == 0) {
						// Success refreshes the list and closes the edit dialog and the bottom
						// sheet; failure posts nothing.
						mHandler.sendEmptyMessage(3);
					}

				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					CommonUtils.close(mSocket);
				}

			
		}
		}).start();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same name, pairing each onResume with its onPause for Umeng
		// analytics page and session timing.
		MobclickAgent.onPageStart("SettingPhoneNumberListActicity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must mirror onResume, so that each page view started there is ended here.
		MobclickAgent.onPageEnd("SettingPhoneNumberListActicity");
		MobclickAgent.onPause(this);
	}

}
