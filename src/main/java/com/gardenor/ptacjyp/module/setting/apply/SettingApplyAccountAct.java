/*
 * Lets a logged-in user apply for a parent-side account. onCreate loads the saved account
 * preferences and wires a hand-built dropdown of relationships whose choice prefills the reason
 * text. The submit button's injected click handler, toChackContent, checks the form and then calls
 * accountApplication. That method posts the form and, only when the reply's msgCode is 1, builds
 * an apply_account chat message, sends it to the class manager's chat client id and closes the
 * screen. The preferences must be loaded in onCreate before either handler reads stuName,
 * anclientid or managerAnClientId from them.
 */
package com.gardenor.ptacjyp.module.setting.apply;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.arrownock.exception.ArrownockException;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import jk.im.chat.entity.ChatEntity;
import jk.im.chat.helper.ChatMsgHelper;
import jk.im.util.CommonUtils;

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

/**
 * 申请家长端账号
 */
public class SettingApplyAccountAct extends BaseActivity {
	private Context mContext;
	private SettingApplyAccountAct mActivity;
	private MyApplication mApplication;
	
	@InjectView(id = R.id.tv_spinner)
	private TextView mSpinner;
	@InjectView(id = R.id.lv_dropdown)
	private ListView mListView;
	@InjectView(id = R.id.ed_apply_phone_number)
	private EditText phone;
	@InjectView(id = R.id.ed_apply_reason)
	private EditText reason;
	@Inject
	private AccountPerference mAccountPerference;
	
	private String mPhone;
	private String mRelationship;
	private String mApplyContent;
	private int mRelationshipIndex;
	private ArrayAdapter<String> adapter;
	/**
	 * Labels for the dropdown; the chosen position is also sent as userType, so the first label is
	 * sent as 0 and the last, 其他, as 4.
	 */
	private String[] spinnerData = {"父亲", "母亲", "爷爷", "奶奶", "其他"};
	
	@InjectView(id = R.id.tv_module_title)
	private TextView title;
	@InjectView(id = R.id.iv_SimpleBack)
	private ImageButton back;
	
	@InjectView(id = R.id.layout_apply_reason)
	private LinearLayout mLayoutReason;
	
	@InjectView(click = "toChackContent", id = R.id.btn_edit_submit)
	private Button mToChackContent;
	
	/**
	 * Tap counter for the dropdown toggle: an even value opens the list and an odd value closes
	 * it. Only taps on mSpinner change it; picking an item hides the list without changing it.
	 */
	private int i = 0;
	
