/*
 * Shows one homework item to a parent. The item passed in the launching intent fills the title,
 * time, rich-text body and teacher attachments, while a request to the homework-detail endpoint
 * decides which upload button, submission panel and grading panel appear. onCreate must load the
 * intent entity in initData before initView reads it; initData also starts the network request,
 * whose callback runs later on the UI thread. Attachment metadata is fetched on short-lived worker
 * threads that post their results to filesUiHandler, which inflates one row per file. Returning
 * from the submit screen with RESULT_OK repeats the detail request to refresh the panels.
 */
package com.gardenor.ptacjyp.module.work;

import com.gardenor.ptacjyp.config.AppConstant;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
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
import com.gardenor.ptacjyp.module.work.entity.HomeworkCommentEntity;
import com.gardenor.ptacjyp.module.work.entity.HomeworkStateEntity;
import com.gardenor.ptacjyp.module.work.entity.HomeworkSubmitEntity;
import com.gardenor.ptacjyp.module.work.entity.JSHomeworkStateEntity;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import jk.im.chat.entity.ChatEntity;
import jk.im.util.CommonUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.URLImageParserUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 作业详情
 * 
 */
public class WorkDetialActivity extends BaseActivity implements CommonValue{

	/**
	 * Set in onCreate. mActivity and mContext both point to this activity and serve as the context
	 * for downloads, image loading and the network task.
	 */
	private WorkDetialActivity mActivity;
	private Context mContext;
	private MyApplication mApplication;
	/**
	 * The homework message received as the "mRichMsgEntity" intent extra. It is loaded once in
	 * initData and passed on unchanged to the submit screen.
	 */
	private ChatEntity mRichMsgEntity;
	@Inject
	private DhDB mDhDB;

	// 标题栏
	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
	private ImageButton mBackButton; // 返回
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;

	// 作业內容
	@InjectView(id = R.id.tv_homework_title)
	private TextView mRichTitle;
	@InjectView(id = R.id.tv_homework_timer)
	private TextView mRichTimer;
	@InjectView(id = R.id.wv_homework_abstract)
	private WebView mRichAbstract;
	@InjectView(click = "toUplode", id = R.id.btn_to_uplode_homework)
	private Button mRichUplodeHomework;
	@InjectView(id = R.id.ll_homework_message)
	private LinearLayout mLLAccessory;

	// 提交作业信息
	@InjectView(id = R.id.btn_already_submit)
	private Button mAlreadySubmit;
	@InjectView(id = R.id.tv_submit_work_timer)
	private TextView mSendWorkTime;
	@InjectView(id = R.id.wv_submit_work_abstract)
	private WebView mSendWorkContent;
	@InjectView(id = R.id.ll_submit_work)
	private LinearLayout mAlreadySubmitWork;

	// 老师评语+等级
	@InjectView(id = R.id.tv_work_grade_title)
	private TextView mGradeNick;
	@InjectView(id = R.id.tv_work_grade_timer)
	private TextView mGradeTime;
	@InjectView(id = R.id.tv_work_grade_score)
	private TextView mGradeScore;
	@InjectView(id = R.id.tv_work_grade_abstract)
	private TextView mGradeAbstract;
	@InjectView(id = R.id.ll_work_grade)
	private LinearLayout mAlreadyGrade;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Worker threads
	 * send what=0 for teacher attachments and what=1 for the student's own submitted files, each
	 * with fileName, fileSize and url in the bundle.
	 */
	final Handler filesUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String fileName = msg.getData().getString("fileName");
			int fileSize = msg.getData().getInt("fileSize");
			final String url = msg.getData().getString("url");
			switch (msg.what) {
			// Teacher attachment row: it shows the name and formatted size, and wires the row's
			// download hint to a DownloadEntity built from the same url, name and size.
			case 0:
				View view = getLayoutInflater().inflate(
						R.layout.item_homework_doc, null);
				TextView tvAccessoryName = (TextView) view
						.findViewById(R.id.tv_homework_accessory_doc_name);
				TextView tvAccessorySize = (TextView) view
						.findViewById(R.id.tv_homework_accessory_doc_size);
				ImageView view1 = (ImageView) view
						.findViewById(R.id.iv_homework_accessory_icon);
				TextView tvDownloadHint = (TextView) view
						.findViewById(R.id.tv_to_download_doc);
				tvAccessoryName.setText(fileName);
				tvAccessorySize.setText(FileUtil.getFileSize(Double
						.valueOf(fileSize)));
				// 添加view到指定的布局中
				mLLAccessory.addView(view);

				DownloadEntity downloadEntity = new DownloadEntity();
				downloadEntity.setUrl(url);
				downloadEntity.setFileName(fileName);
				downloadEntity.setFileSize(fileSize + "");
				DownloadUtil.setDownLoadListener(mContext, downloadEntity,
						tvDownloadHint);
				break;
			// A submitted-file row shows only the name and gets no download hook.
			case 1:
				View myFileView = getLayoutInflater().inflate(
						R.layout.item_homework_submit_accessory, null);
				TextView myFileAccessoryName = (TextView) myFileView
						.findViewById(R.id.tv_rich_accessory_name);
				myFileAccessoryName.setText(fileName);
				mAlreadySubmitWork.addView(myFileView);
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android does not allow window features to be
		// requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_parent_detial);
		mActivity = this;
		mContext = mActivity;
		mApplication = MyApplication.getInstance();
		// Placeholder title; initView replaces it with the homework title.
		mModuleTitle.setText(getResources().getString(R.string.act_work_title));

		// initData has to run first because initView dereferences mRichMsgEntity without a null
		// check.
		initData();
		initView();
	}

