/*
 * Logs a user in with an 11-digit phone number and a 6 to 20 character password of letters or
 * digits, prefilled from the "login_history_account" preferences. Once the fields pass the local
 * checks, LoginNetManager.toChackLogin is called. While resumed, the screen reacts to two ordered
 * broadcasts. On the user-state broadcast, ONLINE requests student card data and finishes with
 * RESULT_OK. On the card-binding broadcast, NO_BANG opens BandingStuCardActivity. The receivers
 * reach the manager through the static mLoginNetManager, and a keyboard listener hides the logo
 * while state 1 is reported.
 */
package com.gardenor.ptacjyp.module.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaAppUtil;
import com.gardenor.ptacjyp.config.AppConstant;
import com.gardenor.ptacjyp.common.view.ClearEditText;
import com.gardenor.ptacjyp.common.view.KeyboradLinearLayoutView;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.module.banding.BandingStuCardActivity;
import com.gardenor.ptacjyp.netmanager.LoginNetManager;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.StrUtil;

/**
 * 登录界面
 *
 */
public class LoginActivityNew extends BaseActivity implements KeyboradLinearLayoutView.KeyBordStateListener {
	
	/**
	 * Set in onCreate. onDestroy clears it only if it still refers to the instance being
	 * destroyed, so a newer screen's reference is kept.
	 */
	public static LoginActivityNew mActivity;

	/**
	 * Replaced in each onCreate; the receivers use it to report login state and to dismiss its
	 * mServerChackDialog.
	 */
	public static LoginNetManager mLoginNetManager;
	/**
	 * 上下文
	 */
	private Context mContext;
	
	private MyApplication mApplication;

	/**
	 * logo
	 */
	@InjectView(id = R.id.iv_login_logo)
	private ImageView mLoginLogo;
	
	/**
	 * 用户帐号,密码编辑框
	 */
	@InjectView(id = R.id.et_login_account)
	private ClearEditText mUserAccount;
	
	@InjectView(id = R.id.et_login_pwd)
	private ClearEditText mUserPwd;
	
	/**
	 * 登陆按钮
	 */
	@InjectView(click = "toChack", id = R.id.btn_login_submit)
	private Button mSubmit;
	
	/**
	 * 获取用户名，密码
	 */
	private String mLoginAccount, mLoginPwd;
	
	/**
	 * 忘记密码
	 */
	@InjectView(click = "toFindPwd", id = R.id.tv_forget_password)
	private TextView mFindPwd;
	
	/**
	 * 账号密码的信息持久化
	 */
	private SharedPreferences preferences;
	
	/**
	 * Loaded in onCreate and reloaded on ONLINE, so the latest saved userkey and terminalid are
	 * read.
	 */
	@Inject
	private AccountPerference mAccountPerference;
	
	@InjectView(id = R.id.tv_app_version)
	private TextView mAppVersion;
	
	@InjectView(id = R.id.kllv_login)
	private KeyboradLinearLayoutView mKeyboradLinearLayoutView;
	
	/**
	 * 用户登录状态监听
	 */
	private UserStateBroadcastReceiver mUserStateReciver;

