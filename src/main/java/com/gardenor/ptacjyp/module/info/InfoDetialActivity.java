/*
 * Shows one news item passed in through the intent. onCreate reads the serialized InfoEntity, and
 * initView fills the title, type and time fields and renders the item's HTML in a WebView. Before
 * rendering, the HTML is parsed with Jsoup, images are set to full width, relative image paths get
 * the server host prefix, and the result goes through a Jsoup Cleaner.
 */
package com.gardenor.ptacjyp.module.info;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.annotation.SuppressLint;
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
import com.gardenor.ptacjyp.module.download.CommonValue;
import com.gardenor.ptacjyp.module.info.entity.InfoEntity;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 咨讯资讯详情类,直接显示html页面
 * 
 */
public class InfoDetialActivity extends BaseActivity implements CommonValue {

	/** 上下文 */
	private Context mContext;

	/** 自身引用 */
	private InfoDetialActivity mActivity;

	private MyApplication mApplication;

	/** 返回键 */
	@InjectView(id = R.id.iv_SimpleBack, click = "toBack")
	private ImageButton mBackButton;

	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;

	@InjectView(id = R.id.tv_info_title)
	private TextView mInfoTitle;

	@InjectView(id = R.id.tv_info_timer)
	private TextView mInfoTime;

	@InjectView(id = R.id.tv_info_level)
	private TextView mInfoLevel;

	// 现在就是直接显示HTML
	@InjectView(id = R.id.wv_info_abstract)
	private WebView mInfoContent;

	@InjectView(id = R.id.ll_info_message)
	private LinearLayout mLLInfo;

	@InjectView(id = R.id.ll_info_message)
	private LinearLayout mLLAccessory;

	/** 资讯实体 */
	private InfoEntity mInfoEntity;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_detial);
		mActivity = this;
		mContext = mActivity;
		mApplication = MyApplication.getInstance();
		// This is a placeholder title; initView replaces it with the item's title when an entity
		// is present.
		mModuleTitle.setText(getResources()
				.getString(R.string.act_info_title));
		if (mInfoEntity == null) {
			// The key matches the extra that InfoAdapter puts when a list row is tapped.
			mInfoEntity = (InfoEntity) getIntent().getSerializableExtra(
					"mInfoEntity");
		}
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		// With no entity, the screen keeps the default title and an empty WebView.
		if (mInfoEntity != null) {
			mModuleTitle.setText(mInfoEntity.getTitle().trim());
			mInfoTitle.setText(mInfoEntity.getTitle().trim());
			mInfoLevel.setText(mInfoEntity.getType().trim());
			// createTime holds epoch milliseconds as a string, and a non-numeric value makes
			// Long.parseLong throw NumberFormatException.
			mInfoTime.setText(EaDateUtil.getStringByFormat(
					Long.parseLong(mInfoEntity.getCreateTime()),
					"yyyy\u5e74MM\u6708dd\u65e5 HH:mm"));

			WebSettings webSettings = mInfoContent.getSettings();
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setDisplayZoomControls(false);
			webSettings.setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);

			mInfoContent.setBackgroundResource(R.color.transparent);

			Document doc = Jsoup.parse(mInfoEntity.getContent());
			Elements imgEles = doc
					.select("img");
			// Sets width=100% on every img in one call so that images fit the single-column
			// layout.
			imgEles.attr(
					"width",
					"100%");
			for (int i = 0; i < imgEles.size(); i++) {
				Element imgEle = imgEles.get(i);
				// 相对地址的图片补全为服务器地址,网络地址和base64图片保持不变
				if (imgEle
						.attr("src")
						.contains("http")
						|| imgEle
								.attr("src")
								.contains("base64")) {
				} else {
					// For example, src "/upload/a.png" becomes HttpConfig.HOST_URL +
					// "/upload/a.png". The checks use contains, so a src with "http" or "base64"
					// anywhere in it is left as it is.
					imgEle.attr(
							"src",
							HttpConfig.HOST_URL
									+ imgEle.attr(
											"src")
											.toString());
				}
			}
			// The relaxed whitelist is widened so that img src may use the data protocol, which
			// keeps base64 images, and so that style survives on every element. The Cleaner copies
			// only the allowed body content into a new document.
			Whitelist whitelist = Whitelist.relaxed()
					.addProtocols("img", "src", "data")
					.addAttributes(":all", "style");
			Document contentDoc = new Cleaner(whitelist).clean(doc);
			// The base URL is empty, so relative paths would not resolve; that is why image paths
			// were made absolute above.
			mInfoContent.loadDataWithBaseURL("", contentDoc.html(), "text/html",
					"UTF-8", null);

			mInfoTitle.setCompoundDrawables(null, null, null, null);
		}

	}

	/**
	 * 返回键绑定事件
	 * 
	 * @param view
	 */
	public void toBack(View view) {
		finish();
	}

}
