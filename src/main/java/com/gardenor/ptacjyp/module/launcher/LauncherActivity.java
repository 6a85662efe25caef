/*
 * Splash screen that waits half a second and then picks the next screen: the guide on first start,
 * MainActivity when no usable account is saved, or a background login check when an account and a
 * network exist. Login results arrive as broadcasts through two receivers registered in onStart
 * and removed in onStop. The user-state receiver forwards to MainActivity and finishes. onPause
 * drops any pending delayed launch, so the choice runs only while this screen stays resumed.
 */
package com.gardenor.ptacjyp.module.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.config.AppConfig;
import com.gardenor.ptacjyp.config.AppConstant;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.module.banding.BandingStuCardActivity;
import com.gardenor.ptacjyp.netmanager.LoginNetManager;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.DialogCallBack;
import net.duohuo.dhroid.dialog.DialogImpl;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.util.NetworkUtils;

public class LauncherActivity extends BaseActivity {
	/** LauncherActivity界面的Activity实体*/
	private LauncherActivity mActivity;
	/** Context实体*/
	private Context mContext;
	/**延迟进入的时间*/
	private final int SPLASH_DISPLAY_LENGHT = 500;
	@Inject
	private AccountPerference mAccountPerference;
	/**Application实体对象*/
	private MyApplication mAppApplication;
	@Inject
	public DhDB mDhDB;
	/**SharedPreferences  引用*/
	private SharedPreferences preferences;
	/**Editor 引用*/
	private SharedPreferences.Editor editor;
	/**Inent引用*/
	private Intent mIntent;
	
	/**网络连接工具类引用*/
	private LoginNetManager mLoginNetManager;
	/**延迟启动任务所用的Handler*/
	private final Handler mLaunchHandler = new Handler();
	
