/*
 * Screen for viewing and setting two phone numbers of a terminal, a monitor (listen) number and an
 * SOS number. On creation it loads the account's stored settings, then starts two background
 * threads that query the current numbers over a raw socket; taps on the submit button validate the
 * fields and start save threads. Each thread sends one JSON request framed by a 4-byte big-endian
 * length, reads a length-prefixed JSON reply, and reaches the UI only through mHandler. Account
 * fields must be loaded before any thread reads them.
 */
package com.gardenor.ptacjyp.module.map.setting;

import jk.im.util.CommonUtils;
import com.gardenor.ptacjyp.config.HttpConfig;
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
import com.gardenor.ptacjyp.entity.sos.SosBean;
import com.gardenor.ptacjyp.entity.sos.SosNumberEntity;
import com.gardenor.ptacjyp.entity.uploadwhitelist.UploadwhiteList;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.StrUtil;

public class SettingBindingPhoneNumber extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Self reference set in onCreate; it is also the source of mContext.
	 */
	private SettingBindingPhoneNumber mActivity;
	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
	private ImageButton mBackButton;
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	@InjectView(id = R.id.act_edit_linsten_number)
	private EditText mListenNumber;
	@InjectView(id = R.id.act_edit_sos_number)
	private EditText mSOSNumber;
	@InjectView(id = R.id.btn_edit_binding_number_submit)
	private Button mBindingButton;
	/**
	 * Assigned in onCreate before any worker thread starts, so toasts posted through the handler
	 * have a context.
	 */
	private Context mContext;
	private MyApplication mAppApplication;
	@Inject
	private AccountPerference mAccountPerference;
	/**
	 * Created on the main thread with that thread's looper, so handleMessage runs on the UI
	 * thread; what 0 shows success, 1 failure, 2 please-wait, and 3 and 4 fill the SOS and listen
	 * fields.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, "失败未知错误", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(mContext, "请等待...", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Senders post only non-empty lists, so get(0) always finds an element.
				List<SosBean> mBeans = (List<SosBean>) msg.obj;
				SosBean mBean = mBeans.get(0);
				mSOSNumber.setText(mBean.getPhonenumber());
				break;
			case 4:
				mListenNumber.setText(((List<SosBean>) msg.obj).get(0).getPhonenumber());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_binding_phone_number);
		mAppApplication = MyApplication.getInstance();
		// The query threads started below read terminalid and userkey from this object, so the
		// account is set and loaded first.
		mAccountPerference.account = mAppApplication.mAccount;
		mAccountPerference.load();
		mModuleTitle.setText(getResources().getString(
				R.string.act__stu_setting_binding_phone_number_title));
		mActivity = this;
		mContext = mActivity;
		onListen();//侦听保存按钮
		querySOSAndListenNumber();//查询保存的SOS 和监听号码 
	}

	/**
	 * Starts two independent threads; their replies can arrive in either order, and each fills
	 * only its own field.
	 */
	private void querySOSAndListenNumber() {
		querySos();
		queryListen();
	}
	private void queryListen() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[3] = (byte) 0xDE;
				int i = mByte[3] & 0xFF;
				// Request body: the command plus the loaded account's terminal id and user key,
				// turned into JSON.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "querymonitornumber");
				map.put("terminalid", mAccountPerference.terminalid);
				map.put("userkey", mAccountPerference.userkey);
				String json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST,HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					// Writes len as 4 bytes, most significant first: for len 300, i2 = 3 puts 300
					// >> 24 = 0 at index 0, i2 = 1 puts 1 at index 2 and i2 = 0 puts 0x2C at index
					// 3, giving 00 00 01 2C.
					for (int i2 = 3; i2 >= 0; i2--) {
						byte b = (byte) (len >> (8 * i2));
						bLen[Math.abs(i2 - 3)] = b;
					}
					// Sbuf holds the prefix followed by the JSON bytes and is sent with a single
					// write.
					System.arraycopy(bLen, 0, Sbuf, 0, 4);
					System.arraycopy(bJson, 0, Sbuf, 4, len);
					dao.write(Sbuf);
					DataInputStream  dis = new DataInputStream(mSocket.getInputStream());
					int lens = 0;
					byte[] b2 = new byte[1024 * 100];
					byte[] belngth = new byte[4];
					StringBuffer sb = new StringBuffer();
					// The reply begins with the same 4-byte big-endian length; readFully blocks
					// for all four bytes and throws EOFException, an IOException, if the stream
					// ends first.
					dis.readFully(belngth);
					int totlelen = ((belngth[0] & 0xFF) << 24)
							| ((belngth[1] & 0xFF) << 16)
							| ((belngth[2] & 0xFF) << 8) | (belngth[3] & 0xFF);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int acttotlelen = 0;
					// Reads chunks until the byte count equals the announced length or the stream
					// ends (-1).
					do {
						lens = dis.read(b2);
						if (lens == -1) {
							break;
						}
						acttotlelen += lens;
						bos.write(b2, 0, lens);
					} while (acttotlelen != totlelen);
					// Bytes are gathered first and decoded once as UTF-8, so a multibyte character
					// split across two reads is decoded whole.
					sb.append(new String(bos.toByteArray(), "utf8"));
					Gson mGson = new Gson();
					SosNumberEntity mSosNumberEntity = mGson.fromJson(sb.toString(), SosNumberEntity.class);
					// A null parse, as Gson returns for an empty reply, ends the thread with no
					// message.
					if(mSosNumberEntity == null)return;
					int code = mSosNumberEntity.getCode();
					System.out.println("listen>>>>>code》》》》》"+code);
					// Code 0 posts the monitor list as what 4; code 500 posts the failure toast;
					// any other code posts nothing.
					if(code == 0){
						List<SosBean> mBeans = mSosNumberEntity.getResult().getSos();
						if(mBeans == null || mBeans.size() == 0)return;
						Message message = mHandler.obtainMessage();
						message.obj = mBeans;
						message.what = 4;
						mHandler.sendMessage(message);
					}else if(code == 500){
						mHandler.sendEmptyMessage(1);
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit path, including the early returns inside the try.
					CommonUtils.close(mSocket);
				}
			}
		}).start();
	}

	/**
	 * Same framing and reply handling as queryListen with command querysos; a code 0 list is
	 * posted as what 3 to fill the SOS field.
	 */
	private void querySos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[3] = (byte) 0xDE;
				int i = mByte[3] & 0xFF;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "querysos");
				map.put("terminalid", mAccountPerference.terminalid);
				map.put("userkey", mAccountPerference.userkey);
				String json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST,HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					for (int i2 = 3; i2 >= 0; i2--) {
						byte b = (byte) (len >> (8 * i2));
						bLen[Math.abs(i2 - 3)] = b;
					}
					System.arraycopy(bLen, 0, Sbuf, 0, 4);
					System.arraycopy(bJson, 0, Sbuf, 4, len);
					dao.write(Sbuf);
					DataInputStream  dis = new DataInputStream(mSocket.getInputStream());
					int lens = 0;
					byte[] b2 = new byte[1024 * 100];
					byte[] belngth = new byte[4];
					StringBuffer sb = new StringBuffer();
					dis.readFully(belngth);
					int totlelen = ((belngth[0] & 0xFF) << 24)
							| ((belngth[1] & 0xFF) << 16)
							| ((belngth[2] & 0xFF) << 8) | (belngth[3] & 0xFF);
					int acttotlelen = 0;
					do {
						lens = dis.read(b2);
						if (lens == -1) {
							break;
						}
						acttotlelen += lens;
						// Here each chunk is turned into a String with the platform default
						// charset as it arrives.
						sb.append(new String(b2, 0, lens));
					} while (acttotlelen != totlelen);
					Gson mGson = new Gson();
					SosNumberEntity mSosNumberEntity = mGson.fromJson(sb.toString(), SosNumberEntity.class);
					if(mSosNumberEntity == null)return;
					int code = mSosNumberEntity.getCode();
					if(code == 0){
						List<SosBean> mBeans = mSosNumberEntity.getResult().getSos();
						if(mBeans == null || mBeans.size() == 0)return;
						Message message = mHandler.obtainMessage();
						message.obj = mBeans;
						message.what = 3;
						mHandler.sendMessage(message);
					}else if(code == 500){
						mHandler.sendEmptyMessage(1);
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} finally {
					CommonUtils.close(mSocket);
				}
			}
		}).start();
	}

	private void onListen() {

		// The back button is not wired here; its annotation names toBack instead.
		mBindingButton.setOnClickListener(this);

	}

	public void toBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both fields are trimmed, so a field of only spaces counts as empty.
		String listenNumber = mListenNumber.getText().toString().trim();
		String sosNumber = mSOSNumber.getText().toString().trim();

		// Nothing is sent when both fields are empty.
		if (StrUtil.isEmpty(listenNumber) && StrUtil.isEmpty(sosNumber) ) {
			Toast.makeText(mContext, "不能空上传", Toast.LENGTH_SHORT)
			.show();
			return;
		}
		// Each number is checked and sent on its own: a bad listen number shows a toast but does
		// not stop a valid SOS number from being saved, and two valid numbers start two save
		// threads.
		if (!listenNumber.isEmpty()) {
			// The two bounds together require a length of exactly 11 as measured by
			// StrUtil.strLength.
			if (StrUtil.strLength(listenNumber) >= 11 && StrUtil.strLength(listenNumber)<=11) {
				setmonitor(listenNumber);
			} else {
				Toast.makeText(mContext, "监听号码必须为11位有效手机号", Toast.LENGTH_SHORT)
						.show();
			}
		}
		
		if (!sosNumber.isEmpty()) {
			if (StrUtil.strLength(sosNumber) >= 11 && StrUtil.strLength(sosNumber)<=11) {
				savesos(sosNumber);
			} else {
				Toast.makeText(mContext, "SOS号码必须为11位有效手机号", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
	}

	/**
	 * 
	 * @Description:设置SOS号码
	 * 
	 */
	private void savesos(final String sosNumber) {
		// Sends savesos with a sos list holding a single entry, idx 1, the fixed name "sosNumber"
		// and the entered number, together with the account's terminal id, user id and key.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[3] = (byte) 0xDE;
				int i = mByte[3] & 0xFF;
				Map<String, Object> map = new HashMap<String, Object>();
				List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("idx", 1);
				itemMap.put("phonename", "sosNumber");
				itemMap.put("phonenumber", sosNumber);
				mList.add(itemMap);
				map.put("cmd", "savesos");
				map.put("terminalid", mAccountPerference.terminalid);
				map.put("userid", mAccountPerference.userid);
				map.put("userkey", mAccountPerference.userkey);
				map.put("sos", mList);
				String json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST,HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					for (int i2 = 3; i2 >= 0; i2--) {
						byte b = (byte) (len >> (8 * i2));
						bLen[Math.abs(i2 - 3)] = b;
					}
					System.arraycopy(bLen, 0, Sbuf, 0, 4);
					System.arraycopy(bJson, 0, Sbuf, 4, len);
					dao.write(Sbuf);
					DataInputStream  dis = new DataInputStream(mSocket.getInputStream());
					int lens = 0;
					byte[] b2 = new byte[1024 * 100];
					byte[] belngth = new byte[4];
					StringBuffer sb = new StringBuffer();
					dis.readFully(belngth);
					int totlelen = ((belngth[0] & 0xFF) << 24)
							| ((belngth[1] & 0xFF) << 16)
							| ((belngth[2] & 0xFF) << 8) | (belngth[3] & 0xFF);
					int acttotlelen = 0;
					do {
						lens = dis.read(b2);
						if (lens == -1) {
							break;
						}
						acttotlelen += lens;
						sb.append(new String(b2, 0, lens));
					} while (acttotlelen != totlelen);
					Gson mGson = new Gson();
					UploadwhiteList mUploadwhiteList = mGson.fromJson(sb.toString(), UploadwhiteList.class);
					// A null parse is reported as failure, unlike the query threads, which stay
					// silent.
					if(mUploadwhiteList == null){
						mHandler.sendEmptyMessage(1);
						return;
					}
					int code = mUploadwhiteList.getCode();
					System.out.println("code》》》》》"+code);
					// Code 0 shows success and 500 failure; other codes show nothing.
					if(code == 0){
						mHandler.sendEmptyMessage(0);
					}else if(code == 500){
						mHandler.sendEmptyMessage(1);
					}
				} catch (UnknownHostException e) {
					// Errors in a save also post the failure toast, so the user learns the number
					// was not stored.
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} catch (JsonParseException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} finally {
					CommonUtils.close(mSocket);
				}
			}
		}).start();
	}

	/**
	 * 
	 * @Description:设置监听
	 */
	private void setmonitor(final String listenNumber) {
		// Sends setmonitor with the number, system 1 and the account ids, using the same framing
		// as the other requests.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[3] = (byte) 0xDE;
				int i = mByte[3] & 0xFF;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "setmonitor");
				map.put("phonenumber", listenNumber);
				map.put("system", 1);
				map.put("terminalid", mAccountPerference.terminalid);
				map.put("userid", mAccountPerference.userid);
				map.put("userkey", mAccountPerference.userkey);
				String json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST,HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					for (int i2 = 3; i2 >= 0; i2--) {
						byte b = (byte) (len >> (8 * i2));
						bLen[Math.abs(i2 - 3)] = b;
					}
					System.arraycopy(bLen, 0, Sbuf, 0, 4);
					System.arraycopy(bJson, 0, Sbuf, 4, len);
					dao.write(Sbuf);
					DataInputStream  dis = new DataInputStream(mSocket.getInputStream());
					int lens = 0;
					byte[] b2 = new byte[1024 * 100];
					byte[] belngth = new byte[4];
					StringBuffer sb = new StringBuffer();
					dis.readFully(belngth);
					int totlelen = ((belngth[0] & 0xFF) << 24)
							| ((belngth[1] & 0xFF) << 16)
							| ((belngth[2] & 0xFF) << 8) | (belngth[3] & 0xFF);
					int acttotlelen = 0;
					do {
						lens = dis.read(b2);
						if (lens == -1) {
							break;
						}
						acttotlelen += lens;
						sb.append(new String(b2, 0, lens));
					} while (acttotlelen != totlelen);
					Gson mGson = new Gson();
					UploadwhiteList mUploadwhiteList = mGson.fromJson(sb.toString(), UploadwhiteList.class);
					// A null parse is mapped to 500 so that it takes the failure branch.
					int code = mUploadwhiteList != null ? mUploadwhiteList.getCode() : 500;
					System.out.println("code》》》》》"+code);
					if(code == 0){
						mHandler.sendEmptyMessage(0);
					}else if(code == 500){
						mHandler.sendEmptyMessage(1);
					}else if(code == 100){
						mHandler.sendEmptyMessage(2);
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} catch (JsonParseException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} finally {
					CommonUtils.close(mSocket);
				}
			}
		}).start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause under the same page name, so the two calls
		// stay paired.
		MobclickAgent.onPageStart("SplashScreen"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this); 
	}

}
