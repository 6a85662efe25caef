/*
 * Acts as the settings hub for the student card. It opens the family number, binding number and
 * phone list screens, saves the class-time message toggle, and shows the upload interval. The
 * interval screen is started for a result; its returned label is displayed and stored in
 * AccountPerference.uploadTime, which settingUploadTime reads back on the next onCreate. Changes
 * are written through commit() on the injected preference object.
 */
package com.gardenor.ptacjyp.module.map.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class StudentCardSetting extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Tags the upload-interval request so that onActivityResult handles only that result.
	 */
	private static final int REQUESTCODE = 1;
	private Context mContext;
	private StudentCardSetting mActivity;
	@Inject
	private AccountPerference mAccountPerference;
	@InjectView(click = "toBack" , id = R.id.iv_SimpleBack)
	private ImageButton mBackButton;
	@InjectView(id = R.id.tv_setting_phone_number)
	private TextView mTvTitle;
	@InjectView(id = R.id.iv_setting_phone_number)
	private ImageView mNextView;
	@InjectView(id = R.id.setting_family_number)
	private RelativeLayout mSettingFamilyNumber;
	@InjectView(id = R.id.binding_number)
	private RelativeLayout mTvBindingNumber;
	@InjectView(id = R.id.tv_people_number)
	private TextView mTvPhoneNum;
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	@InjectView(id = R.id.rl_setting_number)
	private RelativeLayout mSettiingPhoneNumber;
	@InjectView(id = R.id.tb_message_notifity)
	private ToggleButton mMessageNotifityBtn;
	@InjectView(id = R.id.upload_time)
	private RelativeLayout mUploadTime;
	@InjectView(id = R.id.tv_upload_time)
	private TextView mUploadTimeShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student_setting);
		mModuleTitle.setText(getResources().getString(R.string.act__stu_setting_title));
		mActivity = this;
		mContext = mActivity;
		// Must run before settingClassTimeMessage and settingUploadTime, which read the loaded
		// isClassTimeMessage and uploadTime.
		mAccountPerference.load();
		onLinsten();
		settingClassTimeMessage();
		settingStuPhoneList();
		settingUploadTime();
	}
	private void settingUploadTime() {
		// A null or empty value keeps the layout's own text, so the default shows until an
		// interval has been chosen once.
		if (!TextUtils.isEmpty(mAccountPerference.uploadTime)) {
			mUploadTimeShow.setText(mAccountPerference.uploadTime); 
		}
	}
	@SuppressLint("ResourceAsColor")
	private void settingStuPhoneList() {
		mSettiingPhoneNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "设置电话名单界面", Toast.LENGTH_SHORT).show();
				Intent mIntent = new Intent(mActivity, SettingPhoneNumberListActicity.class);
				startActivity(mIntent);
			}
		});
		// Writes the loaded values back unchanged, since nothing in this method modifies the
		// preferences.
		mAccountPerference.commit();
	}
	private void settingClassTimeMessage() {
		boolean classTimeMessage = mAccountPerference.isClassTimeMessage;
		// The check state is set before the listener is attached, so restoring the saved value
		// does not trigger a commit.
		mMessageNotifityBtn.setChecked(classTimeMessage);
		mMessageNotifityBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle copies the new state and commits at once, so the setting persists
				// without a separate save step.
				if (isChecked) {
					mAccountPerference.isClassTimeMessage = true;
				} else {
					mAccountPerference.isClassTimeMessage = false;
				}
				mAccountPerference.commit();
			}
		});
	}

	private void onLinsten() {
		mSettingFamilyNumber.setOnClickListener(this);
		mTvBindingNumber.setOnClickListener(this);
		mUploadTime.setOnClickListener(this);
	}

	public void toBack(View v) {
		finish();
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // The same page name opens and closes tracking, which keeps Umeng's start and end calls
	    // balanced.
	    MobclickAgent.onPageStart("SplashScreen"); 
	    MobclickAgent.onResume(this);          
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("SplashScreen");
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_family_number:
			Toast.makeText(mContext, "亲情号码", Toast.LENGTH_SHORT).show();
			Intent mFamliyIntent = new Intent(mActivity, SettingFamilyAvtivity.class);
			startActivity(mFamliyIntent);
			break;
		case R.id.binding_number:
			Toast.makeText(mContext, "绑定号码", Toast.LENGTH_SHORT).show();
			Intent mBindingIntent = new Intent(mActivity, SettingBindingPhoneNumber.class);
			startActivity(mBindingIntent);
			break;
		case R.id.upload_time:
			Toast.makeText(mContext, "上传时间间隔", Toast.LENGTH_SHORT).show();
			Intent mUploadIntent = new Intent(mActivity, SettingUploadTimeActivity.class);
			// Only this screen is started for a result; the family and binding screens send
			// nothing back here.
			startActivityForResult(mUploadIntent, REQUESTCODE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving SettingUploadTimeActivity by its back button finishes without setResult, so the
		// result is RESULT_CANCELED and the shown and stored interval stay unchanged. Every
		// RESULT_OK path there supplies an Intent, so data is non-null here.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			// This key literal must equal SettingUploadTimeActivity.REQUESTNAME, or the label
			// comes back null.
			String uploadTime = data.getStringExtra("	");
			mUploadTimeShow.setText(uploadTime);
			mAccountPerference.uploadTime = uploadTime;
			mAccountPerference.commit();
		}
	}

}
