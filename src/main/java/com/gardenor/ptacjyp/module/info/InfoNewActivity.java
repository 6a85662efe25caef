/*
 * Lists news items for the logged-in parent account and lets the user pull the list header to
 * fetch more. onCreate loads the account preferences, binds an adapter to the shared mInfoList,
 * requests the first page and clears the unread count for the info room. Each response from
 * getDataFromNet is merged into mInfoList, deduplicated and sorted. refreshView then notifies the
 * adapter, and judgeInfoData switches between the list and the error hint. mPage advances only
 * when a response brings items not already in the list, so a repeated pull asks for the same page
 * again.
 */
package com.gardenor.ptacjyp.module.info;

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

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.ListDistinctUtil;
import com.gardenor.ptacjyp.common.view.dropdown.DropdownListView;
import com.gardenor.ptacjyp.module.info.adapter.InfoAdapter;
import com.gardenor.ptacjyp.module.info.entity.InfoEntity;
import com.gardenor.ptacjyp.module.info.entity.JSInfoEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jk.im.room.db.RoomHelper;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

/**
 * 资讯主界面
 */
public class InfoNewActivity extends BaseActivity {

	/** 上下文 */
	private Context mContext;

	/** 自身引用 */
	private InfoNewActivity mActivity;

	@Inject
	private IDialog dialoger;

	@Inject
	private AccountPerference mAccountPerference;

	/** 返回键 */
	@InjectView(id = R.id.iv_SimpleBack, click = "toBack")
	private ImageButton mBackButton;

	@InjectView(id = R.id.tv_module_title)
	private TextView mModuleTitle;

	@InjectView(id = R.id.tv_error_hint)
	private TextView mTvErrorHint;
	/**
	 * 历史消息ListView
	 */
	@InjectView(id = R.id.lv_chat_history)
	private DropdownListView mListView;

	/**
	 * 历史消息Adapter
	 */
	private InfoAdapter mInfoAdapter;

	/**
	 * 历史消息存储List
	 */
	private ArrayList<InfoEntity> mInfoList = new ArrayList<InfoEntity>();

	/**
	 * 资讯类型
	 */
	private int mType = 1;

	/**
	 * 每页显示条数
	 */
	private int mPageSize = 2;

	/**
	 * 加载第几页
	 */
	private int mPage = 1;

	/**
	 * Parent id taken from the account preferences and sent as userId on every request.
	 */
	private String mUserId;

	/**
	 * 判断是否第一次显示数据,如果是第一次,则滚动到最底部
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_list);
		mActivity = this;
		mContext = mActivity;

		// The preference must be told which account it belongs to before load(), which fills
		// fields such as parentid for that account.
		mAccountPerference.account = mAppApplication.mAccount;
		mAccountPerference.load();

		mModuleTitle.setText(getResources().getString(
				R.string.act_info_title));
		
		// Runs before any request, so the error hint shows for the still-empty list until data
		// arrives.
		initView();
		
		mUserId = mAccountPerference.parentid;
		if (mUserId != null) {
			getDataFromNet(mUserId, mType, mPage, mPageSize);
			// Done only when a user id exists; clears the unread count kept for the "info" room.
			RoomHelper.clearRichRoomUnReadCount(
					mAppApplication.mDhDB,
					"info",
					mAppApplication.mAnClientId);
		} else {
			toast("用户信息异常,请重新登录");
		}
		// The pull-down listener is registered whether or not a user id was found, and it requests
		// whatever mPage currently holds.
		initEvent();
		
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {

		// 从网络获取数据
		mListView
				.setOnRefreshListenerHead(new DropdownListView.OnRefreshListenerHeader() {

					@Override
					public void onRefresh() {
						getDataFromNet(mUserId, mType, mPage, mPageSize);

					}
				});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		((NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(AppConstant.NOTIFICATION_ID_INFO);
		// The adapter holds this same ArrayList instance, so later changes to mInfoList appear
		// after notifyDataSetChanged.
		mInfoAdapter = new InfoAdapter(mContext, mInfoList);
		mListView.setAdapter(mInfoAdapter);
		judgeInfoData();
	}
	
	/**
	 * 更新UI和ListView显示
	 */
	private void refreshView() {
		mInfoAdapter.notifyDataSetChanged();
		// Scrolls to the top after each refresh. On the first non-empty load, judgeInfoData then
		// posts a jump to the last row, and that jump runs afterwards.
		mListView.smoothScrollToPosition(0);
		judgeInfoData();
	}

