/*
 * Base fragment that runs field injection once its host activity is created and reports page start
 * and end to the Umeng analytics agent on resume and pause. It also logs the main lifecycle
 * callbacks.
 */
package net.duohuo.dhroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.ioc.InjectUtil;

public class BaseFragment extends Fragment{

    /**
     * TAG is always BaseFragment, so each message adds getClass().getName() to name the subclass.
     */
    private final String TAG = BaseFragment.class.getSimpleName();

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so the fragment's view already exists here.
		InjectUtil.inject(this);

		Log.i(TAG, getClass().getName() + ">>>Fragment创建<<<onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every subclass reports the same fixed page name, and this call must stay paired with
		// onPageEnd in onPause.
		MobclickAgent.onPageStart("MainScreen"); //统计页面

		Log.i(TAG, this.getClass().getName() + ">>>Fragment激活<<<onResume");
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("MainScreen");

		Log.i(TAG, this.getClass().getName() + ">>>Fragment暂停<<<onPause");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Log.i(TAG, this.getClass().getName() + ">>>Fragment被绑定到"+ activity.getClass().getName() +"<<<onAttach");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.i(TAG, this.getClass().getName() + ">>>Fragment关联的View被移出<<<onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();

		Log.i(TAG, this.getClass().getName() + ">>>Fragment从activit解除关联<<<onDetach");
	}

}
