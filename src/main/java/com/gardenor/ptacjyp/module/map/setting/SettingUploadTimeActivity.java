/*
 * Lets the user pick an upload interval of 1, 2, 5 or 10 minutes. A click marks the chosen row and
 * returns its label to the caller as the activity result. It also starts a background thread that
 * sends the interval to the server over a raw socket, then finishes the screen. The thread reports
 * the outcome through mHandler, which shows a toast on the main thread. The request's terminalid
 * and userkey come from the account preferences loaded in onCreate.
 */
package com.gardenor.ptacjyp.module.map.setting;

import jk.im.util.CommonUtils;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.MapUtil;
import com.gardenor.ptacjyp.entity.uploadwhitelist.UploadwhiteList;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class SettingUploadTimeActivity extends BaseActivity implements View.OnClickListener {
	@Inject
	private AccountPerference mAccountPerference;
	private Context mContext;
	private SettingUploadTimeActivity mActivity;
	private MyApplication mAppApplication;
	@InjectView(click = "toBack" , id = R.id.iv_SimpleBack)
	private ImageButton mBackButton;
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	@InjectView(id = R.id.rl_setting_upload_one_minute)
	private RelativeLayout mOneMinetu;
	@InjectView(id = R.id.rl_setting_upload_two_minute)
	private RelativeLayout mTwoMinetu;
	@InjectView(id = R.id.rl_setting_upload_five_minute)
	private RelativeLayout mFiveMinetu;
	@InjectView(id = R.id.rl_setting_upload_ten_minute)
	private RelativeLayout mTenMinetu;
	@InjectView(id = R.id.iv_select_one_minute)
	private ImageView mSelectOne;
	@InjectView(id = R.id.iv_select_two_minute)
	private ImageView mSelectTwo;
	@InjectView(id = R.id.iv_select_five_minute)
	private ImageView mSelectFive;
	@InjectView(id = R.id.iv_select_ten_minute)
	private ImageView mSelectTen;
	/**
	 * Extra key for the chosen label. StudentCardSetting reads the result with the same literal,
	 * so the two must stay identical.
	 */
	public static final String REQUESTNAME="	";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upload_time);
		mAppApplication = MyApplication.getInstance();
		// setinterval later reads terminalid and userkey from this object on a worker thread, so
		// it is tied to the current account and loaded before any click can arrive.
		mAccountPerference.account = mAppApplication.mAccount;
		mAccountPerference.load();
		mModuleTitle.setText(getResources().getString(R.string.act__stu_setting_upload_timetitle));
		mActivity = this;
		mContext = mActivity;
		onLinsten();
	}
	
	private void onLinsten() {
		mOneMinetu.setOnClickListener(this);
		mTwoMinetu.setOnClickListener(this);
		mFiveMinetu.setOnClickListener(this);
		mTenMinetu.setOnClickListener(this);
	}

	public void toBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting_upload_one_minute:
			mSelectOne.setVisibility(View.VISIBLE);
			mSelectTwo.setVisibility(View.GONE);
			mSelectFive.setVisibility(View.GONE);
			mSelectTen.setVisibility(View.GONE);
			Intent mOneInten = new Intent();
			mOneInten.putExtra(REQUESTNAME, "1分钟");
			setResult(RESULT_OK, mOneInten);
			setinterval(1);
			finish();
			break;
		case R.id.rl_setting_upload_two_minute:
			mSelectOne.setVisibility(View.GONE);
			mSelectTwo.setVisibility(View.VISIBLE);
			mSelectFive.setVisibility(View.GONE);
			mSelectTen.setVisibility(View.GONE);
			Intent mTwoInten = new Intent();
			mTwoInten.putExtra(REQUESTNAME, "2分钟");
			setResult(RESULT_OK, mTwoInten);
			setinterval(2);
			finish();
			break;
		case R.id.rl_setting_upload_five_minute:
			mSelectOne.setVisibility(View.GONE);
			mSelectTwo.setVisibility(View.GONE);
			mSelectFive.setVisibility(View.VISIBLE);
			mSelectTen.setVisibility(View.GONE);
			Intent mFiveInten = new Intent();
			mFiveInten.putExtra(REQUESTNAME, "5分钟");
			setResult(RESULT_OK, mFiveInten);
			setinterval(5);
			finish();
			break;
		case R.id.rl_setting_upload_ten_minute:
			mSelectOne.setVisibility(View.GONE);
			mSelectTwo.setVisibility(View.GONE);
			mSelectFive.setVisibility(View.GONE);
			mSelectTen.setVisibility(View.VISIBLE);
			Intent mTenInten = new Intent();
			mTenInten.putExtra(REQUESTNAME, "10分钟");
			setResult(RESULT_OK, mTenInten);
			setinterval(10);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Built during activity construction with the no-argument constructor, so it is bound to the
	 * main looper and the worker thread can post here to show toasts. A what of 0 means the server
	 * answered code 0; a what of 1 means a failure.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "上传成功", 0).show();
				break;
			case 1:
				Toast.makeText(mContext, "上传失败，未知错误", 0).show();
				break;
			default:
				break;
			}
        };
    };
	/**
	 * Builds the JSON request {cmd, terminalid, userkey, interval}, writes it as one
	 * length-prefixed frame, reads a length-prefixed reply and maps its code to a handler message.
	 * It uses a new thread on each call because socket I/O is not allowed on the main thread.
	 */
	private void setinterval(final int interval) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte1 = new byte[4];
				mByte1[3] = (byte) 222;
				int mByteValue = mByte1[3] & 0xff;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "setinterval");
				map.put("terminalid", mAccountPerference.terminalid);
				map.put("userkey", mAccountPerference.userkey);
				map.put("interval", interval);
				String json = MapUtil.map2Json(map);
				System.out.println("》》》》》》》上传间隔" + interval);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
					// Blocking reads give up after 15 seconds with a SocketTimeoutException, which
					// the IOException branch turns into a failure toast.
					mSocket.setSoTimeout(15 * 1000);
					DataOutputStream dao = new DataOutputStream(
							mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte bLen[] = new byte[4];
					byte Sbuf[] = new byte[len + 4];
					// Frame: 4-byte big-endian length prefix followed by the JSON body
					int shift = 3;
					// Walks i from 3 down to 0 and stores the byte (len >> 8i) at index 3 - i, so
					// the most significant byte comes first. For example, len 300 (0x12C) gives 00
					// 00 01 2C. Adding 256 before the byte cast keeps the same low eight bits, so
					// the stored value does not change.
					for (int i = 3; i >= 0; i--) {
						byte b = (byte) (len >> (i * 8));
						b = (byte) (256 + b);
						bLen[Math.abs(i - shift)] = b;
					}
					System.arraycopy(bLen, 0, Sbuf, 0, bLen.length);
					System.arraycopy(bJson, 0, Sbuf, 4, len);
		
					dao.write(Sbuf);
					DataInputStream dis = new DataInputStream(
							mSocket.getInputStream());
					byte[] buffer = new byte[100 * 1024];
					byte[] belngth = new byte[4];
					StringBuffer sb = new StringBuffer();
		
					int lens = 0;
		
					// Decodes the reply header in the reverse way. For example, 00 00 01 2C gives
					// 256 + 44 = 300 body bytes expected.
					dis.read(belngth);
					int byte1 = (belngth[0] & 0xff) << 24;
					int byte2 = (belngth[1] & 0xff) << 16;
					int byte3 = (belngth[2] & 0xff) << 8;
					int byte4 = (belngth[3] & 0xff);
					int totlelen = byte1 | byte2 | byte3 | byte4;
					int acttotlelen = 0;
		
					// Appends chunks until the byte count equals the announced length or the
					// server closes the stream. Each chunk is decoded with the platform default
					// charset.
					while ((lens = dis.read(buffer)) != -1) {
						acttotlelen += lens;
						sb.append(new String(buffer, 0, lens));
						if (acttotlelen == totlelen) {
							break;
						}
					}
			        Gson mGson = new Gson();
			        UploadwhiteList mUploadwhiteList = mGson.fromJson(sb.toString(), UploadwhiteList.class);
			        // Gson returns null for an empty body, so an empty reply is reported as a
			        // failure.
			        if (mUploadwhiteList == null) {
			        	mHandler.sendEmptyMessage(1);
			        	return;
			        }
			        int code = mUploadwhiteList.getCode();
			        System.out.println("code》》》》》" + code);
			        // Only codes 0 and 500 post a message; any other code ends the thread with no
			        // toast.
			        if (code == 0) {
			        	mHandler.sendEmptyMessage(0);
			        } else if (code == 500) {
			        	mHandler.sendEmptyMessage(1);
			        }
				} catch (UnknownHostException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} finally {
					// Runs on every path, including when the Socket constructor threw and mSocket
					// is still null.
					CommonUtils.close(mSocket);
				}
				}
		}).start();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The same page name goes to onPageStart and onPageEnd so Umeng can pair the two calls.
	    MobclickAgent.onPageStart("SettingUploadTimeActivity"); 
	    MobclickAgent.onResume(this);          
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("SettingUploadTimeActivity");
	    MobclickAgent.onPause(this);
	}

}
