/*
 * Changes the logged-in user's password. The submit handler, toChack, validates the old and new
 * passwords and the repeated entry, then toSubmitService posts loginId, pwdOld and pwdNew. The
 * background callback reads msgCode and, unless it is 0, stores and commits the new password in
 * the loaded account preferences. It then passes 0 or 1 through transfer to doInUI, which shows a
 * message and, on 1, closes the screen.
 */
package com.gardenor.ptacjyp.module.setting.editpwd;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingEditPasswordAct extends BaseActivity {
	/**
	 * Static, so it is shared by every instance of this screen; each onCreate assigns it again.
	 */
	private static MyApplication mApplication;
	private Context mContext;
	private SettingEditPasswordAct mActivity;
	private String mNewPwd;
	private String mNewPedAgain;
	private String mOldPwd;
	
	@Inject
	private AccountPerference mAccountPerference;
	
	@InjectView(id = R.id.act_edit_paw_old_paw)
	private EditText mEtOldPwd;//旧密码
	@InjectView(id = R.id.act_edit_paw_new_paw)
	private EditText mEtNewPwd;//新密码
	@InjectView(id = R.id.act_edit_paw_new_paw_again)
	private EditText mEtNewPwdAgain;//重复输入新密码
	
	@InjectView(id = R.id.tv_module_title)
	private TextView title;
	@InjectView(id = R.id.iv_SimpleBack,click = "toBack")
	private ImageButton back;
	@InjectView(id = R.id.btn_edit_submit,click = "toChack")
	private Button btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_password);
		
		mActivity = this;
		mContext = mActivity;
		
		mApplication = MyApplication.getInstance();
		// The preferences are bound to the current account and loaded before any submit, because
		// doInBackground later overwrites password and commits.
		mAccountPerference.account = mApplication.mAccount;
		mAccountPerference.load();
		
		title.setText(getResources().getString(R.string.act_edit_password_title));
	}
	
	public void toChack(View v){
		mOldPwd = mEtOldPwd.getText().toString().trim();
		mNewPwd = mEtNewPwd.getText().toString().trim();
		mNewPedAgain = mEtNewPwdAgain.getText().toString().trim();
		// Each field is trimmed first, so surrounding spaces are never sent. The first failing
		// check focuses its field and shows a toast; a mismatch puts focus back on the
		// new-password field.
		if(StrUtil.isEmpty(mOldPwd) || !StrUtil.isNumberLetter(mOldPwd)){
			mEtOldPwd.setFocusable(true);
			mEtOldPwd.requestFocus();
			Toast.makeText(mContext, "请输入合法的旧密码", Toast.LENGTH_SHORT).show();
		}else if (StrUtil.isEmpty(mNewPwd) || !StrUtil.isNumberLetter(mNewPwd)) {
			mEtNewPwd.setFocusable(true);
			mEtNewPwd.requestFocus();
			Toast.makeText(mContext, "请输入合法的新密码", Toast.LENGTH_SHORT).show();
		}else {
			if (!mNewPwd.equals(mNewPedAgain)) {
				mEtNewPwd.setFocusable(true);
				mEtNewPwd.requestFocus();
				Toast.makeText(mContext, "输入的两次密码不一致", Toast.LENGTH_SHORT).show();
			}else {
				// The button is made unfocusable while the request runs; doInUI makes it focusable
				// again.
				btn.setFocusable(false);
				toSubmitService(mOldPwd, mNewPwd);
			}
		}
		
	}
	
	public void toSubmitService(String mOldPwd , String mNewPwd){
		DhNet net = new DhNet(HttpConfig.HOST_API_URL + "/appuser/updatePwd.do");
		net.addParam("loginId", mApplication.mAccount);
		net.addParam("pwdOld", mOldPwd);
		net.addParam("pwdNew", mNewPwd);
			
		NetTask task = new NetTask(mActivity) {
			@Override
			public void doInBackground(Response response) {
				super.doInBackground(response);
				JSONObject json = response.jSON();
				if(json!=null){
					try {
						int msgCode = json.getInt("msgCode");
						// Only 0 counts as failure, so any other code, for example 1 or 2, saves
						// the new password. A missing msgCode throws JSONException, which is only
						// printed, and no transfer is made here.
						if (msgCode == 0) {
							
							transfer(response, 0);
						}else {
							//修改密码后更新首选项密码
							mAccountPerference.password=mNewPwd;
							mAccountPerference.commit();
							transfer(response, 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			
			@Override
			public void doInUI(Response response, Integer transfer) {
				btn.setFocusable(true);
				// transfer 0 keeps the screen open for another try, 1 confirms and closes it, and
				// any other value only restores the button.
				switch (transfer) {
				case 0:
					Toast.makeText(mContext, "修改密码失败,请检查您录入的信息", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					break;
				}
			}
		};
		net.useCache(CachePolicy.POLICY_NOCACHE);
		net.doPost(task);
	}
	
	public void toBack(View v){
		finish();
	}


	@Override
	public void onResume() {
		super.onResume();
		// This screen's analytics are recorded under the page name "SplashScreen", which onPause
		// ends with the same string.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
