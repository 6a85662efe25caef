/*
 * Runs the login flow and the contact fetch through the dhroid network layer, keeping state on the
 * MyApplication singleton and in preferences. toChackLogin posts the credentials and parses the
 * reply off the UI thread. A bad login or network error dismisses the wait dialog and broadcasts
 * "ERROR". A good one saves the credentials and copies user ids into the application globals. Then
 * a card-bound user goes through handleChackUserStateJkService, while any other user triggers a
 * "NO_BANG" broadcast. handleJkLogin is expected to run afterwards to close the dialog and record
 * the result, and initContacterData depends on mUserId having been set by an earlier login.
 */
package com.gardenor.ptacjyp.netmanager;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.arrownock.exception.ArrownockException;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.entity.GroupEntity;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.entity.jsonentity.JSContactsEntity;
import com.gardenor.ptacjyp.entity.jsonentity.JSLoginEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

public class LoginNetManager {

	private final String TAG = "LoginNetManager";
	private SharedPreferences preferences;// 登录历史账号配置文件
	private SharedPreferences.Editor editor;

	/**
	 * This dialog is created only when showDialog is true, so every dismiss is guarded by a null
	 * check. On the bound-user path it stays open until handleJkLogin runs.
	 */
	public Dialog mServerChackDialog;// 等待dialog
	/**
	 * The flag is read only at the start of toChackLogin, so set it before that call.
	 */
	private boolean showDialog = true;// 是否显示提示框

	private MyApplication mApplication;

	public LoginNetManager() {
		mApplication = MyApplication.getInstance();
		// Mode 0 is Context.MODE_PRIVATE, so this file is readable by this app alone.
		preferences = mApplication.getSharedPreferences("login_history_account", 0);
	}

	/**
	 * 是否显示提示框
	 * @param showDialog
	 */
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	/**
	 * 验证登录
	 */
	public void toChackLogin(final String mLoginAccount, final String mLoginPwd, final Context mContext) {
		IDialog dialoger = IocContainer.getShare().get(IDialog.class);
		if (showDialog) {
			mServerChackDialog = dialoger.showProgressDialog(mContext, "连接服务器中,请稍候~");
		}
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appuser/login.do");
		dhNet.addParam("loginId", mLoginAccount);
		dhNet.addParam("pass", mLoginPwd);
		dhNet.addParam("type", 1);

		NetTask task = new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// Only transfer code 0, the failed-login signal sent from doInBackground, is
				// handled. Any other value is ignored.
				switch (transfer) {
				case 0:
					if (mServerChackDialog != null) {
						mServerChackDialog.dismiss();
					}
					Toast.makeText(mContext, "用户名或密码错误", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent("android.intent.action.eputaijyp.UserState");
					intent.putExtra("user_state", "ERROR");
					mApplication.sendOrderedBroadcast(intent, null);// 发送通知
					break;

				default:
					break;
				}
			}

			@Override
			public void doInBackground(Response response) {
				super.doInBackground(response);
				Gson gson = new Gson();
				// A missing JSON body yields a null entity, which takes the failure branch below.
				JSLoginEntity mJSLoginEntity = response.jSON() == null ? null : gson.fromJson(response.jSON().toString(), JSLoginEntity.class);
				// A msgCode of "0" marks a rejected login. Any other code counts as success.
				if (mJSLoginEntity == null || mJSLoginEntity.getMsgCode().equals("0")) {// 登录失败
					transfer(response, 0);
				} else {// 登录成功
					// The login history is written as soon as the code is non-"0", before the
					// customer object is checked.
					editor = preferences.edit();
					editor.putString("account", mLoginAccount);
					editor.putString("password", mLoginPwd);
					editor.commit();
					if (mJSLoginEntity != null) {
						UserEntity mUserEntity = mJSLoginEntity.getCustomer();
						if (mUserEntity != null) {
							// 缓存用户账号和密码
							mUserEntity.setmLoginAccount(mLoginAccount);
							mUserEntity.setmLoginPwd(mLoginPwd);
							// 全局配置保存
							mApplication.mAccount = mLoginAccount;
							mApplication.mAnClientId = mUserEntity.getAnclientid();
							mApplication.mUserId = mUserEntity.getId();
							mApplication.mParentId = mUserEntity.getParentId();
							mApplication.mStudentId = mUserEntity.getStudentid();

							// For example, an adType of "1" takes the bound path, while null, ""
							// or "0" all broadcast NO_BANG with the UserEntity attached.
							if (!TextUtils.isEmpty(mUserEntity.getAdType()) && mUserEntity.getAdType().equals("1")) {// 1 卡用户绑定过学生卡	
								Log.i(TAG, "该账户已经绑定过学生卡.....");
								handleChackUserStateJkService(mUserEntity);
							} else {
								Log.e(TAG, "该账户未绑定过学生卡.....");
								Intent intent = new Intent("android.intent.action.eputaijyp.UserBangedState");
								intent.putExtra("user_banged_state", "NO_BANG");
								intent.putExtra("user_info_entity", mUserEntity);
								mContext.sendOrderedBroadcast(intent, null);
							}
						}
					}

				}
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
				if (mServerChackDialog != null) {
					mServerChackDialog.dismiss();
				}
				Intent intent = new Intent("android.intent.action.eputaijyp.UserState");
				intent.putExtra("user_state", "ERROR");
				mApplication.sendOrderedBroadcast(intent, null);// 发送通知
			}
		};