	/**
	 * 判断资讯数据,根据结果改变UI
	 */
	private void judgeInfoData() {
		if (mInfoList.size() == 0) {
			mTvErrorHint.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mTvErrorHint.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// isFirst is cleared only once the list has data, so an empty first response still
			// leaves the bottom scroll for the next load.
			if (isFirst) {
				scrollMyListViewToBottom();/* 第一次加载完毕后滑动到最底部 */
			}
			isFirst = false;
		}
	}

	private void scrollMyListViewToBottom() {
		// Posted so that the selection is applied after the list has laid out the new rows and
		// getCount reflects them.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				mListView.setSelection(mListView.getCount() - 1);
			}
		});
	}
	
	/**
	 * 返回键绑定事件
	 * 
	 * @param view
	 */
	public void toBack(View view) {
		finish();
	}

	 /**
     * 从网络数据列表中获取数据
     */
    public void getDataFromNet( String userId, int type, int page, int pageSize) {
		// Posts userId, type, pagecount (the page number) and counts (the page size) to the info
		// list endpoint while a progress dialog shows.
		DhNet net = new DhNet(
				HttpConfig.HOST_API_URL + "/appInfo/queryInfoList.do");
		net.addParam("userId", userId);
		net.addParam("type", type);
		net.addParam("pagecount", page);
		net.addParam("counts", pageSize);
		NetTask task = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// Stops the header spinner before parsing, so it resets whatever the outcome.
				mListView.onRefreshCompleteHeader();
				try {
					Gson gson = new Gson();
					Log.e(TAG, response.jSON().toString());
					JSInfoEntity jsInfoEntity = gson.fromJson(
							response.jSON().toString(), JSInfoEntity.class);
					// msgCode "1" marks success; any other code, or a null parse result, shows the
					// server error toast.
					if (jsInfoEntity != null
							&& jsInfoEntity.getMsgCode().equals(
									"1")) {
						List<InfoEntity> addList = jsInfoEntity.getInfo();
						if (addList != null) {
							if (mInfoList.containsAll(addList)) {
								Log.e(TAG, "数据列表已经包含这些数据了...");
							} else {// 返回了新数据,下次请求下一页
								// For example, with mPage at 1 and a response holding an item not
								// yet in the list, the next pull requests page 2. If every
								// returned item is already present, the page stays at 1.
								mPage = mPage + 1;
							}
							mInfoList.addAll(addList);
							// addAll can add items already held, so duplicates are removed first;
							// an InfoEntity instance then serves as the comparator for the sort.
							ListDistinctUtil.removeDuplicateForTraversal(mInfoList);
							Collections.sort(mInfoList,new InfoEntity());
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
			public void onErray(Response rsp) {
				super.onErray(rsp);
				// The header spinner is also reset on network errors, so the user can pull again.
				mListView.onRefreshCompleteHeader();
				toast("服务器异常,请稍候再试");
			}
		};
		net.setProgressMsg("正在获取资讯信息...");
		net.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		net.doPostInDialog(task);
	}

	
	
	/**
	 * 显示提示信息
	 * 
	 * @param handInput
	 */
	private void toast(CharSequence handInput) {
		Toast.makeText(mActivity, handInput, Toast.LENGTH_SHORT).show();
	}
	
}
