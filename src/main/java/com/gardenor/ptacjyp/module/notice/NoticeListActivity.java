/*
 * Lists the notices received by the current client. onCreate binds the adapter, starts a server
 * fetch, shows what the local database already holds, and clears the notice room's unread count;
 * onResume fetches again. Each fetched article is written to the database as a RichMsgEntity row,
 * and the list is rebuilt by reading the database back rather than from the response. Tapping a
 * row opens ChatActivity for the sender's contact, or deletes that sender's notices when no
 * contact is found.
 */
package com.gardenor.ptacjyp.module.notice;

import com.gardenor.ptacjyp.config.AppConstant;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.view.dropdown.SlideItem;
import com.gardenor.ptacjyp.common.view.dropdown.SlideItemListview;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.entity.NoticeEntity;
import com.gardenor.ptacjyp.entity.RichMsgEntity;
import com.gardenor.ptacjyp.entity.jsonentity.JSNoticeEntity;
import com.gardenor.ptacjyp.module.notice.adapter.NoticeListAdapter;
import com.gardenor.ptacjyp.module.notice.db.RichHelper;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jk.im.chat.ChatActivity;
import jk.im.contacts.db.ContactsHelper;
import jk.im.room.db.RoomHelper;
import jk.im.util.CommonUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

/**
 * 通知列表界面
 * @ClassName: NoticeListActivity
 */
public class NoticeListActivity extends BaseActivity implements  AdapterView.OnItemClickListener{

	@InjectView(click = "toBack",id=R.id.iv_SimpleBack)
	private ImageButton mBackButton ;
    @InjectView(id = R.id.tv_error_hint)
    private TextView mTvErrorHint;
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle ;

	@InjectView(id = R.id.lv_notice_history)
	private SlideItemListview mListView ;

	/**
	 * Backing list shared with mRoomAdapter. getDataFromDb clears and refills it in place, so the
	 * adapter shows the changes once notified.
	 */
	private List<SlideItem> mMessageItems = new ArrayList<SlideItem>();
	private List<RichMsgEntity> richMsgEntities = new ArrayList<RichMsgEntity>();
	private NoticeListAdapter mRoomAdapter ;
	/**
	 * Set in onCreate and returned by geInstance; it stays null until the first onCreate.
	 */
	public static NoticeListActivity mActivity;

