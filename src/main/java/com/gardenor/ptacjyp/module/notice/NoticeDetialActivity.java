/*
 * Shows one notice passed in through the launching Intent: its title, formatted time, HTML body in
 * a WebView, and a row for each attached file. onCreate runs initData before initView, because
 * initView draws nothing while the entity is null. The body is parsed with Jsoup, its images are
 * resized and given absolute addresses, and it is then filtered through a whitelist before
 * loading. Each attachment's name and size are fetched on a background thread. The results reach
 * the UI thread through filesUiHandler, which builds the attachment row and hooks up its download
 * action.
 */
package com.gardenor.ptacjyp.module.notice;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.module.download.CommonValue;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.download.DownloadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import jk.im.chat.entity.ChatEntity;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.FileUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 通知具体信息
 * @ClassName: NoticeDetialActivity
 */
public class NoticeDetialActivity extends BaseActivity implements CommonValue{

	@InjectView(id = R.id.wv_notice_abstract)
	private WebView mRichAbstract ;
	@InjectView(id = R.id.tv_notice_timer)
	private TextView mRichTimer ;
	@InjectView(id = R.id.tv_notice_title)
	private TextView mRichTitle ;
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle ;
	@InjectView(click = "toBack",id=R.id.iv_SimpleBack)
	private ImageButton mBackButton ;
	/**
	 * filesUiHandler appends one row per attachment here, in the order the background lookups
	 * finish rather than the order of the URL list.
	 */
	@InjectView(id = R.id.ll_rich_message)
	private LinearLayout mLLAccessory ;

	public ValueFix fixer;


	private ChatEntity mRichMsgEntity ;
	private NoticeDetialActivity mActivity;

	private Context mContext;
	private MyApplication mApplication;
	@Inject
	private DhDB mDhDB;