	/**用户状态广播器接收器*/
	private UserStateBroadcastReceiver mUserStateReciver;
	/**用户的学生卡绑定的状态广播接收器*/
	private UserBangedStateBroadcastReceiver mUserBangedStateReciver;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launcher);
		mActivity = LauncherActivity.this;
		mContext = mActivity;
		mAppApplication = MyApplication.getInstanceToInitIm(mContext);//此时必须初始化Im
		// Loads the saved account fields that the delayed launch later reads through getAccount(),
		// account and password.
		mAccountPerference.load();
		mLoginNetManager = new LoginNetManager();
		// InfoDbHelper and other code reach the database through the application's mDhDB, so the
		// injected instance is handed over here.
		mAppApplication.mDhDB = mDhDB;
		// Kept so the ONLINE branch of the user-state receiver can pass on this launch's JumpFlag
		// extra.
		mIntent = getIntent();
	}

	
	/**初始化需要的广播接收器*/
	private void initReciver() {
		//初始化用户状态信息广播接收器
		mUserStateReciver = new UserStateBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.eputaijyp.UserState");  
		//设置优先级
		intentFilter.setPriority(0);
		//注册广播  
		registerAppReceiver(mUserStateReciver, intentFilter);  
		
		//初始化 用户学生卡绑定状态的广播接收器
		mUserBangedStateReciver = new UserBangedStateBroadcastReceiver();
		 //注册广播接收器
		IntentFilter filter = new IntentFilter("android.intent.action.eputaijyp.UserBangedState");
		filter.setPriority(0);
		registerAppReceiver(mUserBangedStateReciver, filter);
		
	}

	/**注册只接收本应用广播的接收器*/
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The flags overload and RECEIVER_NOT_EXPORTED exist only from API 33. Older versions accept
		// only senders that hold the app's signature permission.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// A null scheduler means onReceive runs on the main thread.
			registerReceiver(receiver, filter, AppConstant.PERMISSION_USER_STATE, null);
		}
	}

	/**
	 * Posts the launch decision to run on the main thread after SPLASH_DISPLAY_LENGHT, 500 ms. If
	 * firststart is missing or true, it clears the flag and opens GuideActivity. Otherwise a
	 * usable saved account leads to a login check, and anything else opens MainActivity.
	 */
	private void toRunLancherThread(){
		
		preferences = getSharedPreferences("app_launcher", Context.MODE_PRIVATE);
		mLaunchHandler.postDelayed(new Runnable() {  
			@Override 
			public void run() {  
				
				if(preferences.getBoolean("firststart", true)){
					editor = preferences.edit();   
					editor.putBoolean("firststart", false);  
					// commit writes synchronously, so the cleared flag is stored before the guide
					// opens and the next launch skips the guide.
					editor.commit();  
					Intent intent = new Intent();  
					intent.setClass(LauncherActivity.this, GuideActivity.class);   
					startActivity(intent);  
					finish(); 
				}else{
					// The account counts only when it is non-null, not the literal
					// "_per_def_account" and not empty.
					if(mAccountPerference.getAccount() != null &&
							!mAccountPerference.getAccount().equals(
									"_per_def_account")&&
									!mAccountPerference.getAccount().equals("") ){
						//执行登录
						if(NetworkUtils.isNetworkAvailable()){
							// This screen does not finish here. It stays open until a user-state
							// broadcast reaches UserStateBroadcastReceiver, which opens
							// MainActivity.
							mLoginNetManager.setShowDialog(false);
							mLoginNetManager.toChackLogin(mAccountPerference.account, 
									mAccountPerference.password, mContext);
						}else{
							// Without a network the splash stays open. After the user returns from
							// Settings, onResume posts the launch again and the check is retried.
							Toast.makeText(mContext,
									AppConfig.CONNECT_EXCEPTION, Toast.LENGTH_SHORT).show();
							DialogImpl dialoger = IocContainer.getShare().get(
									DialogImpl.class);
							dialoger.showDialog(mContext, "网络异常",
									"您的网络不好,请设置您的网络!", new DialogCallBack() {
										
										@Override
										public void onClick(int what) {
											// Only the positive button acts; any other button
											// leaves the splash open.
											switch(what){
											case DialogInterface.BUTTON_POSITIVE:
												Intent intent = new Intent(Settings.ACTION_SETTINGS);
												startActivity(intent);
												break;
											}
										}
									});
						
						}
					}else{//跳转到MainActivity
						Intent intent = new Intent();  
						intent.setClass(LauncherActivity.this, MainActivity.class);   
						startActivity(intent);  
						finish(); 
					}
					
				}
			}  
		}, SPLASH_DISPLAY_LENGHT);
		
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on every start and unregistered in onStop, so the registrations stay paired
		// as the screen is shown and hidden.
		initReciver();
	}

	@Override
	public void onResume() {
		// Each resume posts a new delayed launch. The receivers are registered in onStart and
		// onStop unregisters them.
		toRunLancherThread();
		MobclickAgent.onPageStart("SplashScreen"); //统计页面
		//如果不调用此方法，不能保存或发送缓存在本地的页面流程数据
		MobclickAgent.onResume(this);
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		mActivity = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		//注销广播接收器
		try{
			// unregisterReceiver throws for a receiver that is not registered. The catch lets
			// onStop still reach super.onStop.
			unregisterReceiver(mUserStateReciver);
			unregisterReceiver(mUserBangedStateReciver);
		}catch(Exception e) {
			e.printStackTrace();
		}
		Log.e(TAG, "注销消息接收广播");
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A null token removes every pending callback, so a launch posted in onResume never fires
		// after a pause; the next resume posts a fresh one.
		mLaunchHandler.removeCallbacksAndMessages(null);
		MobclickAgent.onPageEnd("SplashScreen");//统计结束
		//保存或发送缓存在本地的页面流程数据
		MobclickAgent.onPause(this);
	}


	/**用户的  学生卡 绑定状态广播接收器
	 * */
	private class UserBangedStateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//消息广播到达后，不允许其他广播接收器再接收该广播
			abortBroadcast();
			// The state extra must be present, because a Java switch on a null String throws
			// NullPointerException.
			String user_banged_state = intent.getStringExtra("user_banged_state");
			UserEntity mUserEntity = (UserEntity)intent.getSerializableExtra("user_info_entity");
			Log.e(TAG, "接收到用户的绑定学生卡的状态信息>>>"+user_banged_state);
			switch(user_banged_state){
			case "NO_BANG"://用户暂未绑定
				//跳转到绑定界面连接设备
				Intent mIntent = new Intent(mContext,BandingStuCardActivity.class);
				// This local mIntent hides the activity's launch-intent field. The user entity
				// from the broadcast is passed to the binding screen, and the splash is not
				// finished.
				mIntent.putExtra("user_info_entity", mUserEntity);
				startActivity(mIntent);
				
				break;
			// BANDED, ERROR, SUCCESS and any unmatched value do nothing and leave the splash as it
			// is.
			case "BANDED"://用户已经绑定上了

				
				break;
			case "ERROR"://用户的绑定操作失败

				break;
			case "SUCCESS"://用户的绑定操作成功

				break;
			}
		}

	}
	
	
	/**用户的状态广播接收器*/
	private class UserStateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//消息广播到达后，不允许其他广播接收器再接收该广播
			abortBroadcast();
			String user_state = intent.getStringExtra("user_state");
			Log.e(TAG, "接收到用户的状态信息>>>"+user_state);
			// Each case only prepares the received intent. After the switch, that same intent,
			// carrying every extra from the broadcast, is retargeted to MainActivity. A missing
			// user_state makes this switch throw.
			switch(user_state){
			case "ONLINE"://用户已经在线
				mLoginNetManager.handleJkLogin(true);
				mLoginNetManager.initContacterData(mContext);//初始化所有的联系人数据
				
				// Defaults to 0 when the launch intent had no JumpFlag; a launch carrying JumpFlag
				// 3 forwards 3.
				int jumpTarget = mIntent.getIntExtra("JumpFlag",0);// 沿用启动时的跳转标记
				intent.putExtra("JumpFlag",jumpTarget );
				break;
			case "OFFLINE"://用户离线
				mLoginNetManager.handleJkLogin(false);
				intent.putExtra("JumpFlag",0);
				break;
			// SUCCESS and unmatched states keep whatever JumpFlag the broadcast carried.
			case "SUCCESS"://登录成功状态
					
				break;
			case "KICKLINE":	//踢人状态
				intent.putExtra("JumpFlag",0);
				break;
			case "ERROR"://用户的登录状态信息出错
				intent.putExtra("JumpFlag",0);
					// Disconnects, clears the saved account, marks it not logged in and commits,
					// then releases contact data, and still continues to MainActivity.
					mAppApplication.todisconnectJkServer(mContext);
					mAccountPerference.clearAll();
					mAccountPerference.isLoginSuccess = false;
					mAccountPerference.commit();
					mAppApplication.toReleaseContacterDate();
				break;
			}
			//默认跳入MainActivity
			intent.setClass(LauncherActivity.this, MainActivity.class);   
			// Runs for every state, ERROR included. finish removes the splash so Back does not
			// return to it.
			startActivity(intent);  
			finish();
		}

	}


}