	/**
	 * Holds the chat message built after the server accepts the application; it stays null until
	 * then.
	 */
	public ChatEntity mChatEntity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apply_account);
		
		mActivity = this;
		mContext = mActivity;
		
		mApplication = MyApplication.getInstance();
		// The preference object is told which account it belongs to before load(), so the later
		// reads of stuName and the chat client ids come from that account.
		mAccountPerference.account = mApplication.mAccount;
		mAccountPerference.load();
		
		title.setText("申请账号");
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mSpinner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On an even count, turn the arrow up, fill the list from spinnerData and show it;
				// the item listener is attached again on each opening.
				if(i % 2 == 0){
					//改变图标向上
					Drawable mDrawable = getResources().getDrawable(R.drawable.iv_dropup);
					// setCompoundDrawables draws only within the bounds already set on the
					// drawable, so the bounds are sized to the icon first.
					mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
					mSpinner.setCompoundDrawables(null, null, mDrawable, null);
					//ArrayAdapter代表的是数据源适配器，该适配器中可以填入相应的数据源
					adapter = new ArrayAdapter<String>(mContext,R.layout.widget_spinner_dropdown_item,spinnerData);
					mListView.setAdapter(adapter);
					
					mListView.setVisibility(View.VISIBLE);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
							// Kept for the userType parameter; for example, picking 母亲 at position
							// 1 later sends "1".
							mRelationshipIndex = position;
							mSpinner.setText(spinnerData[position]);
							
							//选择后将ListView隐藏起来
							mListView.setVisibility(View.GONE);
							TextView tvItem = (TextView) view.findViewById(R.id.tv_spinner_item);
							String viewData = mSpinner.getText().toString().trim();
							if (viewData.equals("与学生的关系")) {
								reason.setText("输入您的申请理由");
							} else if(viewData.equals("其他")) {
								// 其他 clears the text so the user writes their own reason, guided
								// by the hint.
								reason.setText("");
								reason.setHint("请出入申请理由，例如：我是XX哥哥，申请开通家长端账号，请批准");
							} else {
								// For a fixed relationship the reason is prefilled, for example
								// position 0 gives 我是<stuName>的父亲，申请开通家长端账号，请批准.
								reason.setText("我是"+mAccountPerference.stuName+"的"+spinnerData[position]+"，申请开通家长端账号，请批准.");
							}
						}
					});
					
				}else {
					//改变图标向下
					Drawable mDrawable = getResources().getDrawable(R.drawable.iv_dropdown);
					mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
					mSpinner.setCompoundDrawables(null, null, mDrawable, null);
					
					mListView.setVisibility(View.GONE);
				}
				// Counted after either branch, so the next tap on the spinner takes the other
				// branch.
				i++;
			}
		});
		
		// The chat connection is initialised here, before any submit can reach
		// ChatMsgHelper.sendMsgToOne.
		mApplication.initChatConnect();
	}
	
	/**
	 * 申请账号
	 */
	public void toChackContent(View view) {
		
		// Checks run in order and only the first failure is shown: a valid mobile number, a chosen
		// relationship, a non-empty reason, then a manager chat client id to send the request to.
		mPhone = phone.getText().toString();
		mRelationship = mSpinner.getText().toString().trim();
		mApplyContent = reason.getText().toString();
		
		//检查手机号
        if(StrUtil.isEmpty(mPhone) || !StrUtil.isMobileNo(mPhone)){
        	Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if (mRelationship.equals("与学生的关系")) {
        	Toast.makeText(mContext, "请选择与学生的关系", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mApplyContent)) {
        	Toast.makeText(mContext, "请输入申请内容", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mAccountPerference.managerAnClientId)) {
        	Toast.makeText(mContext, "您所在的班级没有班主任", Toast.LENGTH_SHORT).show();
        } else {
        	// The parent id and the relationship index are turned into strings by concatenating
        	// them with "".
        	accountApplication(mApplication.mParentId+"", mPhone, mRelationship, mApplyContent, mRelationshipIndex+"");
        }
	}
	
	/**
	 * 申请账号服务
	 */
	public void accountApplication(String userid, final String mobile, String studentRelation, final String content, String relationshipIndex) {
		// studentRelation carries the relationship label and userType carries its index in
		// spinnerData.
		DhNet net = new DhNet(HttpConfig.HOST_API_URL + "/appuser/accountPass.do");
		net.addParam("userid", userid);
		net.addParam("mobile", mobile);
		net.addParam("studentRelation", studentRelation);
		net.addParam("content", content);
		net.addParam("userType", relationshipIndex);
		
		NetTask task = new NetTask(mActivity) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				
				JSONObject json = response.jSON();
				System.out.println("-----"+json);
				try {
					if(json!=null){
						// Any msgCode other than 1 only toasts the server's msg and keeps the
						// screen open. A missing msgCode or msg throws JSONException, which is
						// printed and leaves the screen unchanged.
						int msgCode = json.getInt("msgCode");
						String msg = json.getString("msg");
						if (msgCode == 1) {	
							mChatEntity = new ChatEntity();
							mChatEntity.currentClientId = mAccountPerference.anclientid;
							
							String[] str = {mAccountPerference.managerAnClientId, mAccountPerference.anclientid};
							// Both client ids, the manager's and the user's, are passed through
							// CommonUtils.sortParties to form the conversation's parties value.
							String parties = CommonUtils.sortParties(str);
							mChatEntity.parties = parties;
							
							// Packs the reason, the mobile in [], a WAIT status in {} and the
							// parent id in (). For example, content abc, mobile 13900001111 and
							// parent 42 give abc[13900001111]{WAIT}(42).
							mChatEntity.message = content + "[" + mobile + "]{" + "WAIT" + "}(" + mApplication.mParentId + ")";
							mChatEntity.type = "apply_account";
							mChatEntity.time = EaDateUtil.getBeijingTime().getTime()+"";
							mChatEntity.status = "sent";
							mChatEntity.fromClientId = mAccountPerference.anclientid;
							
							Map<String, String> customData = new HashMap<String, String>();
							customData.put("chatType", "apply_account");
							customData.put("nickName", mAccountPerference.userNick);
							customData.put("realName", mAccountPerference.username);
							customData.put("roomType", "ROOMTYPE_CLIENT");
							
							try {
								// A send failure is only logged; the success toast and finish()
								// still follow, because the server has already accepted the
								// application.
								ChatMsgHelper.sendMsgToOne(mApplication, mChatEntity, mAccountPerference.managerAnClientId, customData, true);
							} catch (ArrownockException e) {
								e.printStackTrace();
								Log.e(TAG, "发送申请消息失败");
							}
							
							//成功
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							finish();
						} else{
							//失败
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		// Caching is turned off, so every submit reaches the server.
		net.useCache(CachePolicy.POLICY_NOCACHE);
		net.doPost(task);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart/onPageEnd are paired with onResume/onPause under the same page name, so
		// analytics records time spent on this screen.
		MobclickAgent.onPageStart("SettingApplyAccountAct");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingApplyAccountAct");
		MobclickAgent.onPause(this);
	}
}