	private Context mContext;
	private MyApplication mApplication;
	@Inject
	private DhDB mDhDB;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_parent_list);

		mActivity = this;
		mContext = mActivity;
		mApplication = MyApplication.getInstance();

		mModuleTitle.setText(getResources().getString(R.string.act_notice_title));
		// initView must come before getDataFromDb, because getDataFromDb calls
		// notifyDataSetChanged on the adapter that initView creates.
		initView();
		// onResume also calls initData, so the first start sends this request twice.
		initData();
		getDataFromDb();
		RoomHelper.clearRichRoomUnReadCount(mDhDB, "notice", mApplication.mAnClientId);
	}


	/**
	 * 加载网络数据
	 * @Title: initData
	 */
	private void initData(){
		//获取通知信息
		DhNet net = new DhNet(HttpConfig.HOST_API_URL + "/appuser/partentGetAdviceMs.do");
		net.addParam("parentId", mApplication.mParentId);
		NetTask task = new NetTask(NoticeListActivity.this) {

			@Override
			public void doInBackground(Response result) {

			}

			@Override
			public void doInUI(Response response, Integer transfer) {
				Gson gson = new Gson();
				// A response with no JSON yields null and nothing is stored. A msgCode of "1" is
				// the only value treated as success.
				JSNoticeEntity noticeEntity = response.jSON() == null ? null : gson.fromJson(response.jSON().toString(), JSNoticeEntity.class);
				Log.i(TAG, String.valueOf(noticeEntity));
				if(noticeEntity!=null&&noticeEntity.getMsgCode().equals("1")){
					List<NoticeEntity> articles = noticeEntity.getArticles();
					for (NoticeEntity noticeData : articles) {
						RichMsgEntity msgEntity = new RichMsgEntity();
						msgEntity.setAnClientId(noticeData.getAppTeacher().getAnclientid());
						msgEntity.setContent(noticeData.getContent());
						msgEntity.setTitle(noticeData.getTitle());
						msgEntity.setCurrentClientId(mApplication.mAnClientId);
						msgEntity.setImg_url(noticeData.getFlashImg());
						msgEntity.setType("notice");
						// createTime is stored as a string, and getDataFromDb orders rows by this
						// column.
						msgEntity.setReceiveTime(noticeData.getCreateTime()+"");
						msgEntity.setTeacherHead(noticeData.getAppTeacher().getImage());
						msgEntity.setTeacherId(noticeData.getAppTeacher().getTeacherId());
						msgEntity.setTeacherName(noticeData.getAppTeacher().getName());
						msgEntity.setLastMessageId(noticeData.getArticlesId());
						msgEntity.setDoc_url(noticeData.getFileUrl());
						msgEntity.unReadCount = noticeData.getNoReadNumber();
						// Passes type "notice" and the sender's client id along with the row. The
						// whole list is then reloaded from the database after each article, so n
						// articles cause n reloads.
						RichHelper.updateRichForPerson(mDhDB, "notice", msgEntity.getAnClientId(), msgEntity,false);
						getDataFromDb();
					}
				}
			}

			@Override
			public void onErray(Response result) {
				super.onErray(result);
			}
		};
		net.setProgressMsg("连接服务器中,请稍候~");
		// Under this policy a cached response is used only when the network request fails.
		// doPostInDialog shows the progress message while posting.
		net.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		net.doPostInDialog(task);
	}


	/**
	 * 查询数据
	 * @Title: getDataFromDb
	 */
	private void getDataFromDb(){

		// Both lists are emptied first, so repeated calls (one per fetched article) do not pile up
		// duplicates.
		richMsgEntities.clear() ;
		mMessageItems.clear() ;
		int count =0;
		// Without a client id nothing is queried, the list stays empty and the error hint is
		// shown.
		if(mApplication.mAnClientId!=null){
			// Loads only this client's "notice" rows, newest receiveTime first.
			richMsgEntities .addAll(  mDhDB.queryList(RichMsgEntity.class, ":currentClientId =? AND :type=? order by :receiveTime desc", mApplication.mAnClientId ,"notice") ) ;
			for (RichMsgEntity entity : richMsgEntities) {
				try {
					SlideItem mItem = new SlideItem();
					mItem.iconRes = entity.getTeacherHead();
					mItem.title = entity.getTeacherName() ;
					mItem.msg = entity.getTitle();
					mItem.time = entity.getReceiveTime() ;
					mItem.currentClientId = entity.getCurrentClientId() ;
					mItem.fromClintId = entity.getAnClientId() ;
					mItem.unReadCount = entity.getUnReadCount() ;
					mItem. teacherId = entity.getTeacherId() ;
					count+=mItem.unReadCount;;
					// parties is built from the sender's id and the current client's id, ordered
					// by CommonUtils.sortParties.
					String[] str = new String[] { entity.getAnClientId(),mApplication.mAnClientId };
					String parties = CommonUtils.sortParties(str);
					mItem.parties = parties ;
					mMessageItems .add(mItem) ;
				} catch (Exception e) {
					Toast.makeText(mContext, "获取通知异常,请稍候再试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

		}
		if(mMessageItems.size()==0){
			mTvErrorHint.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			mTvErrorHint.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		mRoomAdapter.notifyDataSetChanged();
	}


	private void initView(){

		// Removes the status-bar notification with the notice id when the list is opened.
		NotificationManager nm = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		//清楚指定ID通知
		nm.cancel(AppConstant.NOTIFICATION_ID_NOTICE);

		mRoomAdapter = new NoticeListAdapter(mApplication,mContext, mMessageItems,mDhDB);


		mListView.setAdapter(mRoomAdapter);

		// mMessageItems is still empty at this point in onCreate, so the error hint is shown until
		// getDataFromDb fills the list.
		if(mMessageItems.size()==0){
			mTvErrorHint.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			mTvErrorHint.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		mListView.setOnItemClickListener(this);

	}




	//后退
	public void toBack(View v){
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent toChatInt = new Intent();
		toChatInt.setClass(mActivity, ChatActivity.class);
		toChatInt.putExtra("roomType", "notice");
		Bundle bundle = new Bundle();
		// position indexes mMessageItems, the same list the adapter displays. The contact is
		// looked up by the current client id and the row's sender id.
		ContacterEntity contacterEntity = ContactsHelper.getTargetContacter(mDhDB, mApplication.mAnClientId, mMessageItems.get(position).fromClintId);
		if(contacterEntity!=null){
			contacterEntity.setTeacherId(mMessageItems.get(position).teacherId);
			bundle.putSerializable("toChatContacters", contacterEntity);
			toChatInt.putExtras(bundle);
			startActivity(toChatInt);
		}else{
			// With no matching contact, this client's notice rows from that sender are deleted and
			// the list is reloaded, so the row disappears instead of opening a chat.
			RichHelper.deleteTargetRichMsg(mDhDB, mApplication.mAnClientId, "notice", mMessageItems.get(position).fromClintId);
			getDataFromDb();
		}
	}

	/**
	 * Returns the most recently created instance, or null if none has been created.
	 */
	public static NoticeListActivity geInstance(){
		return mActivity;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Refetches from the server each time the screen is resumed, including right after
		// onCreate.
		initData();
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