	private void initView() {
		// getTime must hold epoch milliseconds as a decimal string; Long.parseLong throws on
		// anything else.
		mRichTimer.setText(EaDateUtil.getStringByFormat(
				Long.parseLong(mRichMsgEntity.getTime()), "yyyy年MM月dd日 HH:mm"));
		// Only isSubmit equal to "1" marks the homework as needing a hand-in, and the suffix is
		// then added to both the body title and the bar title.
		if (mRichMsgEntity.getIsSubmit() != null
				&& "1".equals(mRichMsgEntity.getIsSubmit())) {
			mRichTitle.setText(mRichMsgEntity.getTitle() + "  (需交作业)");
			mModuleTitle.setText(mRichMsgEntity.getTitle() + "  (需交作业)");
		} else {
			mRichTitle.setText(mRichMsgEntity.getTitle());
			mModuleTitle.setText(mRichMsgEntity.getTitle());
		}
		// 处理WebView
		WebSettings webSettings = mRichAbstract.getSettings();
		// 设置支持使用js打开新的窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);// 去掉缩放按钮
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setSupportZoom(false);// 不支持缩放
		webSettings.setBuiltInZoomControls(true);
		mRichAbstract.setBackgroundResource(R.color.transparent);
		// Image tags get width 100% so pictures fit the single-column layout; the relaxed
		// whitelist keeps the img width attribute through cleaning.
		Document doc = Jsoup.parse(mRichMsgEntity.getContent());
		Elements elements = doc.select("img");
		elements.attr("width", "100%");
		for (int i = 0; i < elements.size(); i++) {
			Element imgElement = elements.get(i);
			// Relative sources are made absolute against HOST_URL, so "/upload/a.png" becomes
			// HOST_URL + "/upload/a.png". A src containing "http" or "base64" is left as is. This
			// must happen before sanitizeContent, whose protocol check would otherwise drop src
			// values it cannot resolve.
			if (!imgElement.attr("src").contains("http")
					&& !imgElement.attr("src").contains("base64")) {
				imgElement.attr("src", HttpConfig.HOST_URL
						+ imgElement.attr("src"));
			}
		}
		// The base URL is empty, so every image link must already be absolute or a data URI.
		mRichAbstract.loadDataWithBaseURL("", sanitizeContent(doc).html(),
				"text/html", "UTF-8", null);

		String files = mRichMsgEntity.getDocUrls();
		// With no attachments, the title's compound drawables are cleared and the attachment loop
		// is skipped.
		if (files == null || "".equals(files.trim())) {
			mRichTitle.setCompoundDrawables(null, null, null, null);
			return;
		}
		// For example, "[a.doc, b.pdf]" becomes "a.doc, b.pdf"; each comma-separated piece is then
		// trimmed and prefixed with HOST_URL.
		String fileSubDouhao = SubStringDouhao(files);
		String[] lsString = fileSubDouhao.split(",");
		for (int i = 0; i < lsString.length; i++) {
			final String url = HttpConfig.HOST_URL
					+ lsString[i].trim();
			// One thread per file keeps the URL lookups for name and size off the UI thread.
			// Because the threads finish independently, rows can appear in a different order from
			// the list.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String fileName = FileUtil.getNetFileName(url);
					int fileSize = FileUtil.getContentLengthFromUrl(url);
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("fileName", fileName);
					bundle.putInt("fileSize", fileSize);
					bundle.putString("url", url);
					msg.setData(bundle);
					filesUiHandler.sendMessage(msg);
				}
			}).start();
		}

	}

	/**
	 * Builds a new document from the body that keeps only the tags and attributes allowed by
	 * jsoup's relaxed whitelist. Img src may also use the data protocol, so base64 inline images
	 * survive alongside http and https ones.
	 */
	private static Document sanitizeContent(Document doc) {
		Whitelist whitelist = Whitelist.relaxed().addProtocols("img", "src",
				"data");
		return new Cleaner(whitelist).clean(doc);
	}

	/**
	 * Strips one surrounding pair of square brackets, but only when the string both starts with
	 * "[" and ends with "]"; otherwise it returns the string unchanged. An input of "[]" gives an
	 * empty string.
	 */
	private String SubStringDouhao(String fileUrl) {
		if (fileUrl.startsWith("[") && fileUrl.endsWith("]")) {
			int i = fileUrl.indexOf("[");
			int j = fileUrl.lastIndexOf("]");
			fileUrl = fileUrl.substring(i + 1, j);
		}
		return fileUrl;
	}

	private void initData() {
		// The null check makes this a one-time load. The request uses the parent id held by the
		// application and the homework's richId.
		if (null == mRichMsgEntity) {
			mRichMsgEntity = (ChatEntity) getIntent().getSerializableExtra(
					"mRichMsgEntity");
			// parentId
			getTheHomeworkDetial(mApplication.mParentId,
					mRichMsgEntity.getRichId());
		}
	}

	public void toBack(View v) {
		finish();
	}

	/**
	 * Opens the submit screen with the same entity; its result comes back through onActivityResult
	 * under RESULT_SUBMIT_HOMEWORK.
	 */
	public void toUplode(View v) {
		Intent toSubmitInt = new Intent(mActivity, WorkSubmitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mRichMsgEntity", mRichMsgEntity);
		toSubmitInt.putExtras(bundle);
		startActivityForResult(toSubmitInt, AppConstant.RESULT_SUBMIT_HOMEWORK);
	}

	/**
	 * 获取作业详情
	 * 
	 * @param parentId
	 */
	private void getTheHomeworkDetial(String parentId, String homeworkId) {
		String url = HttpConfig.HOST_API_URL + "/apphomework/parentQueryHomeworkDetail.do";
		DhNet net = new DhNet(url);
		net.addParam("parentId", parentId);
		net.addParam("homeworkId", homeworkId);
		net.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		net.doGet(new NetTask(mActivity) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				Gson gson = new Gson();
				// The whole response JSON is mapped with Gson. Only msgCode "1" with a non-null
				// homework counts as success; any other response shows the failure toast.
				JSHomeworkStateEntity jsHomeworkStateEntity = gson.fromJson(
						response.jSON().toString(),
						JSHomeworkStateEntity.class);
				if (null != jsHomeworkStateEntity
						&& null != jsHomeworkStateEntity.getMsgCode()
						&& "1".equals(jsHomeworkStateEntity.getMsgCode())) {
					HomeworkStateEntity homeworkState = jsHomeworkStateEntity
							.getHomework();
					if (null != homeworkState) {
						if (null != homeworkState.getType()
								&& !"".equals(homeworkState.getType())) {
							// A null, empty or unrecognised type leaves every panel's visibility
							// as the layout declared it, but the submission and comment fields
							// below are still filled.
							switch (homeworkState.getType()) {
							case "1":
							case "2":
								// 作业未提交，按需显示提交按钮
								if (null != mRichMsgEntity.getIsSubmit()
										&& "1".equals(mRichMsgEntity
												.getIsSubmit())) {
									mRichUplodeHomework
											.setVisibility(View.VISIBLE);
								} else {
									mRichUplodeHomework.setVisibility(View.GONE);
								}
								mAlreadySubmit.setVisibility(View.GONE);
								break;
							case "3":
								// 学生作业已交，老师未点评
								mAlreadySubmit.setVisibility(View.VISIBLE);
								mRichUplodeHomework.setVisibility(View.GONE);
								mAlreadySubmitWork.setVisibility(View.VISIBLE);
								mAlreadyGrade.setVisibility(View.GONE);
								break;
							case "4":
								// 学生作业已交，老师点评
								mAlreadySubmit.setVisibility(View.VISIBLE);
								mRichUplodeHomework.setVisibility(View.GONE);
								mAlreadySubmitWork.setVisibility(View.VISIBLE);
								mAlreadyGrade.setVisibility(View.VISIBLE);
								break;
							default:
								break;
							}
						}
						// 学生作业
						HomeworkSubmitEntity SubmitHomework = homeworkState
								.getAppHomeworkStudent();
						// The student's own answer is rendered like the homework body, with the
						// same image rewriting and cleaning, except that built-in zoom controls
						// are off.
						if (null != SubmitHomework) {
							mSendWorkTime
									.setText(EaDateUtil
											.formatDateTimeMillis2Desc(
													SubmitHomework
															.getCreateTime(),
													"yyyy年MM月dd"));
							WebSettings webSettings = mSendWorkContent
									.getSettings();
							webSettings
									.setJavaScriptCanOpenWindowsAutomatically(true);
							webSettings
									.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							webSettings.setDisplayZoomControls(false);
							webSettings.setJavaScriptEnabled(true);
							webSettings.setLoadWithOverviewMode(true);
							webSettings.setSupportZoom(false);
							webSettings.setBuiltInZoomControls(false);
							mSendWorkContent
									.setBackgroundResource(R.color.transparent);
							Document doc = Jsoup.parse(SubmitHomework
									.getDescn());
							Elements elements = doc.select("img");
							elements.attr("width", "100%");
							for (int i = 0; i < elements.size(); i++) {
								Element imgElement = elements.get(i);
								if (!imgElement.attr("src").contains("http")
										&& !imgElement.attr("src").contains(
												"base64")) {
									imgElement.attr("src", HttpConfig.HOST_URL
											+ imgElement.attr("src"));
								}
							}
							mSendWorkContent.loadDataWithBaseURL("",
											sanitizeContent(doc).html(), "text/html",
											"UTF-8", null);

							// Unlike docUrls, this list is not bracket-stripped. It is split on
							// commas, and each trimmed entry becomes a what=1 row.
							String files = SubmitHomework.getFileUrl();
							if (files != null && !"".equals(files)) {
								String[] lsString = files.split(",");
								for (int i = 0; i < lsString.length; i++) {
									final String url = HttpConfig.HOST_URL
											+ lsString[i].trim();
									new Thread() {
										@Override
										public void run() {
											String fileName = FileUtil
													.getNetFileName(url);
											int fileSize = FileUtil
													.getContentLengthFromUrl(url);
											Message msg = new Message();
											msg.what = 1;
											Bundle bundle = new Bundle();
											bundle.putString("fileName",
													fileName);
											bundle.putInt("fileSize", fileSize);
											bundle.putString("url", url);
											msg.setData(bundle);
											filesUiHandler.sendMessage(msg);
										}
									}.start();
								}
							}
						}

						// 老师点评
						HomeworkCommentEntity AppTeacher = homeworkState
								.getAppTeacher();
						if (null != AppTeacher) {
							mGradeNick.setText(AppTeacher.getNick());
							mGradeTime.setText(CommonUtils.DateFormat(AppTeacher
									.getCommentTime()));
							// Score codes 1 to 4 map to the four grade labels; any other code
							// leaves the score text unchanged.
							switch (AppTeacher.getScore()) {
							case "1":
								mGradeScore.setText("优");
								break;
							case "2":
								mGradeScore.setText("良");
								break;
							case "3":
								mGradeScore.setText("中");
								break;
							case "4":
								mGradeScore.setText("差");
								break;
							default:
								break;
							}

							// The remark is HTML. URLImageParserUtil is passed as Html's
							// ImageGetter to supply drawables for any img tags in it.
							mGradeAbstract.setText(Html.fromHtml(
									AppTeacher.getRemark(), new URLImageParserUtil( null,
											mGradeAbstract, mContext, mActivity), null));
						}

					}else {
						toast("获取 作业详情失败,请稍后再试");
					}
				}else {
					toast("获取 作业详情失败,请稍后再试");
				}
			}

			@Override
			public void doInBackground(Response response) {
				// Logs the raw response text under TAG.
				Log.i(TAG, response.plain());
			}

			// Defers entirely to NetTask's error handling and adds nothing of its own.
			public void onErray(Response response) {
				super.onErray(response);
			}
		});
	}

	private void toast(CharSequence crouton) {
		Toast.makeText(this, crouton, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as backing out of the submit screen, skips the
		// refresh.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AppConstant.RESULT_SUBMIT_HOMEWORK:
				// 提交页面回来--重新网络请求，刷新页面
				
				getTheHomeworkDetial(mApplication.mParentId,
						mRichMsgEntity.getRichId());

				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking uses the name "SplashScreen", and onPause ends the same name so the start
		// and end pair up.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
