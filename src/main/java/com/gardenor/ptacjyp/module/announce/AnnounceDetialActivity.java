/*
 * Displays one announcement received through the Intent extra "mAnnounceEntity". It fills the
 * title, type and formatted creation time, then rewrites the HTML body with jsoup. Images are
 * stretched to full width, relative image sources are prefixed with HttpConfig.HOST_URL, and the
 * document is passed through a relaxed whitelist that also keeps style attributes and data: image
 * sources. The cleaned HTML is then loaded into a WebView with JavaScript enabled and zoom
 * disabled.
 */
package com.gardenor.ptacjyp.module.announce;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.module.announce.entity.AnnounceEntity;
import com.gardenor.ptacjyp.module.download.CommonValue;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class AnnounceDetialActivity extends BaseActivity implements CommonValue {

	@InjectView(id = R.id.tv_announce_title)
	private TextView mAnnounceTitle;
	@InjectView(id = R.id.tv_announce_level)
	private TextView mAnnounceLevel;
	@InjectView(id = R.id.tv_announce_timer)
	private TextView mAnnounceTime;
	@InjectView(id = R.id.ll_announce_message, click = "")
	private LinearLayout mLLAnnounce;
	@InjectView(id = R.id.ll_announce_message, click = "")
	private LinearLayout mLLAccessory;
	@InjectView(id = R.id.wv_announce_abstract)
	private WebView mAnnounceContent;
	@InjectView(id = R.id.iv_SimpleBack, click = "toBack")
	private ImageButton mBackButton;
	// 模块名称
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;

	private AnnounceEntity mAnnounceEntity;

	private AnnounceDetialActivity mActivity;
	private Context mContext;
	private MyApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_announce_detial);
		mActivity = this;
		mContext = mActivity;
		mApplication = MyApplication.getInstance();
		mModuleTitle.setText(getResources().getString(R.string.act_announce_title));
		// The entity comes only from the Intent extra. If the extra is absent, initView skips
		// everything and the screen keeps only the module title.
		if (null == mAnnounceEntity) {
			mAnnounceEntity = (AnnounceEntity) getIntent().getSerializableExtra("mAnnounceEntity");
		}

		initView();
	}

	private void initView() {

		if (mAnnounceEntity != null) {
			// Title and type must be non-null, or trim() throws, and nothing in onCreate catches
			// that exception.
			mModuleTitle.setText(mAnnounceEntity.getTitle().trim());
			mAnnounceTitle.setText(mAnnounceEntity.getTitle().trim());
			mAnnounceLevel.setText(mAnnounceEntity.getType().trim());
			// createTime must be a numeric string, or Long.parseLong throws NumberFormatException.
			// The parsed long is formatted into a Chinese year-month-day hour:minute pattern.
			mAnnounceTime.setText(EaDateUtil.getStringByFormat(Long.parseLong(mAnnounceEntity.getCreateTime()), "yyyy年MM月dd日 HH:mm"));
			WebSettings webSettings = mAnnounceContent.getSettings();
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应屏幕
			webSettings.setDisplayZoomControls(false);// 隐藏原生的缩放控件
			webSettings.setJavaScriptEnabled(true);// 支持js
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSupportZoom(false);// false不允许用户缩放
			webSettings.setBuiltInZoomControls(false);// 不显示内置缩放控件

			mAnnounceContent.setBackgroundResource(R.color.transparent);

			org.jsoup.nodes.Document document = Jsoup.parse(mAnnounceEntity.getContent());

			document.select("img").attr("width", "100%");
			// A width of 100% makes each image scale to the WebView width, which works with the
			// single-column layout set above.
			Elements imgElements = document.select("img");
			imgElements.attr("width", "100%");
			// 相对路径的图片补全服务器地址
			for (int i = 0; i < imgElements.size(); i++) {
				Element imgElement = imgElements.get(i);
				// Example: a src of "/upload/a.png" becomes HOST_URL + "/upload/a.png". Any src
				// containing "http" or "base64" anywhere in it is left as it is.
				if (!imgElement.attr("src").contains("http") && !imgElement.attr("src").contains("base64")) {
					String newSrc = HttpConfig.HOST_URL + imgElement.attr("src");
					imgElement.attr("src", newSrc);
				}
			}
			// The relaxed whitelist accepts only http and https image sources by default, so
			// relative paths are rewritten to absolute ones before cleaning, which keeps those
			// images. Adding the data protocol keeps inline base64 images as well.
			Whitelist whitelist = Whitelist.relaxed().addAttributes(":all", "style").addProtocols("img", "src", "data");
			document = new Cleaner(whitelist).clean(document);
			// The HTML is loaded from a string with an empty base URL. Images still resolve
			// because their sources were made absolute above.
			mAnnounceContent.loadDataWithBaseURL("", document.html(), "text/html", "UTF-8", null);

			// 清除标题前的图标
			mAnnounceTitle.setCompoundDrawables(null, null, null, null);
		}
	}

	public void toBack(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The same page name is passed to onPageStart here and to onPageEnd in onPause, so
		// analytics can pair the two calls.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