	private UserBangedStateBroadcastReceiver mUserBangedStateReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_login_new);
		 mActivity = this;
		 mContext = mActivity;
		 
		 mApplication = MyApplication.getInstanceToInitIm(mContext);
		 
		 mApplication.toDisConnectJkPullServer(mContext);
		
		 mAccountPerference.load();
		 
		 initEvent();
			
		 /**
			 * 账号密码的信息持久化
		*/
		 preferences = getSharedPreferences("login_history_account",Context.MODE_PRIVATE);
		
		 //初始化登录网络管理器
		 mLoginNetManager = new LoginNetManager();
		
		 // initView reads the saved account and password, so it has to run after preferences is
		 // assigned.
		 initView();
		}
	
	@Override
	public void onResume() {
		super.onResume();
		// Receivers are created and registered here and unregistered in onPause, so broadcasts are
		// handled only while this screen is in the foreground.
		initReciver();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * 初始化 接收广播
	 */
	private void initReciver() {
		
		// 用户登录的状态
		mUserStateReciver = new UserStateBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.eputaijyp.UserState");
		// Priority orders this receiver among others for the same ordered broadcast. Because
		// onReceive aborts it, lower-priority receivers never see it.
		intentFilter.setPriority(2);
		// Only senders holding AppConstant.PERMISSION_USER_STATE can reach this receiver.
		registerReceiver(mUserStateReciver, intentFilter, AppConstant.PERMISSION_USER_STATE, null);

		// 用户绑定学生卡的状态
		mUserBangedStateReciver = new UserBangedStateBroadcastReceiver();
		IntentFilter userBangedStateIntentFilter = new IntentFilter(
				"android.intent.action.eputaijyp.UserBangedState");
		userBangedStateIntentFilter
				.setPriority(2);
		registerReceiver(mUserBangedStateReciver, userBangedStateIntentFilter, AppConstant.PERMISSION_USER_STATE, null);
	}
	
	/**
	 * If the package lookup throws, the version label is left unset. The stored password is
	 * restored only when a non-empty account was saved, so an empty account with a saved password
	 * leaves both boxes blank.
	 */
	private void initView() {
		
			// 版本号
			try {
				//获取packagemanager的实例
				PackageManager packageManager = getPackageManager();
				//getPackageName()是当前应用的包名
				PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
				String version = packInfo.versionName;
				mAppVersion.setText("("+getResources().getString(R.string.act_login_app_version)+version+")");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		
		mUserAccount.setText(preferences.getString("account", "").trim());
		if(!preferences.getString("account", "").equals("")){
		mUserPwd.setText(preferences.getString("password", "").trim());
		}
	}
	
	private void initEvent(){
		mKeyboradLinearLayoutView.setKeyBordStateListener(this);
	}
	

	/**
	 * 登陆按钮的点击事件
	 */
	public void toChack(View v) {
		// Checks run in order and stop at the first failure, which shows a toast and moves focus
		// to the bad field. The account must be non-empty, exactly 11 characters and a valid
		// mobile number. The password must be non-empty, letters or digits only and 6 to 20 long.
		// Example: a 10-digit account fails the length check before isMobileNo is tried.
		EaAppUtil.closeSoftInput(mContext);
		
		mLoginAccount = mUserAccount.getText().toString().trim();
		mLoginPwd = mUserPwd.getText().toString().trim();
		
		 if (StrUtil.isEmpty(mLoginAccount)) {
			Toast.makeText(mContext, "账号不能为空,请输入账号!", Toast.LENGTH_SHORT).show();
			//获取焦点
			mUserAccount.setFocusable(true);
			mUserAccount.requestFocus();
		} else if (!(StrUtil.strLength(mLoginAccount) >= 11
				&& StrUtil.strLength(mLoginAccount) <= 11)) {
			Toast.makeText(mContext, "账号必须为11位有效手机号", Toast.LENGTH_SHORT).show();
			//获取焦点
			mUserAccount.setFocusable(true);
			mUserAccount.requestFocus();
		} else if (!StrUtil.isMobileNo(mLoginAccount)) {
			Toast.makeText(mContext, "账号必须为有效手机号", Toast.LENGTH_SHORT).show();
			//获取焦点
			mUserAccount.setFocusable(true);
			mUserAccount.requestFocus();
		}else if (StrUtil.isEmpty(mLoginPwd)) {
			Toast.makeText(mContext, "密码不能为空,请输入正确密码", Toast.LENGTH_SHORT).show();
			//获取焦点
			mUserPwd.setFocusable(true);
			mUserPwd.requestFocus();
		} else if (!StrUtil.isNumberLetter(mLoginPwd)) {
			Toast.makeText(mContext, "密码只能是字母或数字的组合", Toast.LENGTH_SHORT).show();
			//获取焦点
			mUserPwd.setFocusable(true);
			mUserPwd.requestFocus();
		}else if (!(StrUtil.strLength(mLoginPwd) >= 6
				&& StrUtil.strLength(mLoginPwd) <= 20)) {
			Toast.makeText(mContext, "密码长度必须为6~20", Toast.LENGTH_SHORT)
					.show();
			//获取焦点
			mUserPwd.setFocusable(true);
			mUserPwd.requestFocus();
		}else {
			mLoginNetManager.toChackLogin(mLoginAccount, mLoginPwd,mContext);
		}
	}
	
	/**
	 * 跳转至找回密码的界面FindPasswordActivity
	 */
	public void toFindPwd(View v) {
		Intent toFindActInt = new Intent(mActivity,FindPasswordActivity.class);
		startActivity(toFindActInt);
	}

	@Override
	public void stateChange(int state) {
		// State 0 shows the logo and 1 hides it; any other value leaves it unchanged.
		switch (state) {
        case 0:
  			if(mLoginLogo!=null){
  				mLoginLogo.setVisibility(View.VISIBLE);
  			}
            break;
        case 1:
  			if(mLoginLogo!=null){
  				mLoginLogo.setVisibility(View.GONE);
  			}
            break;
        default:
            break;
    }	
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mActivity == this) {
			mActivity = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
		// the catch lets onPause still reach the analytics calls.
		try {
			
			unregisterReceiver(mUserStateReciver);
			unregisterReceiver(mUserBangedStateReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		
	}
	/**
	 * 接收用户绑定学生卡的广播信息
	 */
	private class UserBangedStateBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A switch on a null String throws NullPointerException, so senders must supply
			// user_banged_state.
			String user_banged_state = intent.getStringExtra("user_banged_state");
			UserEntity userEntity = (UserEntity) intent.getSerializableExtra("user_info_entity");
			Log.e(TAG, "接收到用户的绑定学生卡的状态信息>>>" + user_banged_state);
			// Only NO_BANG acts: it closes the manager's check dialog if one exists and opens the
			// card-binding screen with the received UserEntity. The other listed states do nothing
			// here.
			switch (user_banged_state) {
			case "NO_BANG":
				if (mLoginNetManager.mServerChackDialog != null) {
					mLoginNetManager.mServerChackDialog.dismiss();
				}
				//跳转至绑定学生卡界面
				Intent mIntent = new Intent(mContext, BandingStuCardActivity.class);
				//传递用户数据
				mIntent.putExtra("user_info_entity", userEntity);
				startActivity(mIntent);
				break;
			case "BANDED":
				break;
			case "ERROR":
				break;
			case "SUCCESS":
				break;
			default:
				break;
			}
			// Aborting after handling keeps the ordered broadcast from reaching lower-priority
			// receivers.
			abortBroadcast();
		}
		
	}
	
	/**
	 * 用户登录成功后,接收用户上线成功的广播
	 */
	private class UserStateBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is aborted before the state is read, so lower-priority receivers never
			// see it.
			abortBroadcast();
			
			String user_state = intent.getStringExtra("user_state");
			Log.e(TAG, "接收到用户的状态信息>>>" + user_state);
			// OFFLINE and KICKLINE both call handleJkLogin(false), ERROR only dismisses the check
			// dialog, and SUCCESS does nothing.
			switch (user_state) {
			case "OFFLINE":
				mLoginNetManager.handleJkLogin(false);
				break;
			case "ONLINE":
				// The account preferences are reloaded before the student card request so it uses
				// the current userkey and terminalid. The screen then closes with RESULT_OK for
				// whichever activity started it for a result.
				mLoginNetManager.handleJkLogin(true);
				// 请求学生卡信息
				 mAccountPerference.load();
				 MyApplication.getInstance().requestStudentCardData(null, mAccountPerference.userkey, mAccountPerference.terminalid);
				 mActivity.setResult(RESULT_OK);
				 mActivity.finish();
				break;
			case "SUCCESS":
				
				break;
			case "KICKLINE":
				
				mLoginNetManager.handleJkLogin(false);
				
				break;
			case "ERROR":
				
				if (mLoginNetManager.mServerChackDialog != null) {
					mLoginNetManager.mServerChackDialog.dismiss();
				}
				break;
			default:
				break;
			}
			
		}
	}
}
