/*
 * Settings screen where each row's click handler, named in its @InjectView annotation, either
 * opens another screen or acts at once. The actions cover changing the password, applying for an
 * account, sending feedback, the about page, an update check, clearing caches or chat history, and
 * logging out. The Wi-Fi-only download switch reads and writes an AccountPerference tied to the
 * application's current account. onResume replaces that preference object with a freshly loaded
 * one each time the screen returns. onResume and onPause report the page to the analytics agent as
 * a matched start and end pair.
 */
package com.gardenor.ptacjyp.module.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.DataCleanManager;
import com.gardenor.ptacjyp.module.setting.about.AboutActivity;
import com.gardenor.ptacjyp.module.setting.apply.SettingApplyAccountAct;
import com.gardenor.ptacjyp.module.setting.editpwd.SettingEditPasswordAct;
import com.gardenor.ptacjyp.module.setting.feedback.SettingOpinionFeedbackAct;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import jk.im.chat.helper.ChatMsgHelper;
import jk.im.room.db.RoomHelper;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.cache.CacheManager;

public class SettingeActivity extends BaseActivity{

	private SettingeActivity mActivity;
	private Context mContext;

	private MyApplication mAppApplication;

	@InjectView(id=R.id.iv_SimpleBack,click="toBack")
	private ImageButton mBackButton;

	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	
	@Inject
	private AccountPerference mAccountPerference;

	@InjectView(id=R.id.rl_edit_password,click="clickPassword")
	private RelativeLayout edit_password ;

	@Inject
	private DhDB mDhDB;
	
	@InjectView(id = R.id.esb_wifi_switch)
	private ToggleButton mWifiSwitch;
	
	@InjectView(id = R.id.rl_clear_msg_history,click="toClearHistoryMsg")
	private RelativeLayout mClearMsgHistory;

	@InjectView(id = R.id.btn_setting_logout,click="toLogOut")
	private Button mBtnLogOut;
	@InjectView(id=R.id.layout_clear_cache,click="toClearCache")
	private RelativeLayout layout_clear_cache;
	@InjectView(id = R.id.rl_opinion_feedback,click="clickApplyAccount")
	private RelativeLayout feedback;
	@InjectView(id = R.id.rl_apply_account,click="clickApplyAccount")
	private RelativeLayout apply_account;
	@InjectView(id = R.id.rl_about,click="toAboutMy")
	private RelativeLayout mAboutMy;
	@InjectView(id = R.id.layout_check_update,click="toUpdate")
	private RelativeLayout mUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_setting);
		mActivity = this;
		mContext = mActivity;
		mModuleTitle.setText(getResources().getString(R.string.act_setting_title));
		mAppApplication = MyApplication.getInstance();
		// The account is assigned before load(), so load runs with the application's current
		// account already set; onResume keeps the same order.
		mAccountPerference.account = mAppApplication.mAccount;
		mAccountPerference.load();
		mModuleTitle.setText(getResources().getString(R.string.act_setting_title));
		initView();
	}

	public void clickPassword(View view){
		Intent go = new Intent(this ,SettingEditPasswordAct.class);
		startActivity(go);
	}
	
	public void toAboutMy(View view){
		Intent go = new Intent(this ,AboutActivity.class);
		startActivity(go);
	}
	public void toUpdate(View view){
		// The listener is registered before forceUpdate so the result of this check reaches it.
		// Only the Yes, No and Timeout statuses get a response; any other status is ignored.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.Yes: 
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case UpdateStatus.No: 
					Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.Timeout: 
					Toast.makeText(mContext, "检测更新超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(mContext);
	}
	
	public void clickApplyAccount(View view){
		// One handler serves both the apply-account row and the feedback row. The view id picks
		// the screen, and any other id does nothing.
		switch (view.getId()) {
		case R.id.rl_apply_account:
			Intent go = new Intent(this ,SettingApplyAccountAct.class);
			startActivity(go);
			break;
		case R.id.rl_opinion_feedback:
			Intent goo = new Intent(this, SettingOpinionFeedbackAct.class);
			startActivity(goo);
			break;
		default:
			break;
		}
	}

	private void initView(){
		boolean isChecked = mAccountPerference.isJustUseWifiDownload;
		mWifiSwitch.setChecked(isChecked);
		mWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// The listener reads the mAccountPerference field at the moment the switch
					// changes. After onResume swaps in a new instance, the change is therefore
					// written to and committed on that new instance.
					mAccountPerference.isJustUseWifiDownload = true;
				}else{
					mAccountPerference.isJustUseWifiDownload = false;
				}
				//提交保存
				mAccountPerference.commit();
			}
		});
		
	}

	public void toBack(View v){
		mActivity.finish();
	}

	public void toClearCache(View v){
		CacheManager cManager = new CacheManager();
		cManager.deleteByDate(0);
		DataCleanManager.cleanInternalCache(mContext);
		DataCleanManager.cleanExternalCache(mContext);
		DataCleanManager.cleanCacheFiles(mContext);
		Toast.makeText(mContext, "缓存已清空", Toast.LENGTH_LONG).show();
	}

	/**
	 * 退出登陆
	 */
	public void toLogOut(View v){
		// Logout runs in this order: release contact data and call todisconnectJkServer through
		// the application, clear the stored account preferences, then send an ordered broadcast
		// with user_state OFFLINE before closing this screen.
		mAppApplication.toReleaseContacterDate();
		mAppApplication.todisconnectJkServer(mContext);
		mAccountPerference.clearAll();
		
		Intent actionIntent = new Intent();
		actionIntent.setAction("android.intent.action.eputaijyp.UserState");
		actionIntent.putExtra("user_state", "OFFLINE");
		// With a null permission, any receiver registered for this action can get the broadcast;
		// ordered delivery hands it to those receivers one at a time by priority.
		mContext.sendOrderedBroadcast( actionIntent, null);
		this.finish();
	}

	/**
	 * 清除历史记录
	 */
	public void toClearHistoryMsg(View v){
		//清除了所有聊天记录
		ChatMsgHelper.deleteCurrentChatDate(mAppApplication);
		//且该账号下的房间聊天记录也都被删除 
		RoomHelper.deleteCurrentRoom(mAppApplication);
		Toast.makeText(mContext, "聊天信息已经清空", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new instance replaces the injected one on every resume, with the account assigned
		// before load() as in onCreate.
		mAccountPerference = new AccountPerference();
		mAccountPerference.account=mAppApplication.mAccount;
		mAccountPerference.load();
		// The page name here must match the one in onPause so that the analytics agent pairs the
		// start and end of the page.
		MobclickAgent.onPageStart("SettingeActivity"); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	  super.onPause();
	  MobclickAgent.onPageEnd("SettingeActivity");
	  MobclickAgent.onPause(this);
	}

}
