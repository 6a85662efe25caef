/*
 * Sets up the main screen from the saved account: three tab fragments share one container with
 * only the checked one shown, and the drawer carries the user header. The isLogin flag mirrors
 * AccountPerference and gates the drawer items. It changes after a successful login result, on the
 * user-state broadcast, or on a kick flag in the starting intent. Notification taps arrive as an
 * int extra that is read on creation and on each new intent. The static mActivity gives other code
 * a handle to the live instance between onCreate and onDestroy.
 */
package com.gardenor.ptacjyp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.common.util.WeatherUtil;
import com.gardenor.ptacjyp.config.AppConstant;
import com.gardenor.ptacjyp.config.HttpConfig;
import com.gardenor.ptacjyp.module.announce.AnnounceActivity;
import com.gardenor.ptacjyp.module.collect.MyCollectActivity;
import com.gardenor.ptacjyp.module.download.MyDownloadActivity;
import com.gardenor.ptacjyp.module.error.DialogAccountKickActivity;
import com.gardenor.ptacjyp.module.home.HomeFragment;
import com.gardenor.ptacjyp.module.info.InfoNewActivity;
import com.gardenor.ptacjyp.module.login.LoginActivityNew;
import com.gardenor.ptacjyp.module.map.setting.StudentCardSetting;
import com.gardenor.ptacjyp.module.notice.NoticeListActivity;
import com.gardenor.ptacjyp.module.other.OtherActivity;
import com.gardenor.ptacjyp.module.person.editinfo.EditPersonActivity;
import com.gardenor.ptacjyp.module.setting.SettingeActivity;
import com.gardenor.ptacjyp.module.work.WorkListActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.nostra13.universalimageloader.core.ImageLoader;

import jk.im.circle.SpaceFragment;
import jk.im.contacts.ContactsFragment;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 主界面：底部三个标签（首页、互动、社区），左侧菜单，标题栏的 "+"，通知栏跳转与用户状态
 */