	protected ImageLoader imageLoader = ImageLoader.getInstance();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_parent_detial);

		mActivity = this;
		mContext = mActivity;
		mApplication = MyApplication.getInstance();

		mModuleTitle.setText(getResources().getString(R.string.act_notice_title));
		fixer = IocContainer.getShare().get(ValueFix.class);
		initData();
		initView();
	}


	//初始化View
	private void initView(){

		if(mRichMsgEntity != null ){
			mModuleTitle.setText(mRichMsgEntity.getTitle());
			mRichTitle.setText(mRichMsgEntity.getTitle());
			// The stored time must parse as a long, or parseLong throws NumberFormatException out
			// of onCreate. It is shown as year-month-day hour:minute.
			mRichTimer.setText(EaDateUtil.getStringByFormat(Long.parseLong(mRichMsgEntity.getTime()),"yyyy年MM月dd日 HH:mm"));

			WebSettings webSettings = mRichAbstract.getSettings();
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setDisplayZoomControls(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);

			//背景设为透明
			mRichAbstract.setBackgroundResource(R.color.transparent);

			//修改图片宽度自适应,补全相对图片地址
			Document doc = Jsoup.parse(mRichMsgEntity.getContent());
			Elements contentText = doc.select("img");
			contentText.attr("width", "100%");
			for(int i =0 ; i< contentText.size(); i++){
				Element e = contentText.get(i) ;
				// Sources containing "http" or "base64" are left alone. Any other, such as
				// "/upload/a.png", becomes HttpConfig.HOST_URL followed by "/upload/a.png".
				if(e.attr("src").contains("http")||e.attr("src").contains("base64")){

				}else{
					e.attr("src", HttpConfig.HOST_URL+e.attr("src"));
				}
			}

			// Extends Jsoup's relaxed list with span, font and hr, with style and align on every
			// tag, and with font's color, size and face. The data protocol on img src lets inline
			// base64 images survive cleaning, and preserveRelativeLinks keeps src values that are
			// not absolute.
			Whitelist whitelist = Whitelist.relaxed()
					.addTags("span", "font", "hr")
					.addAttributes(":all", "style", "align")
					.addAttributes("font", "color", "size", "face")
					.addProtocols("img", "src", "data")
					.preserveRelativeLinks(true);
			// Only the body's inner HTML is cleaned, with an empty base URI, so the WebView
			// receives the filtered fragment.
			String content = Jsoup.clean(doc.body().html(), "", whitelist);

			mRichAbstract.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);

			String files = mRichMsgEntity.getDocUrls() ;
			// If docUrls is null, empty or blank there are no attachments, so the title's compound
			// drawables are cleared instead.
			if(files != null && !"".equals(files.trim())){
				files = SubStringDouhao(files);
				// For example "[a.doc, b.pdf]" becomes "a.doc, b.pdf" and splits into two entries;
				// each is trimmed and prefixed with HttpConfig.HOST_URL.
				String[] filesUrl = files.split(",");
				for (int i = 0; i < filesUrl.length; i++) {
					final String url =  HttpConfig.HOST_URL+filesUrl[i].trim() ;
					// Each file is looked up on its own thread, off the UI thread. The results are
					// handed back as a what=0 message carrying fileName, fileSize and url.
					new Thread(){
						public void run() {
							try {
								String fileName = FileUtil.getNetFileName(url);
								int fileSize = FileUtil.getContentLengthFromUrl(url);
								Message msg = new Message();
								msg.what = 0 ;
								Bundle bd = new Bundle();
								bd.putString("fileName", fileName);
								bd.putInt("fileSize", fileSize);
								bd.putString("url", url);
								msg.setData(bd);
								filesUiHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								// Toasts must be shown on the UI thread, so a failed lookup posts
								// one there, and no row is added for that file.
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "获取附件异常", Toast.LENGTH_SHORT).show();
									}
								});
							}
						};
					}.start();
				}

			}else{
				mRichTitle.setCompoundDrawables(null, null, null, null) ;
			}
		}
	}



	/**
	 * Strips one pair of enclosing square brackets, only when the string both starts with "[" and
	 * ends with "]". For example "[x,y]" gives "x,y", "[]" gives "", and "x,y]" comes back
	 * unchanged.
	 */
	private String SubStringDouhao(String files) {
		if(files.startsWith("[")&&files.endsWith("]")){
			int i = files.indexOf("[");
			int j = files.lastIndexOf("]");
			files = files.substring(i+1,j);
		}
		return files;
	}
	/**
	 * 获取数据
	 * @Title: initData
	 */
	private void initData(){
		// Reads the ChatEntity the caller stored under "mRichMsgEntity". If it is absent the field
		// stays null and only the default module title is shown.
		if(mRichMsgEntity == null){
			mRichMsgEntity = (ChatEntity) getIntent().getSerializableExtra("mRichMsgEntity");
		}
	}

	//后退
	public void toBack(View v){
		finish();
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper; that lets it add views in
	 * response to messages from the worker threads.
	 */
	final Handler filesUiHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			View view ;
			TextView tvAccessoryName  ;
			TextView tvAccessorySize ;
			ImageView ivAccessoryTypeIcon ;
			TextView tvDownloadHint ;
			switch (msg.what) {
			// Builds one attachment row with the name, a formatted size and a type icon chosen
			// from the file name. Its download hint is wired by DownloadUtil to a DownloadEntity
			// holding the same url, name and size.
			case 0:
				String fileName = msg.getData().getString("fileName");
				int fileSize = msg.getData().getInt("fileSize");
				final String url = msg.getData().getString("url") ;
				view = getLayoutInflater().inflate(R.layout.item_homework_doc, null);
				tvAccessoryName = (TextView) view.findViewById(R.id.tv_homework_accessory_doc_name);
				tvAccessorySize = (TextView) view.findViewById(R.id.tv_homework_accessory_doc_size);
				ivAccessoryTypeIcon = (ImageView) view.findViewById(R.id.iv_homework_accessory_icon);
				tvDownloadHint = (TextView) view.findViewById(R.id.tv_to_download_doc);
				tvAccessoryName.setText(fileName);
				tvAccessorySize.setText(FileUtil.getFileSize(Double.valueOf(fileSize)));
				mLLAccessory.addView(view);
				FileUtil.setFileImg(ivAccessoryTypeIcon, fileName);
				DownloadEntity homeworkDocs = new DownloadEntity();
				homeworkDocs.setUrl(url);
				homeworkDocs.setFileName(fileName);
				homeworkDocs.setFileSize(fileSize+"");
				DownloadUtil.setDownLoadListener(mContext,homeworkDocs,tvDownloadHint );
				break;

			default:
				break;
			}

		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and end are recorded in pairs with onPause, under the page name
		// given here.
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
