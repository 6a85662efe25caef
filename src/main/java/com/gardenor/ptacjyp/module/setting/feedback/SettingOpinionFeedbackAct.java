/*
 * Shows a feedback form where the user picks a feedback type and writes a message, then posts both
 * to the server. onCreate binds an empty list to the spinner through an adapter and starts
 * fetching the type names. When the names arrive they are appended to that same list. Tapping
 * submit runs toChackContent, which checks the input and calls toSubmitFeedback. A successful
 * reply closes the screen.
 */
package com.gardenor.ptacjyp.module.setting.feedback;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.FeedbackEntity;
import com.gardenor.ptacjyp.entity.jsonentity.JSFeedbackEntity;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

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
 * 意见反馈界面
 */
public class SettingOpinionFeedbackAct extends BaseActivity {

	/**
	 * Set to the activity itself in onCreate and used as the context for network tasks and toasts.
	 */
	private Context mContext;
	private MyApplication mApplication;
	private SettingOpinionFeedbackAct mActivity;
	@InjectView(id = R.id.iv_SimpleBack)
	private ImageButton back;
	@InjectView(id = R.id.tv_module_title)
	private TextView title;
	// 反馈类型
	@InjectView(id = R.id.spr_feedback_type)
	private Spinner spinner;
	/**
	 * Backing list shared with the adapter. It starts empty and is filled only by a successful
	 * type request, so the spinner has no selection until then.
	 */
	private List<String> spinnerDataList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	// 编辑反馈内容
	@InjectView(id = R.id.et_edit_content)
	private EditText mFeedbackContent;
	// 提交反馈意见
	@InjectView(id = R.id.btn_btn_feedback, click = "toChackContent")
	private Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_option_feedback);
		mActivity = this;
		mContext = mActivity;
		mApplication = MyApplication.getInstance();
		title.setText("意见反馈");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置反馈类型数据
		adapter = new ArrayAdapter<String>(this,
				R.layout.widget_simple_spinner_item, spinnerDataList);
		// 定义下拉的样式
		adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Started after the adapter is attached, so the reply can fill the spinner just by adding
		// to spinnerDataList.
		getFeedbackTypes();
	}

	/**
	 * 获取反馈意见的类型
	 */
	private void getFeedbackTypes() {
		String getNumURL = HttpConfig.HOST_API_URL + "/appuser/getFeedbackType.do";
		DhNet dhNet = new DhNet(getNumURL);
		NetTask netTask = new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {

				Gson gson = new Gson();
				JSFeedbackEntity entity = gson.fromJson(
						response.jSON().toString(), JSFeedbackEntity.class);
				// Any missing piece of the reply sets this flag and leads to a single error toast:
				// a null entity, a code other than "1", no type object or no name list.
				boolean ISERROR = false;

				if (entity != null) {
					String msgCode = entity.getMsgCode();
					// Only the exact string "1" counts as success, so the null and empty checks
					// cannot change the outcome.
					if (msgCode != null && !"".equals(msgCode)
							&& "1".equals(msgCode)) {
						FeedbackEntity feedbackEntity = entity.getFeedbackType();
						if (feedbackEntity != null) {
							if (feedbackEntity.getTypeName() != null) {
								// The adapter shows spinnerDataList directly, so appending and
								// notifying is enough. A second reply would append the names
								// again.
								spinnerDataList.addAll(feedbackEntity
										.getTypeName());
								adapter.notifyDataSetChanged();
							} else {
								ISERROR = true;
							}
						} else {
							ISERROR = true;
						}
					} else {
						ISERROR = true;
					}
				} else {
					ISERROR = true;
				}
				if (ISERROR) {
					showToast("网络连接异常,请稍候再试");
				}
			}

		};
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(netTask);
	}

	/**
	 * Click handler bound to the submit button by name in its InjectView annotation, so renaming
	 * this method breaks that binding.
	 */
	public void toChackContent(View v) {
		String feedbackContent = mFeedbackContent.getText().toString().trim();
		Object selectedType = spinner.getSelectedItem();
		// No selection means the type list never loaded, so the network error message is shown and
		// nothing is sent.
		if (selectedType == null) {
			showToast("网络连接异常,请稍候再试");
			return;
		}
		String feedbackType = selectedType.toString();
		spinner.getSelectedItemPosition();
		// The content was trimmed above, so input made only of spaces counts as empty and gets the
		// prompt instead of a request.
		if (!StrUtil.isEmpty(feedbackContent)) {
			toSubmitFeedback(feedbackContent, feedbackType);
		} else {
			showToast("请留下您的宝贵意见");
		}
	}

	/**
	 * 提交意见反馈
	 */
	public void toSubmitFeedback(String feedbackContent, String feedbackType) {
		String getNumURL = HttpConfig.HOST_API_URL + "/appuser/saveFeedback.do";
		DhNet dhNet = new DhNet(getNumURL);
		// The user id is read from the shared application object at the moment of submitting.
		dhNet.addParam("id", mApplication.mUserId);
		dhNet.addParam("type", feedbackType);
		dhNet.addParam("content", feedbackContent);
		NetTask netTask = new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {

				JSONObject json = response.jSON();
				try {
					// Here msgCode is read as a number, unlike the string code in the type
					// request. A value of 1 shows a thank-you toast and closes the screen;
					// anything else shows the server's msg text.
					int msgCode = json.getInt("msgCode");
					String msg = json.getString("msg");
					if (msgCode == 1) {
						showToast("您提交的意见我们会尽快解决");
						finish();
					} else {
						showToast(msg);
					}

				} catch (JSONException e) {
					// A reply without msgCode or msg only prints the stack trace. The user gets no
					// toast and the screen stays open.
					e.printStackTrace();
				}

			}
		};
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doPost(netTask);
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume under the same name; the start and end calls
		// must match to be paired.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
