/*
 * Base activity that registers each instance in the shared ActivityTack on create and removes it
 * on finish or destroy. It logs every lifecycle callback and keeps the session data held on
 * MyApplication across activity recreation. onSaveInstanceState writes the ids and the friend,
 * contact, group and user collections into the Bundle, and initMyApplication copies them back in
 * both onCreate and onRestoreInstanceState.
 */
package net.duohuo.dhroid.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

import com.gardenor.ptacjyp.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.ioc.InjectUtil;

public class  BaseActivity extends FragmentActivity {

	/**
	 * Uses the runtime subclass name, so log lines name the concrete screen.
	 */
	public final String TAG = getClass().getName() ;
	
	protected Context mContext;
	
	protected MyApplication mAppApplication;

	private ActivityTack tack = ActivityTack.getInstanse();

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 窗口设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tack.addActivity(this);
		
		mContext = this;
		
		// mContext must be set first because it is passed here, and mAppApplication must be
		// non-null before initMyApplication and onSaveInstanceState dereference it.
		mAppApplication = MyApplication.getInstanceToInitIm(mContext);
		
		Log.i(TAG, getClass().getName() + ">>>界面创建<<<onCreate" );
		Log.i(TAG, getClass().getName() + ">>>savedInstanceState<<<onCreate-->" + savedInstanceState );
		
		// On a first launch the Bundle is null and the application's current values are kept.
		initMyApplication(savedInstanceState);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, getClass().getName() + ">>>界面激活<<<onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, getClass().getName() + ">>>界面暂停<<<onPause");
	}
	
	@Override
	public void finish() {
		super.finish();
		// The tack entry is also removed in onDestroy, which covers activities destroyed without
		// finish().
		tack.removeActivity(this);
		Log.i(TAG, getClass().getName() + ">>>界面结束<<<finish");
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection happens only after super has inflated the layout, and only for this int
		// overload; the other setContentView overloads skip it.
		if (Const.auto_inject) {
			InjectUtil.inject(this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, getClass().getName() + ">>>界面状态保存<<<onSaveInstanceState");
		
		// These keys must match the ones read in initMyApplication, and the collections must hold
		// serializable contents for the Bundle to persist them.
		outState.putString("mAccount", mAppApplication.mAccount );
		outState.putString("mAnClientId", mAppApplication.mAnClientId );
		outState.putString("mParentId", mAppApplication.mParentId );
		outState.putString("mStudentId", mAppApplication.mStudentId );
		outState.putString("mUserId", mAppApplication.mUserId );
		outState.putSerializable("mFriends", mAppApplication.mFriends );
		outState.putSerializable("mContacters", mAppApplication.mContacters );
		outState.putSerializable("mGroups", mAppApplication.mGroups );
		outState.putSerializable("mAllUsers", mAppApplication.mAllUsers );
		
		super.onSaveInstanceState(outState);
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	Log.i(TAG, getClass().getName() + ">>>界面状态还原<<<onRestoreInstanceState");
    	
    	// Android calls this only when saved state exists, after onStart, so it repeats the
    	// restore onCreate already did from the same Bundle.
    	initMyApplication(savedInstanceState);
    	
    	super.onRestoreInstanceState(savedInstanceState);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Log.i(TAG, getClass().getName() + ">>>界面开始<<<onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Log.i(TAG,  getClass().getName() + ">>>界面停止<<<onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tack.removeActivity(this);
		
		Log.i(TAG, getClass().getName() + ">>>界面销毁<<<onDestroy");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		Log.i(TAG, getClass().getName() + ">>>界面重新开始<<<onRestart");
	}

	
	/**
	 * A missing key yields null, and the raw casts assume the Bundle holds the HashMap and
	 * ArrayList types written in onSaveInstanceState.
	 */
	private void initMyApplication(Bundle savedInstanceState){
		if(savedInstanceState != null){
			mAppApplication.mAccount = savedInstanceState.getString("mAccount");
			mAppApplication.mAnClientId = savedInstanceState.getString("mAnClientId");
			mAppApplication.mParentId = savedInstanceState.getString("mParentId");
			mAppApplication.mStudentId = savedInstanceState.getString("mStudentId");
			mAppApplication.mUserId = savedInstanceState.getString("mUserId");
			mAppApplication.mFriends = (HashMap) savedInstanceState.getSerializable("mFriends");
			mAppApplication.mGroups = (ArrayList) savedInstanceState.getSerializable("mGroups");
			mAppApplication.mContacters = (ArrayList) savedInstanceState.getSerializable("mContacters");
			mAppApplication.mAllUsers = (HashMap) savedInstanceState.getSerializable("mAllUsers");
		}
	}
	
	
	
}
