/*
 * Shows the About screen. onCreate hides the title bar, sets the module title and appends the
 * installed version name to a label. onResume and onPause report the page to Umeng analytics.
 */
package com.gardenor.ptacjyp.module.setting.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
	private ImageButton mBackButton;
	@InjectView(id = R.id.act_about_app_version)
	private TextView mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_about);
		mModuleTitle.setText(getString(R.string.act_setting_item_about));
		try {
			// Reads the version name from this app's own package info; for example, version 2.1
			// gives the label string followed by 2.1.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			mVersion.setText(getString(R.string.act_about_app_version) + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the version label keeps its text from the layout.
			e.printStackTrace();
		}
	}

	public void toBack(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutActivity");
		MobclickAgent.onPause(this);
	}
}
