/*
 * Drives a student-card binding screen that shows the user details passed in the launching intent
 * and walks the account through a chain of server calls. Each call in getValidcode, rquestRessage,
 * requestLogin and addTerminal runs on its own worker thread and opens a new socket to
 * HttpConfig.HOST. It sends one JSON request framed by a 4-byte big-endian length and reads one
 * framed JSON reply. Replies come back to mHandler as message codes, and the handler starts the
 * next step. The chain runs register, then login, then add terminal, then an HTTP report through
 * sendParmesService. mUserEntity carries the keys and ids between these steps, and leaving without
 * a binding logs the account out.
 */
package com.gardenor.ptacjyp.module.banding;

import jk.im.util.CommonUtils;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.gardenor.ptacjyp.entity.SendSystemParmes;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.entity.addterminal.AddTerminalEntity;
import com.gardenor.ptacjyp.entity.addterminal.AddTerminalResult;
import com.gardenor.ptacjyp.entity.getvailcode.VaildcodeEntity;
import com.gardenor.ptacjyp.entity.getvailcode.VaildcodeResult;
import com.gardenor.ptacjyp.netmanager.LoginNetManager;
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
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

/**
 * Clicks on the two buttons come through the View.OnClickListener implementation, which onListen
 * installs.
 */
public class BandingStuCardActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds this same instance, assigned in onCreate, so anonymous inner classes can reach the
	 * activity.
	 */
	private BandingStuCardActivity mActivity;

	/**
	 * Set to this activity in onCreate. The handler and the network task use it for toasts and
	 * broadcasts.
	 */
	private Context mContext;

	/**
	 * Its handleChackUserStateJkService is called once a terminal is added, just before the screen
	 * finishes.
	 */
	private LoginNetManager mLoginNetManager;

	/**
	 * Shared application from MyApplication.getInstance; it supplies the account name and the
	 * disconnect and release calls used on logout.
	 */
	private MyApplication mAppApplication;

	/**
	 * Injected by the dhroid container. onCreate points it at the current account and loads it
	 * before anything reads it.
	 */
	@Inject
	private AccountPerference mAccountPerference;

	/**
	 * Obtained through getInstanceToInitIm with this activity's context.
	 */
	private MyApplication mApplication;

	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;

	@InjectView(id = R.id.btn_getVaildcode)
	private Button mGetVaildCode;

	@InjectView(id = R.id.et_input_vaildcode)
	private EditText mEtInputVailCode;

	@InjectView(id = R.id.btn_binding_stucard_submit)
	private Button mBtSubmit;

	@InjectView(id = R.id.tv_info_show_area)
	private TextView mTvArea;

	@InjectView(id = R.id.tv_info_show_school)
	private TextView mTvSchool;

	@InjectView(id = R.id.tv_info_show_class)
	private TextView mTvClass;

	@InjectView(id = R.id.tv_info_show_parent_name)
	private TextView mTvParentName;

	@InjectView(id = R.id.tv_info_show_parent_phone)
	private TextView mTvparentPhone;

	@InjectView(id = R.id.tv_info_show_stu_name)
	private TextView mTvStuName;

	@InjectView(id = R.id.tv_info_show_stu_phone)
	private TextView mTvStuPhone;

	@InjectView(id = R.id.tv_info_show_stu_imei)
	private TextView mTvStuIMEI;

	/**
	 * The click attribute binds this button to toBack, but onCreate hides it; the hardware back
	 * key is handled by onKeyDown instead.
	 */
	@InjectView(id = R.id.iv_SimpleBack, click = "toBack")
	private ImageButton mBackButton;

	/**
	 * Read from the launching intent. It supplies every displayed field and request parameter, and
	 * the handler writes the server-issued keys and ids into it as the chain advances.
	 */
	private UserEntity mUserEntity;

	private Intent mIntent;

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity.
	 * Worker threads post codes here so that toasts, view changes and the next request all start
	 * from that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 means a validation code was sent and 1 starts login. Codes 2 and 3 carry
			// reply objects, 4 and 5 are terminal refusals, 6 and 7 are the report outcome, 8 and
			// 9 are registration results, and 10 is a network failure.
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "请注意查看手机短信", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				// Login reuses the parent's mobile number and password that came in with the
				// intent.
				String loginPhone = mUserEntity.mobile;
				String loginPwd = mUserEntity.mLoginPwd;
				requestLogin(loginPhone, loginPwd);
				break;
			case 2:
				VaildcodeResult mResult = (VaildcodeResult) msg.obj;
				// Stores the login reply's key and id before addTerminal is called, because both
				// the terminal request here and the later sendParmesService read them from
				// mUserEntity.
				mUserEntity.setAdUserkey(mResult.getUserkey());
				mUserEntity.setAdUserid(mResult.getUserid());
				String stuIMEI = mUserEntity.iMEInumber;
				String userkey = mUserEntity.adUserkey;
				String userid = mUserEntity.adUserid;
				String nick = mUserEntity.studentName;
				String moblie = mUserEntity.mobile;

				System.out.println("stuIMEI=" + stuIMEI + " userid= " + userid);
				addTerminal(stuIMEI, userkey, userid, nick, moblie);
				break;
			case 3:
				AddTerminalResult mAddTerminalResult = (AddTerminalResult) msg.obj;
				// The terminal ids must be in mUserEntity before sendParmesService runs, because
				// it sends them as request parameters.
				mUserEntity.setAdTerminalid(mAddTerminalResult.getTerminalid());
				mUserEntity.setAdUserterminalid(mAddTerminalResult
						.getUserterminalid());
				Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
				// Marks the entity as uploaded up front. The report's result later rewrites this
				// through codes 6 or 7.
				mUserEntity.setAdType("1");
				sendParmesService();

				mLoginNetManager.handleChackUserStateJkService(mUserEntity);

				// finish runs while the report request may still be in flight. Its result arrives
				// in doInUI and goes through mHandler.
				finish();
				break;
			case 4:
				Toast.makeText(mContext, "重复添加", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, "绑定人数已满", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				mUserEntity.setAdType("1");
				Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				mUserEntity.setAdType("0");
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			// 用户名已存在
			case 8:
				Toast.makeText(mContext, "用户名已存在", Toast.LENGTH_SHORT).show();
				break;
			// 用户已注册过
			case 9:
				Toast.makeText(mContext, "您已注册过", Toast.LENGTH_SHORT).show();
				// An account that is already registered skips registration and goes straight to
				// login with the stored credentials.
				mHandler.sendEmptyMessage(1);
				break;
			case 10:
				Toast.makeText(mContext, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Loads the account preferences, then the intent's UserEntity. initValue must run after
	 * mUserEntity is set, because it dereferences it at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bandingstucard);
		mAppApplication = MyApplication.getInstance();
		mActivity = this;
		mContext = mActivity;
		mApplication = MyApplication.getInstanceToInitIm(mContext);
		// The account name must be set before load so the preferences are read for that account.
		mAccountPerference.account = mAppApplication.mAccount;
		mAccountPerference.load();
		mModuleTitle.setText(getResources().getString(R.string.act__binding_card));
		mLoginNetManager = new LoginNetManager();		
		mIntent = getIntent();
		// The extra key "user_info_entity" must match what the launching code puts in the intent.
		mUserEntity = (UserEntity) mIntent.getSerializableExtra("user_info_entity");
		mBackButton.setVisibility(View.INVISIBLE);		
		initValue();
		onListen();
	}

	private void onListen() {
		mGetVaildCode.setOnClickListener(this);
		mBtSubmit.setOnClickListener(this);
	}

	private void initValue() {		
		// Province, city and county are joined with single spaces. Grade and class are joined with
		// no separator.
		mTvArea.setText(mUserEntity.province + " " + mUserEntity.city + " " + mUserEntity.county);
		mTvSchool.setText(mUserEntity.schoolName);
		mTvClass.setText(mUserEntity.stuGrade + mUserEntity.stuClass);
		mTvParentName.setText(mUserEntity.name);
		mTvparentPhone.setText(mUserEntity.mobile);
		
		mTvStuName.setText(mUserEntity.studentName);
		mTvStuPhone.setText(mUserEntity.stuNumber);
		mTvStuIMEI.setText(mUserEntity.iMEInumber);
	}

	public void toBack(View v) {
		finish();
	}

	/**
	 * Both buttons only start background work; all results come back asynchronously through
	 * mHandler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getVaildcode:// 获取验证码
			String phone = mUserEntity.mobile;
			getValidcode(phone);
			break;
		case R.id.btn_binding_stucard_submit:// 提交
			String vaildcode = mEtInputVailCode.getText().toString().trim();
			String phoneLogin = mUserEntity.mobile;
			String pwdLogin = mUserEntity.mLoginPwd;
			// An empty code after trimming does nothing and shows no message.
			if (null == vaildcode || vaildcode.equals("")) {
				return;
			}
			rquestRessage(vaildcode, phoneLogin, pwdLogin);
			break;
		default:
			break;
		}
	}

	/*
	 * 获取验证码
	 */
	private void getValidcode(final String phone) {
		// Network I/O runs on a new thread because sockets cannot be used on the main thread.
		// Results return only through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[3] = (byte) 0xDE;
				int lastByte = mByte[3] & 0xFF;
				// The request JSON has the form {"cmd":"getvalidcode","phone":...}. The same
				// framing is repeated in the other three socket methods.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "getvalidcode");
				map.put("phone", phone);
				String json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST,
							HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							mSocket.getOutputStream());
					// 将json字符串转换为UTF8编码的字节数组
					byte[] bJson = json.getBytes("utf8");
					// len counts UTF-8 bytes, not characters, since the receiver reads the prefix
					// as a byte count.
					int len = bJson.length;
					// 因为一次发送，所以准备数据包
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					// 首先准备前4个字节或者说最终要发送的数据的长度
					for (int i = 3; i >= 0; i--) {
						// Writes len big-endian: i=3 puts the top byte in bLen[0] and i=0 puts the
						// low byte in bLen[3]. For len=300 (0x12C) the prefix is 00 00 01 2C.
						byte a = (byte) (len >> (i * 8));
						bLen[Math.abs(i - 3)] = a;
					}
					// 合并数据
					System.arraycopy(bLen, 0, Sbuf, 0, 4);
					// Header and body go out in one write, so the prefix is always immediately
					// followed by its payload.
					System.arraycopy(bJson, 0, Sbuf, 4, len);
					// 发送到服务器
					dao.write(Sbuf);
					// 首先读取前4个字节或者说发送的数据的长度
					DataInputStream dis = new DataInputStream(
							mSocket.getInputStream());
					byte[] readBuffer = new byte[102400];
					byte[] lengthBytes = new byte[4];
	                StringBuffer sb = new StringBuffer();
	                ByteArrayOutputStream bos = new ByteArrayOutputStream();
	              //首先读前4個確定數據長度
            	    dis.read(lengthBytes);
            	    // Rebuilds the big-endian reply length. The 0xFF masks stop sign extension of
            	    // negative bytes, so 00 00 01 2C gives 256 + 44 = 300.
            	    int tLen = (0xFF & lengthBytes[0]) << 24 | (0xFF & lengthBytes[1]) << 16 |
                        (0xFF & lengthBytes[2]) << 8  | (0xFF & lengthBytes[3]);
            	    
            	    int readLenCount=0;
            	    int readLen=0;
            	    // Reads chunks of up to 102400 bytes until the running total equals the
            	    // announced length or the stream ends.
            	    while((readLen=dis.read(readBuffer))!=-1)
            	    {
            	    	readLenCount+=readLen;
            	    	bos.write(readBuffer,0, readLen);
            	    	if(readLenCount==tLen)
            	    	{
            	    		break;
            	    	}
            	    }
            	    // All bytes are collected first and decoded once as UTF-8, so a multi-byte
            	    // character split across two reads stays intact.
            	    sb.append(new String(bos.toByteArray(), "utf8"));
            	    
					Gson mGson = new Gson();
					VaildcodeEntity mVaildcodeEntity = mGson.fromJson(
							sb.toString(), VaildcodeEntity.class);
					// Gson returns null for an empty reply, and in that case nothing is posted.
					if (null == mVaildcodeEntity) {
						return;
					}
					int code = mVaildcodeEntity.getCode();
					// Code 0 means a code was sent and only a toast is shown. Code 2 reuses
					// message 9, which proceeds straight to login. Other codes are ignored.
					if (code == 0) {
						// 在UI线程中更新数据
						mHandler.sendEmptyMessage(0);
					} else if (code == 2) {
						mHandler.sendEmptyMessage(9);
					}
					System.out.println("获取验证码>>>>>>>" + sb.toString());
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The finally block closes the socket on every path, including the early
					// return on a null reply.
					CommonUtils.close(mSocket);
				}

			}
		}).start();
	}

	/*
	 * 使用验证码注册
	 */
	private void rquestRessage(final String vaildcode, final String phoneLogin,
			final String pwdLogin) {
		// Registers with the typed code, using the parent's mobile number as username and the
		// stored password as userpwd.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[3] = (byte) 0xDE;
				int lastByte = mByte[3] & 0xFF;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "register");
				map.put("username", phoneLogin);
				map.put("validcode", vaildcode);
				map.put("userpwd", pwdLogin);
				String json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST,
							HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							mSocket.getOutputStream());
					// 将json字符串转换为UTF8编码的字节数组
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					// 因为一次发送，所以准备数据包
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					// 首先准备前4个字节或者说最终要发送的数据的长度
					for (int i = 3; i >= 0; i--) {
						byte a = (byte) (len >> (i * 8));
						bLen[Math.abs(i - 3)] = a;
					}
					// 合并数据
					System.arraycopy(bLen, 0, Sbuf, 0, 4);
					System.arraycopy(bJson, 0, Sbuf, 4, len);
					// 发送到服务器
					dao.write(Sbuf);
					// 首先读取前4个字节或者说发送的数据的长度
					DataInputStream dis = new DataInputStream(
							mSocket.getInputStream());
					
					byte[] readBuffer = new byte[102400];
					byte[] lengthBytes = new byte[4];
	                StringBuffer sb = new StringBuffer();
	              //首先读前4個確定數據長度
            	    dis.read(lengthBytes);
            	    int tLen = (0xFF & lengthBytes[0]) << 24 | (0xFF & lengthBytes[1]) << 16 |
                        (0xFF & lengthBytes[2]) << 8  | (0xFF & lengthBytes[3]);
            	    
            	    int readLenCount=0;
            	    int readLen=0;
            	    while((readLen=dis.read(readBuffer))!=-1)
            	    {
            	    	readLenCount+=readLen;
            	    	// Unlike getValidcode, each chunk is decoded on its own with the platform
            	    	// default charset.
            	    	sb.append(new String(readBuffer,0, readLen));
            	    	if(readLenCount==tLen)
            	    	{
            	    		break;
            	    	}
            	    }
            	    
					Gson mGson = new Gson();
					VaildcodeEntity mVaildcodeEntity = mGson.fromJson(
							sb.toString(), VaildcodeEntity.class);
					int code = mVaildcodeEntity.getCode();
					// Code 0 continues to login, code 5 reports a taken username, and code 2
					// reuses the already-registered path. Any other code stops the chain silently.
					if (code == 0) {
						// 在UI线程中更新数据
						mHandler.sendEmptyMessage(1);
					} else if (code == 5) {
						mHandler.sendEmptyMessage(8);
					} else if (code == 2) {
						// 用户已注册过
						mHandler.sendEmptyMessage(9);
					}
					System.out.println("注册数据>>>>>>>" + sb.toString());
				} catch (UnknownHostException e) {
					e.printStackTrace();
					// Host and I/O failures both show the retry toast through message 10.
					mHandler.sendEmptyMessage(10);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(10);
				} finally {
					CommonUtils.close(mSocket);
				}

			}
		}).start();
	}

	/**
	 * Logs in with the given credentials. On success it forwards the reply's result object to the
	 * handler as message 2, which begins terminal binding.
	 */
	private void requestLogin(final String loginPhone, final String loginPwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[3] = (byte) 0xDE;
				int lastByte = mByte[3] & 0xFF;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "login");
				map.put("username", loginPhone);
				map.put("userpwd", loginPwd);
				String json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST,
							HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							mSocket.getOutputStream());
					// 将json字符串转换为UTF8编码的字节数组
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					// 因为一次发送，所以准备数据包
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					// 首先准备前4个字节或者说最终要发送的数据的长度
					for (int i = 3; i >= 0; i--) {
						byte a = (byte) (len >> (i * 8));
						bLen[Math.abs(i - 3)] = a;
					}
					// 合并数据
					System.arraycopy(bLen, 0, Sbuf, 0, 4);
					System.arraycopy(bJson, 0, Sbuf, 4, len);
					// 发送到服务器
					dao.write(Sbuf);
					// 首先读取前4个字节或者说发送的数据的长度
					DataInputStream dis = new DataInputStream(
							mSocket.getInputStream());
					
					byte[] readBuffer = new byte[102400];
					byte[] lengthBytes = new byte[4];
	                StringBuffer sb = new StringBuffer();
	              //首先读前4個確定數據長度
            	    dis.read(lengthBytes);
            	    int tLen = (0xFF & lengthBytes[0]) << 24 | (0xFF & lengthBytes[1]) << 16 |
                        (0xFF & lengthBytes[2]) << 8  | (0xFF & lengthBytes[3]);
            	    
            	    int readLenCount=0;
            	    int readLen=0;
            	    while((readLen=dis.read(readBuffer))!=-1)
            	    {
            	    	readLenCount+=readLen;
            	    	sb.append(new String(readBuffer,0, readLen));
            	    	if(readLenCount==tLen)
            	    	{
            	    		break;
            	    	}
            	    }
            	    
					Gson mGson = new Gson();
					VaildcodeEntity mVaildcodeEntity = mGson.fromJson(
							sb.toString(), VaildcodeEntity.class);
					int code = mVaildcodeEntity.getCode();
					if (code == 0) {
						VaildcodeResult mResult = mVaildcodeEntity.getResult();
						// A success code without a result object posts nothing, so the chain stops
						// here.
						if (null != mResult) {
							Message message = mHandler.obtainMessage();
							message.obj = mResult;
							message.what = 2;
							mHandler.sendMessage(message);
						}
					}
					// Only the code is printed here, not the reply body.
					System.out.println("登陆数据>>>>>>>" + code);
				} catch (UnknownHostException e) {
					// Login failures are only printed; no toast is shown, unlike registration and
					// terminal binding.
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
	 * Asks the server to bind the student's IMEI to the logged-in user, sending the student's name
	 * as terminalname.
	 */
	private void addTerminal(final String stuIMEI, final String userkey,
			final String userid, final String nick, final String moblie) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] mByte = new byte[4];
				mByte[3] = (byte) 0xDE;
				int lastByte = mByte[3] & 0xFF;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmd", "addterminal");
				map.put("imei", stuIMEI);
				map.put("userkey", userkey);
				map.put("userid", userid);
				map.put("terminalname", nick);
				map.put("mobile", moblie);
				String json = MapUtil.map2Json(map);
				Socket mSocket = null;
				try {
					mSocket = new Socket(HttpConfig.HOST,
							HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							mSocket.getOutputStream());
					// 将json字符串转换为UTF8编码的字节数组
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					// 因为一次发送，所以准备数据包
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					// 首先准备前4个字节或者说最终要发送的数据的长度
					for (int i = 3; i >= 0; i--) {
						byte a = (byte) (len >> (i * 8));
						bLen[Math.abs(i - 3)] = a;
					}
					// 合并数据
					System.arraycopy(bLen, 0, Sbuf, 0, 4);
					System.arraycopy(bJson, 0, Sbuf, 4, len);
					// 发送到服务器
					dao.write(Sbuf);
					// 首先读取前4个字节或者说发送的数据的长度
					DataInputStream dis = new DataInputStream(
							mSocket.getInputStream());

					byte[] readBuffer = new byte[102400];
					byte[] lengthBytes = new byte[4];
	                StringBuffer sb = new StringBuffer();
	              //首先读前4個確定數據長度
            	    dis.read(lengthBytes);
            	    int tLen = (0xFF & lengthBytes[0]) << 24 | (0xFF & lengthBytes[1]) << 16 |
                        (0xFF & lengthBytes[2]) << 8  | (0xFF & lengthBytes[3]);
            	    
            	    int readLenCount=0;
            	    int readLen=0;
            	    while((readLen=dis.read(readBuffer))!=-1)
            	    {
            	    	readLenCount+=readLen;
            	    	sb.append(new String(readBuffer,0, readLen));
            	    	if(readLenCount==tLen)
            	    	{
            	    		break;
            	    	}
            	    }
					Gson mGson = new Gson();
					AddTerminalEntity mAddTerminalEntity = mGson.fromJson(
							sb.toString(), AddTerminalEntity.class);
					int code = mAddTerminalEntity.getCode();
					System.out.println("code》》》》》》》》》" + code);
					// Code 0 forwards the result as message 3. Code 5 becomes message 4 (already
					// added) and code 101 becomes message 5 (binding limit reached). Any other
					// code shows nothing.
					switch (code) {
					case 0:
						AddTerminalResult mTerminalResult = mAddTerminalEntity
								.getResult();
						Message message = mHandler.obtainMessage();
						message.obj = mTerminalResult;
						message.what = 3;
						mHandler.sendMessage(message);
						break;
					case 5:
						mHandler.sendEmptyMessage(4);
						break;
					case 101:
						mHandler.sendEmptyMessage(5);
						break;
					default:
						break;
					}
					System.out.println("添加终端数据>>>>>>>" + sb.toString());
				} catch (UnknownHostException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(10);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(10);
				} finally {
					CommonUtils.close(mSocket);
				}

			}
		}).start();
	}

	/**
	 * 数据提交成功后，向服务器发送消息
	 */
	protected void sendParmesService() {
		// Reports the binding through an HTTP GET with the four server-issued ids and the student
		// id, all read from mUserEntity.
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/apphomework/getInfoKeep.do");
		dhNet.addParam("adUserkey",
				mUserEntity.adUserkey);
		dhNet.addParam("adUserid", mUserEntity.adUserid);
		dhNet.addParam("adTerminalid",
				mUserEntity.adTerminalid);
		dhNet.addParam("adUserterminalid",
				mUserEntity.adUserterminalid);
		dhNet.addParam("stuId",
				mUserEntity.studentid);
		// doInUI runs on the UI thread, yet it still posts codes 6 and 7 so adType and the toast
		// are updated in one place.
		NetTask task = new NetTask(mContext) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				System.out.println("response.result====" + response.result);
				if (!TextUtils.isEmpty(response.result)) {
					Gson gson = new Gson();
					SendSystemParmes mParmes = gson.fromJson(response.result,
							SendSystemParmes.class);
					// Only msgCode "1" counts as success; any other value sets adType back to "0".
					if (mParmes.getMsgCode().equals("1")) {
						mHandler.sendEmptyMessage(6);
					} else {
						mHandler.sendEmptyMessage(7);
					}
				}
			}
		};
		// With POLICY_ON_NET_ERROR the library may answer from its cache when the network call
		// fails.
		dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		dhNet.doGet(task);
	}

	/**
	 * The back key logs the account out: it disconnects the server link, clears the stored account
	 * and marks login as failed. It then releases contact data and broadcasts user_state OFFLINE
	 * before closing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mAppApplication.todisconnectJkServer(mContext);
			mAccountPerference.clearAll();
			mAccountPerference.isLoginSuccess = false;
			mAccountPerference.commit();
			mAppApplication.toReleaseContacterDate();
			Intent intent = new Intent("android.intent.action.eputaijyp.UserState");
			intent.putExtra("user_state",
					"OFFLINE");
			mContext.sendBroadcast(intent);
			finish();
			// Returning true consumes the key, so the default back handling in super never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On teardown, the account is logged out unless the stored preferences say the binding
	 * finished.
	 */
	@Override
	protected void onDestroy() {
		// Reloads before reading so isBinding reflects whatever was committed to the preferences
		// while this screen was open.
		mAccountPerference.load();
		String isBinding = mAccountPerference.isBinding;
		// An empty value or anything other than "1" counts as not bound and runs the same logout
		// steps as the back key.
		if (TextUtils.isEmpty(isBinding) || (!isBinding.equals("1"))) {
			mAppApplication.todisconnectJkServer(mContext);
			mAccountPerference.clearAll();
			mAccountPerference.isLoginSuccess = false;
			mAccountPerference.commit();
			mAppApplication.toReleaseContacterDate();
			Intent intent = new Intent("android.intent.action.eputaijyp.UserState");
			intent.putExtra("user_state",
					"OFFLINE");
			mContext.sendBroadcast(intent);
		}
		super.onDestroy();
	}

	/**
	 * Starts the analytics page named after this activity. onPause ends it under the same name, so
	 * the two strings must stay equal.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BandingStuCardActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BandingStuCardActivity");
		MobclickAgent.onPause(this);
	}
}
