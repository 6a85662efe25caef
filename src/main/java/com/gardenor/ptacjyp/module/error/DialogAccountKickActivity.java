/*
 * Shows a blocking dialog-style screen: onCreate inflates the dialog layout, and the injected OK
 * button calls toClickOk, which unwinds the activity stack to MainActivity and finishes. Back and
 * Menu are swallowed, so OK is the only way out, and onResume and onPause report the page to Umeng
 * analytics.
 */
package com.gardenor.ptacjyp.module.error;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 账号被踢下线的提示对话框
 */
public class DialogAccountKickActivity extends BaseActivity {

	private Context mContext;
	private MyApplication mAppApplication;
	
	private DialogAccountKickActivity mActivity;

	/**
	 * The click attribute names the handler by string, so renaming toClickOk also needs this value
	 * changed.
	 */
	@InjectView(id = R.id.update_download_btn, click = "toClickOk")
	private Button mBtnOk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_account_kick);

		// 获取Application
		mAppApplication = MyApplication.getInstance();

		mActivity = this;
		mContext = mActivity;
	}

	//确定按钮：回到主界面
	public void toClickOk(View v){
		
		ActivityTack tack=ActivityTack.getInstanse();
		// The stack is unwound before finish() so this screen lands on MainActivity instead of
		// whatever screen opened it.
		tack.popUntilActivity(MainActivity.class);
		finish();
	}
	
	// 屏蔽返回键和菜单键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			// Returning true consumes the key, so the dialog cannot be dismissed with Back and
			// Menu does nothing; every other key goes to the base class.
			ret = true;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}
	
	public void onResume() {
		super.onResume();
		// The page name started here must match the onPageEnd name in onPause so Umeng pairs the
		// two calls.
		MobclickAgent.onPageStart("SplashScreen"); // "SplashScreen"为页面名称
		MobclickAgent.onResume(mActivity);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(mActivity);
	}
}
