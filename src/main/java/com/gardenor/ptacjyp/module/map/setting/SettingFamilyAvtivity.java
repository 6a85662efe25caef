/*
 * Shows and edits up to four family phone numbers for the current account's terminal, talking to a
 * server over raw TCP sockets. On creation it loads account data into AccountPerference, then
 * queryFamily sends a queryfamily request on a background thread and passes the returned list to
 * mHandler, which fills the four EditText fields on the main thread. Pressing the submit button
 * runs onClick, which validates the fields. savefamily then builds a savefamily JSON request, and
 * queastFamily sends it on another thread, reporting success or failure to mHandler as a toast.
 * Both requests use the same framing: a four-byte big-endian length followed by UTF-8 JSON, and
 * the reply is read back with the same framing.
 */
package com.gardenor.ptacjyp.module.map.setting;

import jk.im.util.CommonUtils;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.MapUtil;
import com.gardenor.ptacjyp.entity.familynumber.FamilyBean;
import com.gardenor.ptacjyp.entity.familynumber.FamilyNumberEntity;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.StrUtil;

/**
 * 亲情号码界面，查询并设置四个亲情手机号
 */
public class SettingFamilyAvtivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set in onCreate to this activity; mHandler uses it for its toasts.
	 */
	private Context mContext;
	private SettingFamilyAvtivity mActivity;
	private MyApplication mAppApplication;

	/**
	 * Injected by the framework; onCreate assigns the account and calls load() so userkey, userid
	 * and terminalid are filled before any request is built.
	 */
	@Inject
	private AccountPerference mAccountPerference;

	/* 返回按钮 */
	@InjectView(id = R.id.iv_SimpleBack, click = "toBack")
	private ImageButton mBackButton;

	/* 模块名 */
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;

	/* 亲情手机号1 */
	@InjectView(id = R.id.act_edit_family_number_one)
	private EditText mNumberOne;

	/* 亲情手机号2 */
	@InjectView(id = R.id.act_edit_family_number_two)
	private EditText mNumberTwo;

	/* 亲情手机号3 */
	@InjectView(id = R.id.act_edit_family_number_three)
	private EditText mNumberThree;

	/* 亲情手机号4 */
	@InjectView(id = R.id.act_edit_family_number_four)
	private EditText mNumberFour;

	/* 更新亲情手机号按钮 */
	@InjectView(id = R.id.btn_edit_family_number_submit)
	private Button mUpdataButton;

	/**
	 * Running idx counter for savefamily, reset to 1 at the start of each call so every save
	 * numbers its entries from 1.
	 */
	private int i = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts requestWindowFeature before the content view is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_family_phone_number);

		mModuleTitle.setText(getResources().getString(
				R.string.act__stu_setting_family_phone_number_title));

		mActivity = this;
		mContext = mActivity;
		mAppApplication = MyApplication.getInstance();
		// The account is assigned first, then load() is called, and only after both does
		// queryFamily read userkey and terminalid from this object.
		mAccountPerference.account = mAppApplication.mAccount;
		mAccountPerference.load();
		onListen();
		queryFamily();
	}

	/**
	 * 
	 * 查询亲情号码
	 */
	private void queryFamily() {

	// Results reach the UI only through mHandler; a failed connection or a non-zero reply code
	// leaves the fields unchanged and shows no message.
	new Thread(new Runnable() {
		
		@Override
		public void run() {
					byte[] mByte = new byte[4];
					// 222 超出 byte 范围，需要强转
					mByte[3] = (byte) 222;
					int i = mByte[3] & 0xFF;

					// Request body is cmd=queryfamily plus the account's userkey and terminalid,
					// serialised by MapUtil.map2Json.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cmd", "queryfamily");
					map.put("userkey",
							SettingFamilyAvtivity.this.mAccountPerference.userkey);
					map.put("terminalid",
							SettingFamilyAvtivity.this.mAccountPerference.terminalid);

					String json = MapUtil.map2Json(map);
					// 主线程中不能做网络访问的操作,需要另起子线程
					Socket mSocket = null;
					try {
						mSocket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
						DataOutputStream dao = new DataOutputStream(
								mSocket.getOutputStream());
						// 将请求数据转成字节数据
						byte[] bJson = json.getBytes("utf8");
						// 字节数组的长度
						int len = bJson.length;
						// 将int类型的字节大小保存在字节数组bLen内
						byte[] bLen = new byte[4];

						// 将要发送的数据都放在Sbuf里面
						byte[] Sbuf = new byte[4 + len];

						// Writes len big-endian: i1=3 stores len>>24 at index 0 and i1=0 stores
						// the low byte at index 3, so len 300 gives {0x00, 0x00, 0x01, 0x2C}.
						for (int i1 = 3; i1 >= 0; i1--) {
							byte byteOfLen = (byte) (len >> (8 * i1));
							bLen[Math.abs(i1 - 3)] = byteOfLen;
						}

						// 将字节长度放进去
						System.arraycopy(bLen, 0, Sbuf, 0, bLen.length);
						// 然后再将数据转移到buffer中 第一个数据是源数组，第二个是开始位置，第三个是要转移到的目标数组，第四个是从第几个开始，第五个是长度
						System.arraycopy(bJson, 0, Sbuf, 4, bJson.length);
						// 发送数据
						dao.write(Sbuf);

						// 获取数据
						DataInputStream dis = new DataInputStream(
								mSocket.getInputStream());

						byte[] readBuf = new byte[1024 * 100];
						// 先取出包头的四个字节的长度
						byte[] belngth = new byte[4];
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// The reply starts with a four-byte length decoded big-endian below, so a
						// header of {0x00, 0x00, 0x01, 0x2C} yields totlelen 300.
						dis.read(belngth);
						// 获取长度
						int totlelen = (belngth[0] & 0xFF) << 24
								| (belngth[1] & 0xFF) << 16
								| (belngth[2] & 0xFF) << 8
								| (belngth[3] & 0xFF);
						int acttotlelen = 0;
						int lens = 0;
						// Keeps reading until the bytes received equal totlelen or the stream ends
						// with -1. For example, a 300-byte body may arrive as 200 and then 100
						// bytes, each chunk appended to bos.
						do {
							lens = dis.read(readBuf);
							if (lens == -1)
								break;
							acttotlelen += lens;
							// 先缓存字节，读完后再统一转成字符
							bos.write(readBuf, 0, lens);
						} while (acttotlelen != totlelen);
						Gson mGson = new Gson();
						FamilyNumberEntity mFamilyNumberEntity = mGson.fromJson(
								bos.toString("utf8"), FamilyNumberEntity.class);
						// Only a parsed reply with code 0 updates the UI; any other outcome is at
						// most printed.
						if (mFamilyNumberEntity != null && mFamilyNumberEntity.getCode() == 0) {
							/**
							 * 获取服务器返回的List<FamilyBean>,在通过Handler通知主线程修改UI
							 */
							List<FamilyBean> mFamilyBeans = mFamilyNumberEntity
									.getResult().getFamily();
							// what=1 tells mHandler that obj is the List<FamilyBean> to display.
							Message message = mHandler.obtainMessage();
							message.obj = mFamilyBeans;
							message.what = 1;
							mHandler.sendMessage(message);
							System.out.println("获取亲情号码："
									+ mFamilyBeans.toString());
						}

					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Runs whether the exchange succeeded or threw, so the socket is passed to
						// CommonUtils.close on every path.
						CommonUtils.close(mSocket);
					}
				}
			}).start();
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it
	 * handles messages on the main thread. what 0 means a save succeeded, 1 carries the fetched
	 * numbers, and 2 means a save failed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "保存亲情号成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				List<FamilyBean> mBeans = (List<FamilyBean>) msg.obj;
				for (int i = 0; i < mBeans.size(); i++) {
					// Fills the first N fields from the list in order, where N is the list size; a
					// size outside 1 to 4 sets no field.
					switch (mBeans.size()) {
					case 1:
						FamilyBean mBean = mBeans.get(0);
						mNumberOne.setText(mBean.getPhonenumber());
						break;
					case 2:
						String number = mBeans.get(0).getPhonenumber();
						String number1 = mBeans.get(1).getPhonenumber();
						mNumberOne.setText(number);
						mNumberTwo.setText(number1);
						break;
					case 3:
						String thress = mBeans.get(0).getPhonenumber();
						String twos = mBeans.get(1).getPhonenumber();
						String ones = mBeans.get(2).getPhonenumber();
						mNumberOne.setText(thress);
						mNumberTwo.setText(twos);
						mNumberThree.setText(ones);
						break;
					case 4:
						String first = mBeans.get(0).getPhonenumber();
						String second = mBeans.get(1).getPhonenumber();
						String third = mBeans.get(2).getPhonenumber();
						String fourth = mBeans.get(3).getPhonenumber();
						mNumberOne.setText(first);
						mNumberTwo.setText(second);
						mNumberThree.setText(third);
						mNumberFour.setText(fourth);
						break;
					}
				}
				break;
			case 2:
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void onListen() {
		// Only the submit button is given this listener, so onClick does not check which view was
		// clicked.
		mUpdataButton.setOnClickListener(this);
	}

	/**
	 * 
	 * 返回
	 */
	public void toBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
			String numOne = mNumberOne.getText().toString().trim();
			String numTwo = mNumberTwo.getText().toString().trim();
			String numThree = mNumberThree.getText().toString().trim();
			String numFour = mNumberFour.getText().toString().trim();
			// LinkedHashMap keeps insertion order, numOne to numFour, so savefamily numbers the
			// entries in field order.
			Map<String, String> map = new java.util.LinkedHashMap<String, String>();
			// Nothing is sent if all four fields are blank after trimming.
			if (StrUtil.isEmpty(numOne) && StrUtil.isEmpty(numTwo)
					&& StrUtil.isEmpty(numThree) && StrUtil.isEmpty(numFour)) {
				Toast.makeText(mContext, "不能空上传", Toast.LENGTH_SHORT).show();
				return;
			}
			// Each non-blank field must have a StrUtil.strLength of exactly 11. The first field
			// that fails shows its own toast and stops the whole save. Blank fields are skipped
			// and left out of the request.
			if (!StrUtil.isEmpty(numOne)) {
				if (StrUtil.strLength(numOne) < 11
						|| StrUtil.strLength(numOne) > 11) {
					Toast.makeText(mContext, "第一个号码必须为11位有效手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				map.put("numOne", numOne);
			}
			if (!StrUtil.isEmpty(numTwo)) {
				if (StrUtil.strLength(numTwo) < 11
						|| StrUtil.strLength(numTwo) > 11) {
					Toast.makeText(mContext, "第二个号码必须为11位有效手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				map.put("numTwo", numTwo);
			}
			if (!StrUtil.isEmpty(numThree)) {
				if (StrUtil.strLength(numThree) < 11
						|| StrUtil.strLength(numThree) > 11) {
					Toast.makeText(mContext, "第三个号码必须为11位有效手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				map.put("numThree", numThree);
			}
			if (!StrUtil.isEmpty(numFour)) {
				if (StrUtil.strLength(numFour) < 11
						|| StrUtil.strLength(numFour) > 11) {
					Toast.makeText(mContext, "第四个号码必须为11位有效手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				map.put("numFour", numFour);
			}
			savefamily(map);

	}

	/**
	 * 
	 * 保存号码至服务器
	 * 
	 * @param map
	 */
	private void savefamily(Map<String, String> map) {
		// Each map entry becomes {idx, phonename, phonenumber}, where phonename is the key such as
		// numTwo. If only fields two and four are filled, numTwo gets idx 1 and numFour gets idx
		// 2.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		Set<String> set = map.keySet();
		i = 1;
		for (String key : set) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			String phoneNum = map.get(key);
			itemMap.put("idx", i++);
			itemMap.put("phonename", key);
			itemMap.put("phonenumber", phoneNum);
			mList.add(itemMap);
		}
		// Unlike the query, the save request also carries userid, and the entry list goes under
		// family.
		jsonMap.put("cmd", "savefamily");
		jsonMap.put("userkey", mAccountPerference.userkey);
		jsonMap.put("userid", mAccountPerference.userid);
		jsonMap.put("terminalid", mAccountPerference.terminalid);
		jsonMap.put("family", mList);

		String json = MapUtil.map2Json(jsonMap);
		System.out.println("保存亲情号码>>>>>>" + json.toString());

		// 主线程中不能做网络访问的操作,需要另起子线程
		queastFamily(json);
	}

	/**
	 * 访问服务器上传数据
	 * 
	 * @param json
	 */
	private void queastFamily(final String json) {

		// Sends the framed savefamily JSON and reads a reply framed the same way, then reports to
		// mHandler from this background thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] mByte = new byte[4];
				// 222 超出 byte 范围，需要强转
				mByte[3] = (byte) 222;
				int i = mByte[3] & 0xFF;

				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							mSocket.getOutputStream());
					// 将请求数据转成字节数据
					byte[] bJson = json.getBytes("utf8");
					// 字节数组的长度
					int len = bJson.length;
					// 将int类型的字节大小保存在字节数组bLen内
					byte[] bLen = new byte[4];

					// 将要发送的数据都放在Sbuf里面
					byte[] Sbuf = new byte[4 + len];

					for (int i1 = 3; i1 >= 0; i1--) {
						byte byteOfLen = (byte) (len >> (8 * i1));
						bLen[Math.abs(i1 - 3)] = byteOfLen;
					}

					// 将字节长度放进去
					System.arraycopy(bLen, 0, Sbuf, 0, bLen.length);
					// 然后再将数据转移到buffer中 第一个数据是源数组，第二个是开始位置，第三个是要转移到的目标数组，第四个是从第几个开始，第五个是长度
					System.arraycopy(bJson, 0, Sbuf, 4, bJson.length);
					// 发送数据
					dao.write(Sbuf);
					// 获取数据
					DataInputStream dis = new DataInputStream(
							mSocket.getInputStream());

					byte[] readBuf = new byte[1024 * 100];
					// 先取出包头的四个字节的长度
					byte[] belngth = new byte[4];
					StringBuffer sb = new StringBuffer();
					dis.read(belngth);
					// 获取长度
					int totlelen = (belngth[0] & 0xFF) << 24
							| (belngth[1] & 0xFF) << 16
							| (belngth[2] & 0xFF) << 8 | (belngth[3] & 0xFF);
					int acttotlelen = 0;
					int lens = 0;
					do {
						lens = dis.read(readBuf);
						if (lens == -1)
							break;
						acttotlelen += lens;
						// 将字节转成字符
						sb.append(new String(readBuf, 0, lens));
					} while (acttotlelen != totlelen);
					Gson mGson = new Gson();
					UploadwhiteList mWhiteList = mGson.fromJson(sb.toString(),
							UploadwhiteList.class);
					// A reply that Gson cannot turn into an object counts as code 500. Code 0
					// sends message 0, while code 500 or any connection or I/O error sends message
					// 2. Any other code sends nothing, so the user sees no toast.
					int code = mWhiteList != null ? mWhiteList.getCode() : 500;
					System.out.println("code》》》》》" + code);
					if (code == 0) {
						mHandler.sendEmptyMessage(0);
						return;
					}
					if (code == 500)
						mHandler.sendEmptyMessage(2);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				} finally {
					CommonUtils.close(mSocket);
				}
			};
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking: the name passed here must match the one given to onPageEnd in
		// onPause so the start and end records pair up.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		// Umeng session timing pairs this call with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