public class MainActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no main screen
	 * exists.
	 */
	public static MainActivity mActivity;

	private static final int REQUEST_LOGIN = 1;

	/**
	 * Stays null until onStart; mContacts holds the fragment from onCreate on.
	 */
	public ContactsFragment mContactsFragment;

	public SpaceFragment mCircleFragment;

	private HomeFragment mHomeFragment;

	private ContactsFragment mContacts;

	/** 是否已登录 */
	public boolean isLogin;

	@Inject
	private AccountPerference mAccountPerference;

	@InjectView(id = R.id.dl_main_frame)
	private DrawerLayout mDrawerLayout;

	@InjectView(id = R.id.rg_bottom_tab)
	private RadioGroup mBottomTab;

	@InjectView(id = R.id.iv_MianHomeUserPortraits, click = "toMenu")
	private ImageView mTitlePortraits;

	@InjectView(id = R.id.iv_MianHomePlus, click = "toOther")
	private TextView mTitlePlus;

	@InjectView(id = R.id.ivUserPortraits, click = "toMenuItem")
	private ImageView mUserPortraits;

	@InjectView(id = R.id.tvUserName)
	private TextView mUserName;

	@InjectView(id = R.id.btnToLogin, click = "toLogin")
	private Button mBtnToLogin;

	@InjectView(id = R.id.btnMyContacts, click = "toMenuItem")
	private Button mBtnMyContacts;

	@InjectView(id = R.id.btnMyNotices, click = "toMenuItem")
	private Button mBtnMyNotices;

	@InjectView(id = R.id.btnMyWork, click = "toMenuItem")
	private Button mBtnMyWork;

	@InjectView(id = R.id.btnMyCollect, click = "toMenuItem")
	private Button mBtnMyCollect;

	@InjectView(id = R.id.btnMyDownlode, click = "toMenuItem")
	private Button mBtnMyDownlode;

	@InjectView(id = R.id.btnSettingStuCard, click = "toMenuItem")
	private Button mBtnSettingStuCard;

	@InjectView(id = R.id.btnSetting, click = "toMenuItem")
	private Button mBtnSetting;

	private UserStateBroadcastReceiver mUserStateReciver;

	public static MainActivity getInstance() {
		return mActivity;
	}

	public AccountPerference getAccountPerference() {
		return mAccountPerference;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mActivity = this;
		// The account is loaded before isLogin is read and before anything shows user data.
		mAccountPerference.load();
		isLogin = mAccountPerference.isLoginSuccess;
		WeatherUtil.initWeather();

		// After a recreation, the fragment manager restores the three fragments itself, so they
		// are looked up by tag; creating new ones here would stack duplicates in the container.
		if (savedInstanceState != null) {
			mHomeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
			mContacts = (ContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
			mCircleFragment = (SpaceFragment) getSupportFragmentManager().findFragmentByTag("circle");
		} else {
			mHomeFragment = new HomeFragment();
			mContacts = new ContactsFragment();
			mCircleFragment = new SpaceFragment();
			// All three are added once and toggled with hide and show, so each keeps its view
			// state across tab switches; contacts and circle start hidden.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_act_main_content, mHomeFragment, "home")
					.add(R.id.fl_act_main_content, mContacts, "contacts")
					.add(R.id.fl_act_main_content, mCircleFragment, "circle")
					.hide(mContacts).hide(mCircleFragment).commit();
		}
		mBottomTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});

		mUserStateReciver = new UserStateBroadcastReceiver();
		IntentFilter filter = new IntentFilter("android.intent.action.eputaijyp.UserState");
		filter.setPriority(1);
		// From API level 33, the receiver is registered as not exported, so only this app's own
		// broadcasts reach it; older versions instead require senders to hold
		// AppConstant.PERMISSION_USER_STATE.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mUserStateReciver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mUserStateReciver, filter, AppConstant.PERMISSION_USER_STATE, null);
		}

		showUserInfo();
		// A kick flag in the launching intent is handled at once, after the drawer has been
		// filled.
		if ("KICKLINE".equals(getIntent().getStringExtra("user_state"))) {
			toKickState();
		}
		toJump(getIntent());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 联系人页的界面建好后才交给外部刷新（MyApplication 在后台线程调用 updateUI）
		mContactsFragment = mContacts;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for later reads of the extras.
		setIntent(intent);
		toJump(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUserStateReciver);
		mActivity = null;
		super.onDestroy();
	}

	/** 通知栏点击的跳转 */
	private void toJump(Intent intent) {
		// A missing extra gives 0; any value without a case leaves the screen as it is.
		int jumpFlag = intent.getIntExtra(AppConstant.FLAG_BOUNDARY_JUMP_INTENT_STRING, 0);
		switch (jumpFlag) {
		case AppConstant.FLAG_BOUNDARY_JUMP_TO_DEFAULT:
			mBottomTab.check(R.id.rb_bottom_tab_home);
			break;
		case AppConstant.FLAG_BOUNDARY_JUMP_TO_NOTICE:
			startActivity(new Intent(this, NoticeListActivity.class));
			break;
		case AppConstant.FLAG_BOUNDARY_JUMP_TO_WORK:
			startActivity(new Intent(this, WorkListActivity.class));
			break;
		case AppConstant.FLAG_BOUNDARY_JUMP_TO_INFO:
			startActivity(new Intent(this, InfoNewActivity.class));
			break;
		case AppConstant.FLAG_BOUNDARY_JUMP_TO_ANNOUNCE:
			startActivity(new Intent(this, AnnounceActivity.class));
			break;
		default:
			break;
		}
	}

	private void showTab(int checkedId) {
		// Any id other than the chat and circle buttons falls back to home; hiding all three
		// before showing one keeps exactly one visible.
		Fragment show = mHomeFragment;
		if (checkedId == R.id.rb_bottom_tab_chat) {
			show = mContacts;
		} else if (checkedId == R.id.rb_bottom_tab_circle) {
			show = mCircleFragment;
		}
		getSupportFragmentManager().beginTransaction().hide(mHomeFragment).hide(mContacts)
				.hide(mCircleFragment).show(show).commit();
	}

	/** 菜单里的用户名与头像 */
	private void showUserInfo() {
		if (isLogin) {
			mUserName.setText(mAccountPerference.username);
			mBtnToLogin.setVisibility(View.GONE);
			// An empty image path keeps whatever portrait is already displayed; otherwise the path
			// is appended to HttpConfig.HOST_URL.
			if (!TextUtils.isEmpty(mAccountPerference.image)) {
				ImageLoader.getInstance().displayImage(HttpConfig.HOST_URL + mAccountPerference.image, mUserPortraits);
			}
		} else {
			mUserName.setText(R.string.act_main_tvUserName_default);
			mBtnToLogin.setVisibility(View.VISIBLE);
			mUserPortraits.setImageResource(R.drawable.ic_launcher);
		}
	}

	/** 标题栏头像：打开左侧菜单 */
	public void toMenu(View v) {
		mDrawerLayout.openDrawer(GravityCompat.START);
	}

	/** 标题栏 "+"：电话、短信、消息 */
	public void toOther(View v) {
		startActivity(new Intent(this, OtherActivity.class));
	}

	/** 去登录 */
	public void toLogin(View v) {
		startActivityForResult(new Intent(this, LoginActivityNew.class), REQUEST_LOGIN);
	}

	/** 左侧菜单 */
	public void toMenuItem(View v) {
		mDrawerLayout.closeDrawers();
		// Settings opens without a login; every other item is refused with a toast until isLogin
		// is true.
		if (v.getId() == R.id.btnSetting) {
			startActivity(new Intent(this, SettingeActivity.class));
			return;
		}
		if (!isLogin) {
			Toast.makeText(this, "您还未登录,请登录后使用该功能", Toast.LENGTH_SHORT).show();
			return;
		}
		// btnMyContacts switches to the chat tab instead of starting an activity, which also runs
		// showTab through the checked-change listener.
		switch (v.getId()) {
		case R.id.ivUserPortraits:
			startActivity(new Intent(this, EditPersonActivity.class));
			break;
		case R.id.btnMyContacts:
			mBottomTab.check(R.id.rb_bottom_tab_chat);
			break;
		case R.id.btnMyNotices:
			startActivity(new Intent(this, NoticeListActivity.class));
			break;
		case R.id.btnMyWork:
			startActivity(new Intent(this, WorkListActivity.class));
			break;
		case R.id.btnMyCollect:
			startActivity(new Intent(this, MyCollectActivity.class));
			break;
		case R.id.btnMyDownlode:
			startActivity(new Intent(this, MyDownloadActivity.class));
			break;
		case R.id.btnSettingStuCard:
			startActivity(new Intent(this, StudentCardSetting.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the login screen counts; the account is reread so the drawer,
		// contacts and home schedule see the new user.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			mAccountPerference.load();
			isLogin = true;
			showUserInfo();
			LoginActivityNew.mLoginNetManager.initContacterData(this);
			mHomeFragment.initSchedule(mAccountPerference.parentid);
		}
	}

	/** 退出或登录出错：回到未登录的样子 */
	private void toLogoutState() {
		// The account is reread rather than changed here, so the logged-out values must already be
		// stored when the broadcast arrives; then every tab is refreshed.
		mAccountPerference.load();
		isLogin = false;
		showUserInfo();
		mHomeFragment.initSchedule(mAccountPerference.parentid);
		mContacts.updateUI();
		mCircleFragment.clearpost();
	}

	/** 被踢下线 */
	private void toKickState() {
		// Writing isLoginSuccess as false and committing it means the next load of the account,
		// here or in another screen, also sees a logged-out user.
		mAccountPerference.isLoginSuccess = false;
		mAccountPerference.commit();
		isLogin = false;
		showUserInfo();
		startActivity(new Intent(this, DialogAccountKickActivity.class));
	}

	/** 用户状态广播 */
	private class UserStateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String user_state = intent.getStringExtra("user_state");
			// OFFLINE and ERROR both lead to the logged-out state; any other value, or none, is
			// ignored.
			if ("OFFLINE".equals(user_state) || "ERROR".equals(user_state)) {
				toLogoutState();
			} else if ("KICKLINE".equals(user_state)) {
				toKickState();
			}
		}
	}
}
