/*
 * Shows a paged list of announcements for the logged-in parent account. onCreate loads the account
 * preferences, binds an adapter over mAnnounceList, requests the first page and clears the
 * announce room's unread count. Pulling down the list header requests the page held in mPage. Each
 * successful response is merged into the shared list, de-duplicated, sorted with AnnounceEntity as
 * the comparator and redrawn. mPage advances only when a response brings entries not already in
 * the list. judgeAnnounceData switches between the empty hint and the list, and scrolls to the
 * bottom only the first time data appears.
 */
package com.gardenor.ptacjyp.module.announce;

import com.gardenor.ptacjyp.config.AppConstant;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.ListDistinctUtil;
import com.gardenor.ptacjyp.common.view.dropdown.DropdownListView;
import com.gardenor.ptacjyp.module.announce.adapter.AnnounceAdapter;
import com.gardenor.ptacjyp.module.announce.entity.AnnounceEntity;
import com.gardenor.ptacjyp.module.announce.entity.JSAnnounceEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jk.im.room.db.RoomHelper;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

public class AnnounceActivity extends BaseActivity {

	@Inject
	private AccountPerference mAccountPerference;
	@Inject
	private IDialog dialoger;
	@InjectView(id = R.id.lv_chat_history, click = "")
	private DropdownListView mListView;
	@InjectView(id = R.id.iv_SimpleBack, click = "toBack")
	private ImageButton mBackButton;
	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;
	@InjectView(id = R.id.tv_error_hint)
	private TextView mTvErrorHint;
	@Inject
	private DhDB mDhDB;
	private AnnounceAdapter mAnnounceAdapter;
	private String mUserId;
	private ArrayList<AnnounceEntity> mAnnounceList = new ArrayList<AnnounceEntity>();
	private int mType = 1;
	private int mPageSize = 2;// 每页显示的数目
	private int mPage = 1;// 从第一页开始
	/**
	 * Cleared by judgeAnnounceData after the list first has items, so the scroll to the last row
	 * happens once per activity instance.
	 */
	private boolean isFirst = true;

	private AnnounceActivity mActivity;
	private Context mContext;
	private MyApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_announce_list);
		mActivity = this;
		mContext = mActivity;
		mApplication = MyApplication.getInstance();
		// The account must be assigned before load() so that the preferences read, including
		// parentid below, belong to the current account.
		mAccountPerference.account = mApplication.mAccount;
		mAccountPerference.load();
		mModuleTitle.setText(getResources().getString(R.string.act_announce_title));
		initView();
		mUserId = mAccountPerference.parentid;
		// With no parentid, no request is sent and the list stays empty, so initView has already
		// shown the error hint.
		if (mUserId != null) {
			getDataFromNet(mUserId, mType, mPage, mPageSize);
			// Resets the unread counter of the "announce" room for this client, since the user is
			// now viewing the announcements.
			RoomHelper.clearRichRoomUnReadCount(mDhDB, "announce", mApplication.mAnClientId);
		} else {
			toast("用户信息异常,请重新登录");
		}
		initEvent();
	}

	private void initEvent() {

		// Re-requests the current mPage. Because getDataFromNet advances mPage only when new
		// entries arrive, repeated pulls walk forward through the pages, while a pull that returns
		// nothing new asks for the same page again.
		mListView.setOnRefreshListenerHead(new DropdownListView.OnRefreshListenerHeader() {
			@Override
			public void onRefresh() {
				// mPage 请求分页的当前页数
				getDataFromNet(mUserId, mType, mPage, mPageSize);
			}
		});
	}

	private void initView() {
		// Dismisses any pending announcement notification, because its content is shown here.
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(AppConstant.NOTIFICATION_ID_ANNOUNCE);

		mAnnounceAdapter = new AnnounceAdapter(mContext, mAnnounceList);
		mListView.setAdapter(mAnnounceAdapter);
		judgeAnnounceData();
	}

	private void refreshView() {
		mAnnounceAdapter.notifyDataSetChanged();
		// After merging and sorting, the view jumps back to the first row so a refresh always
		// starts from the top.
		mListView.smoothScrollToPosition(0);
		judgeAnnounceData();
	}

	/**
	 * Example: with 0 entries the hint shows and the list is hidden. After a response adds 2
	 * entries, the list shows and, on that first time only, scrolls to its last row.
	 */
	private void judgeAnnounceData() {
		if (mAnnounceList.size() == 0) {
			mTvErrorHint.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mTvErrorHint.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (isFirst) {
				scrollMyListViewToBottom();
			}
			isFirst = false;
		}

	}

	private void scrollMyListViewToBottom() {
		// posting defers setSelection until the list has processed the adapter change, so getCount
		// includes the newly added rows.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				mListView.setSelection(mListView.getCount() - 1);
			}
		});
	}

	public void toBack(View view) {
		finish();
	}

	public void getDataFromNet(final String userId, int type, int page, int pageSize) {
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appInfo/queryAnnouncementList.do");
		dhNet.addParam("userId", userId);
		dhNet.addParam("type", type);// type 1为公告
		dhNet.addParam("pagecount", page);// 起始页
		dhNet.addParam("counts", pageSize);// 每页多少条记录
		NetTask task = new NetTask(AnnounceActivity.this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// The header spinner is stopped before parsing, so it ends even when parsing
				// throws or the server reports failure.
				mListView.onRefreshCompleteHeader();
				try {
					Gson gson = new Gson();
					JSAnnounceEntity announceEntity = gson.fromJson(response.jSON().toString(), JSAnnounceEntity.class);
					// Only msgCode "1" counts as success. A null result or any other code shows
					// the server error toast and leaves the list unchanged.
					if (announceEntity != null && announceEntity.getMsgCode().equals("1")) {
						List<AnnounceEntity> announceEntites = announceEntity.getAnnounce();
						if (null != announceEntites) {
							// Compares entries with AnnounceEntity's equals. Example: the list
							// holds A,B and mPage is 2. A response of A,B shows "no data" and
							// mPage stays 2, while a response of B,C moves mPage to 3. An empty
							// response also counts as all contained, so it shows the toast without
							// advancing.
							if (!mAnnounceList.containsAll(announceEntites)) {
								mPage += 1;
							} else {
								toast("暂无数据");
							}
							// Appends first and then removes duplicates, so entries the server
							// resends do not appear twice. Sorting comes last so the merged list
							// has a single order.
							mAnnounceList.addAll(announceEntites);
							ListDistinctUtil.removeDuplicateForTraversal(mAnnounceList);
							Collections.sort(mAnnounceList, new AnnounceEntity());
							refreshView();
						} else {
							toast("没有查询到历史信息");
						}
					} else {
						toast("服务器异常,请稍候再试");
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
					toast("服务器异常,请稍候再试");
				}
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
				mListView.onRefreshCompleteHeader();
				toast("服务器异常,请稍候再试");
			}
		};
		dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		dhNet.doPost(task);
	}

	private void toast(CharSequence hint) {
		Toast.makeText(mActivity, hint, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The page name here must match the onPageEnd name in onPause for the analytics to pair
		// the start and end of the visit.
		MobclickAgent.onPageStart("AnnounceActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("AnnounceActivity");
		MobclickAgent.onPause(this);
	}
}
