/*
 * Resets a forgotten password by phone number. Tapping the code button checks for an 11-digit
 * number, posts it to the SMS endpoint and starts a 60-second TimeCount that locks the button and
 * the phone field. Tapping submit checks all four fields and posts the phone, code and new
 * password to the reset endpoint. Server replies are read in NetTask callbacks, which show toasts
 * through mContext and close the screen on success.
 */
package com.gardenor.ptacjyp.module.login;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.R;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class FindPasswordActivity extends BaseActivity{

	/**
	 * Both this field and mContext end up pointing at this activity; the anonymous NetTask
	 * callbacks use mContext for their toasts.
	 */
	private FindPasswordActivity mActivity;
	
	private Context mContext;
	
	// 顶部模块标题
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;

	// 所有模块返回按钮
	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
	private ImageButton mBackButton;
	
	// 用户账号，手机号
	@InjectView(id = R.id.et_find_pw_phone)
	private EditText mUserAccount;
	
	// 验证码
	@InjectView(id = R.id.et_find_pw_verification_code)
	private EditText mCheckNum;
	
	//	 获取验证码按钮
	@InjectView(click = "toCkeckNum", id = R.id.btn_get_verification_code)
	private Button mToCheckNum;
	
	//	 提交按钮
	@InjectView(click = "toUpdatePass", id = R.id.btn_find_submit)
	private Button toUpdatePass;
	
	// 新密码
	@InjectView(id = R.id.et_find_paw_first)
	private EditText mUserPass;
	
	// 确认密码
	@InjectView(id = R.id.et_find_paw_again)
	private EditText mUserRePass;
	// 用户账号，手机号
	private String userPhone;
	
	// 新密码
	private String userNewPass;
	
	// 确认密码
	private String userRePass;
	
	// 验证码
	private String checkNumStr;
	
	/**
	 * Holds the latest countdown so onDestroy can cancel it; it stays null until the code button
	 * has passed validation.
	 */
	private TimeCount time;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // requestWindowFeature must run before setContentView, because Android rejects feature
		 // requests once content has been added.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_find_pass);
		mActivity=this;
		mContext=mActivity;
		
		mModuleTitle.setText(getResources().getString(R.string.act_find_password_title));

	}
	public void toBack(View v){
		finish();
	}
	
	/**
	 * The countdown starts as soon as the request is posted, not when the server confirms it, so
	 * the button stays locked for 60 s even if sending fails. Both isMobileNo and the exact-11
	 * length test (>=11 and <=11) must pass, and either failure shows the same toast.
	 */
	public void toCkeckNum(View v){
		String userPhone=mUserAccount.getText().toString().trim();
		if(StrUtil.isMobileNo(userPhone)){
			if(StrUtil.strLength(userPhone)>=11&&StrUtil.strLength(userPhone)<=11){
				getVerificationCode(userPhone);
								
				time = new TimeCount(60000, 1000);//构造CountDownTimer对象
				time.start();//开始计时
			}else{
				Toast.makeText(this, "账号必须为11位有效手机号!", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "账号必须为11位有效手机号!", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Fields are checked in a fixed order, and the first failure shows its own toast: the phone
	 * must be valid and 11 characters, the code non-empty and numeric, and the new password
	 * non-empty, letters or digits only and 6 to 20 long. The confirmation must be non-empty and
	 * equal. Example: "abc12" passes isNumberLetter but is 5 long, so the length toast shows and
	 * nothing is sent.
	 */
	public void toUpdatePass (View v){
		
		userPhone=mUserAccount.getText().toString().trim();		// 用户账号，手机号
		checkNumStr=mCheckNum.getText().toString().trim();	 	//验证码
		userNewPass=mUserPass.getText().toString().trim();		 // 新密码
		userRePass=mUserRePass.getText().toString().trim();		 //确认密码
		if(StrUtil.isMobileNo(userPhone)){
			if(StrUtil.strLength(userPhone)>=11&&StrUtil.strLength(userPhone)<=11){
				if(!"".equals(checkNumStr)&& StrUtil.isNumber(checkNumStr)){
					if("".equals(userNewPass)){
						Toast.makeText(this, "请输入您的新密码", Toast.LENGTH_SHORT).show();
					}else{
						if(StrUtil.isNumberLetter(userNewPass)){
							if(StrUtil.strLength(userNewPass)>=6&&StrUtil.strLength(userNewPass)<=20){
								if("".equals(userRePass)){
									Toast.makeText(this, "请再次输入您的新密码", Toast.LENGTH_SHORT).show();
								}else{
									// Both values were trimmed, so trailing spaces typed in either
									// box don't cause a mismatch.
									if(userRePass.equals(userNewPass)){
										getFindUserPass (userPhone,checkNumStr,userNewPass);
									}else{
										Toast.makeText(this, "两次密码输入不统一", Toast.LENGTH_SHORT).show();
									}
								}
								
							}else{
								Toast.makeText(getApplicationContext(), "码长度6~20位字母或数字", Toast.LENGTH_SHORT).show();
								return;
							}
						}else{
							Toast.makeText(this, "密码只能为字母或数字", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "账号必须为11位有效手机号!", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "账号必须为11位有效手机号!", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 获取验证码
	 * @param userPhone
	 */
	private void getVerificationCode(String userPhone){

		// Posts the phone as "mobile". msgCode 1 shows a fixed confirmation, 0 shows the server's
		// msg, and any other code shows nothing.
		String getNumURL=HttpConfig.HOST_API_URL + "/appsendsms/checkMobile.do";
		DhNet dhNet = new DhNet(getNumURL);
		
		
		dhNet.addParam("mobile", userPhone);
		
		NetTask task = new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// 判断是否使用缓存
				if (!response.isCache()) {
					// Cached responses are skipped by the isCache check, so only a live reply can
					// trigger a toast.
					JSONObject jo = response.jSON();
					try {
						int msgCode = jo.getInt("msgCode");
						String msg=jo.getString("msg");
						if(msgCode==1){
							Toast.makeText(mContext, "验证码已发送至您的手机", Toast.LENGTH_LONG).show();
						}else if(msgCode ==0){
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println(jo.toString());
				}
			}

			@Override
			public void onErray(Response response) {

				super.onErray(response);

			}
		};
		// 提供之前和之后策略
		dhNet.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		dhNet.doPost(task);
	
		
	}
	
	/**
	 * Posts under the keys mobileNumber and moblieCode. On msgCode 1 it goes on to getFindUserPass
	 * with the fields checkNumStr and userNewPass, so those must already have been filled by
	 * toUpdatePass.
	 */
	private void getpassVCode(String userPhone,String checkNum){

		String getNumURL=HttpConfig.HOST_API_URL + "/appuser/passVCode.do";
		DhNet dhNet = new DhNet(getNumURL);
		
		
		dhNet.addParam("mobileNumber", userPhone);
		dhNet.addParam("moblieCode", checkNum);
		
		NetTask task = new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// 判断是否使用缓存
				if (!response.isCache()) {
					JSONObject jo = response.jSON();
					try {
						int msgCode = jo.getInt("msgCode");
						String msg=jo.getString("msg");
						if(msgCode==1){
							getFindUserPass(userPhone, checkNumStr, userNewPass);
						}else if(msgCode ==0){
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println(jo.toString());
				}
			}

			@Override
			public void onErray(Response response) {

				super.onErray(response);

			}
		};
		// 提供之前和之后策略
		dhNet.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		dhNet.doPost(task);
	
		
	}
	
	/**
	 * 重置密码
	 * @param userPhone
	 */
	private void getFindUserPass(String userPhone,String moblieCode,String newPwd){

		// The code is sent under the key "content" and the password as "new_pwd". The server's msg
		// is toasted on every parsed reply, success or not; only msgCode 1 also finishes the
		// activity.
		String forgetURL=HttpConfig.HOST_API_URL + "/appsendsms/getUserNewPwd.do";
		DhNet dhNet = new DhNet(forgetURL);
		
		
		dhNet.addParam("mobile", userPhone);
		dhNet.addParam("content", moblieCode);
		dhNet.addParam("new_pwd", newPwd);
		
		NetTask task = new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// 判断是否使用缓存
				if (!response.isCache()) {
					JSONObject jo = response.jSON();
					try {
						int msgCode = (Integer) jo.get("msgCode");
						String msg=jo.getString("msg");
						if(msgCode==1){
							finish();
						}
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println(jo.toString());
				}
			}

			@Override
			public void onErray(Response response) {

				super.onErray(response);

			}
		};
		// 提供之前和之后策略
		dhNet.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		dhNet.doPost(task);
	
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Start and end are paired across onResume and onPause under the same page name so the
		// analytics SDK can time the visit.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further onTick and onFinish calls that would otherwise touch this
		// destroyed activity's views.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
	/*定义一个倒计时的内部类*/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
}
		/**
		 * When time runs out, the button and phone field are unlocked so another code can be
		 * requested. During the count, the locked field keeps the phone equal to the number the
		 * code went to.
		 */
		@Override
	    public void onFinish() {//计时完毕时触发   
			mToCheckNum.setText("重新获取");      
			mToCheckNum.setClickable(true); 
			mUserAccount.setEnabled(true); 
			mUserAccount.setFocusable(true);
			mUserAccount.setFocusableInTouchMode(true);
			mCheckNum.setClickable(true);
		}   
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示      
			mToCheckNum.setClickable(false);       
			mUserAccount.setFocusable(false);
			mUserAccount.setEnabled(false);
			// Integer division truncates, so 59,400 ms left shows "59秒后再次获取". The locks are
			// reapplied on every tick.
			mToCheckNum.setText(millisUntilFinished /1000+"秒后再次获取");    
		}
	}

}