		// Caching is disabled, so every login reaches the server.
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(task);

	}

	/**
	 * 处理判断用户状态服务--家
	 */
	public void handleChackUserStateJkService(UserEntity mUserEntity) {
		// The profile and push setup are saved first, so they are already stored even if the
		// connect call below throws.
		toSaveUserInfoOnPreferences(mUserEntity);
		// A parent with a card: the card's news are polled from now on.
		mApplication.startService(new Intent(mApplication, com.gardenor.location.service.InformationService.class));
		// Only ArrownockException produces the ERROR broadcast. Any other exception is just
		// printed, and no broadcast is sent.
		try {
			Log.i(TAG, "尝试连接箭扣服务器Anclientid>>>>" + mUserEntity.getAnclientid());
			mApplication.toConnectJkServer(mUserEntity.getAnclientid());
		} catch (ArrownockException e) {
			e.printStackTrace();
			Log.e(TAG, "尝试连接箭扣服务器失败.......发出登录箭扣异常广播");
			Intent intent = new Intent("android.intent.action.eputaijyp.UserState");
			intent.putExtra("user_state", "ERROR");
			mApplication.sendOrderedBroadcast(intent, null);// 发送通知
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接箭扣成功处理--家
	 */
	public void handleJkLogin(boolean isSuccess) {
		// Only isLoginSuccess changes here: the record is loaded for mApplication.mAccount, that
		// one flag is overwritten, and the record is committed.
		if (mServerChackDialog != null) {
			mServerChackDialog.dismiss();
		}
		AccountPerference mAccountPerference = new AccountPerference();
		mAccountPerference.account = mApplication.mAccount;
		mAccountPerference.load();
		mAccountPerference.isLoginSuccess = isSuccess;
		mAccountPerference.commit();
		Log.i(TAG, ">>>---登录箭扣成功---<<<");
	}

	/**
	 * 保存登录成功后的状态和联系人数据
	 */
	public void initContacterData(final Context mContext) {
		// The contact request uses mApplication.mUserId, which a successful login sets in this
		// process.
		final AccountPerference mAccountPerference = new AccountPerference();
		mAccountPerference.account = mApplication.mAccount;
		mAccountPerference.load();

		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appuser/getContacts.do");
		dhNet.addParam("customerId", mApplication.mUserId);
		NetTask task = new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {

			}

			@Override
			public void doInBackground(Response response) {
				Gson gson = new Gson();
				JSContactsEntity mJSContactsEntity = gson.fromJson(response.jSON().toString(), JSContactsEntity.class);
				if (mJSContactsEntity != null) {
					List<GroupEntity> teamList = mJSContactsEntity.getTeamList();
					if (teamList != null) {
						mApplication.toInitUserContacterDate(teamList);
					}
					// isFirstLogin is cleared whenever the reply parses, even if teamList is null.
					mAccountPerference.isFirstLogin = false;
					mAccountPerference.commit();
				}
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
				Log.e(TAG, "服务器挂了......");
			}

		};
		dhNet.setProgressMsg("正在获取联系人信息");
		// Whichever branch runs, POLICY_ON_NET_ERROR is chosen, so a cached reply is served only
		// when the network request fails.
		if (mAccountPerference.isFirstLogin) {
			dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		} else {
			if (!TextUtils.isEmpty(mAccountPerference.isToUpdate) && "1".equals(mAccountPerference.isToUpdate)) {
				dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
			} else {
				dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
			}
		}
		dhNet.doPost(task);

	}

	/**
	 * 保存用户登录保留的信息
	 * @param mUserEntity
	 */
	private void toSaveUserInfoOnPreferences(UserEntity mUserEntity) {
		// account is assigned before load(), the same order every method here uses before reading
		// the stored record.
		final AccountPerference mAccountPerference = new AccountPerference();
		mAccountPerference.account = mApplication.mAccount;
		mAccountPerference.load();

		// In the login flow this equals mApplication.mAccount, since both come from the same
		// mLoginAccount.
		mAccountPerference.account = mUserEntity.getmLoginAccount();
		mAccountPerference.password = mUserEntity.getmLoginPwd();
		mAccountPerference.id = mUserEntity.getId();
		mAccountPerference.managerAnClientId = mUserEntity.getManagerAnClientId();
		mAccountPerference.username = mUserEntity.getName();
		mAccountPerference.userNick = mUserEntity.getNick();
		mAccountPerference.studentId = mUserEntity.getStudentid();
		mAccountPerference.parentid = mUserEntity.getParentId();
		mAccountPerference.anclientid = mUserEntity.getAnclientid();
		mAccountPerference.anwallid = mUserEntity.getAnwallid();
		mAccountPerference.anuserid = mUserEntity.getAnuserid();
		mAccountPerference.channelid = mUserEntity.getAnchannelid();
		mAccountPerference.image = mUserEntity.getImage();
		mAccountPerference.simage = mUserEntity.getSimage();
		mAccountPerference.sex = mUserEntity.getSex();
		mAccountPerference.phone = mUserEntity.getPhone();
		mAccountPerference.moblie = mUserEntity.getMobile();
		mAccountPerference.classGradeId = mUserEntity.getClassGradeId();
		mAccountPerference.classGradeName = mUserEntity.getClassGradeName();
		// loginDate is stored as epoch milliseconds.
		mAccountPerference.loginDate = (new Date()).getTime();// 当前时间
		mAccountPerference.isToUpdate = mUserEntity.getIsToUpdate();
		mAccountPerference.isBinding = mUserEntity.getAdType();
		mAccountPerference.terminalid = mUserEntity.getAdTerminalid();

		mAccountPerference.stuIMEI = mUserEntity.getiMEInumber();// 学生卡号，即串号

		mAccountPerference.userid = mUserEntity.getAdUserid();
		mAccountPerference.userkey = mUserEntity.getAdUserkey();
		mAccountPerference.userterminalid = mUserEntity.getAdUserterminalid();

		mAccountPerference.city = mUserEntity.getCity();
		mAccountPerference.province = mUserEntity.getProvince();
		mAccountPerference.county = mUserEntity.getCounty();

		mAccountPerference.schoolName = mUserEntity.getSchoolName();

		mAccountPerference.stuPhone = mUserEntity.getStuNumber();
		mAccountPerference.stuGrade = mUserEntity.getStuGrade();
		mAccountPerference.stuClass = mUserEntity.getStuClass();
		mAccountPerference.stuName = mUserEntity.getStudentName();

		mAccountPerference.commit();

		// Push registration runs only after the commit, using the channel id just stored.
		mApplication.initPush(mUserEntity.getAnchannelid());// 注册消息
	}

}
