/*
 * Presents a share menu as a screen without a title bar. Six destination rows and a cancel button
 * are bound with a click attribute that routes every tap to click(), which switches on the view
 * id. Choosing a destination shows a long toast naming it, hides the soft keyboard and closes the
 * screen. Cancel does only the last two. Resume and pause report the screen to the analytics
 * service.
 */
package jk.im.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaAppUtil;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class ShareActivity extends BaseActivity {
	/**
	 * The click attribute names the handler method, so click must keep that name and a single View
	 * parameter.
	 */
	@InjectView(id = R.id.ll_circle_share_chat,click="click")
	private LinearLayout ll_circle_share_chat;
	@InjectView(id = R.id.ll_circle_share_weixin,click="click")
	private LinearLayout ll_circle_share_weixin;
	@InjectView(id = R.id.ll_circle_share_weibo,click="click")
	private LinearLayout ll_circle_share_weibo;
	@InjectView(id = R.id.ll_circle_share_renren,click="click")
	private LinearLayout ll_circle_share_renren;
	@InjectView(id = R.id.ll_circle_share_kongjian,click="click")
	private LinearLayout ll_circle_share_kongjian;
	@InjectView(id = R.id.ll_circle_share_baidu,click="click")
	private LinearLayout ll_circle_share_baidu;
	@InjectView(id = R.id.btn_circle_share_concle,click="click")
	private Button btn_circle_share_concle;


	private Context mContext;
	private ShareActivity mActivity;
	public LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android throws if a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_circle_share);
		mActivity = this;
		mContext = mActivity;
		mInflater = LayoutInflater.from(this);
	}
	
	public void click(View v){
		// Ids not listed here fall through without action and leave the screen open.
		switch(v.getId()){
		case R.id.ll_circle_share_chat:
			showToast("分享到即时聊天");
			EaAppUtil.closeSoftInput(mActivity);
			finish();
			break;
		case R.id.ll_circle_share_weixin:
			showToast("分享到微信朋友圈");
			EaAppUtil.closeSoftInput(mActivity);
			finish();
			break;
		case R.id.ll_circle_share_weibo:
			showToast("分享到微博");
			EaAppUtil.closeSoftInput(mActivity);
			finish();
			break;
		case R.id.ll_circle_share_renren:
			showToast("分享到人人网");
			EaAppUtil.closeSoftInput(mActivity);
			finish();
			break;
		case R.id.ll_circle_share_kongjian:
			showToast("分享到QQ空间");
			EaAppUtil.closeSoftInput(mActivity);
			finish();
			break;
		case R.id.ll_circle_share_baidu:
			showToast("分享到百度空间");
			EaAppUtil.closeSoftInput(mActivity);
			finish();
			break;
		case R.id.btn_circle_share_concle:
			EaAppUtil.closeSoftInput(mActivity);
			finish();
			break;
		}
	}
	
	/**
	 * Posting through runOnUiThread lets callers on any thread show the toast. On the UI thread it
	 * runs at once.
	 */
	protected void showToast(final String string) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getBaseContext(), string, Toast.LENGTH_LONG).show();
			}
		});
	}
	public void onResume() {
		super.onResume();
		// The page name here must match the one given to onPageEnd in onPause so the analytics
		// library can pair the two.
		MobclickAgent.onPageStart("ShareScreen");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShareScreen");
		MobclickAgent.onPause(this);
	}
}
