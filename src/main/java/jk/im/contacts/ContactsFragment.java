/*
 * Shows the friend list sorted by sort letter, with a side letter index and a search box. After
 * the activity is created it injects the annotated views, binds a ContactsAdapter to mContacters,
 * and then fills that list from the application-wide contact list and sorts it. onResume and
 * updateUI repeat the same reload. Typing filters the application list by substring or pinyin
 * prefix and hands the adapter a new list, while an empty box restores the full list. Tapping a
 * row opens ChatActivity for that position in mContacters, and scrolling, touching the list or
 * leaving the search box hides the soft keyboard.
 */
package jk.im.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaAppUtil;
import com.gardenor.ptacjyp.common.util.EaCharacterParser;
import com.gardenor.ptacjyp.common.view.side.SideBar;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.module.person.info.OtherPersionInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jk.im.chat.ChatActivity;
import jk.im.contacts.adapter.ContactsAdapter;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 通讯录界面（好友列表）
 *
 */
public class ContactsFragment extends Fragment {
	// 上下文参数
	private MainActivity mActivity;
	/**
	 * Set in onCreateView to the same object as mActivity.
	 */
	private Context mContext;
	// 数据区
	public List<ContacterEntity> mContacters = new ArrayList<ContacterEntity>();
	// 应用程序全局唯一变量
	private static MyApplication mAppApplication;

	@InjectView(id = R.id.et_search_user)
	private EditText mSearchEditText;
	@InjectView(id = R.id.sidrbar)
	public SideBar sideBar; //侧边字母索引栏
	@InjectView(id = R.id.tv_mSortLettersDialog)
	private TextView mSortLettersDialog;
	/**
	 * The itemClick value names toChat, whose parameters match an item-click callback, so keep the
	 * two in step if either is renamed.
	 */
	@InjectView(id = R.id.lv_contact_listview, itemClick = "toChat")
	private ListView mListView;
	//对话框
	@Inject
	IDialog mDialoger;
	//适配器
	private ContactsAdapter mAdapter;

	private View parentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		mContext = mActivity;
		// Stored in a static field; initContacter and filterData read their contacts from its
		// mContacters list.
		mAppApplication = MyApplication.getInstance();
		parentView = inflater.inflate(R.layout.fragment_contacts, container, false);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 使用注解
		if (Const.auto_inject) {
			// Fills the annotated view fields and mDialoger; initView and initEvent dereference
			// those fields right after.
			InjectUtil.inject(this);
		}
		// 初始化视图
		initView();
		// Must follow initView, because it calls notifyDataSetChanged on the mAdapter that
		// initView creates.
		initContacter();
		// 初始化通信录事件
		initEvent();
	}

	/*
	 * 初始化视图
	 */
	private void initView() {
		//侧边字母索引栏
		sideBar.setTextView(mSortLettersDialog);
		// The adapter is given the mContacters list object itself, so clearing, refilling and
		// notifying in initContacter changes what is shown.
		mAdapter = new ContactsAdapter(mContext, mContacters);
		mListView.setAdapter(mAdapter);
	}

	/*
	 * 初始化通信录的事件
	 */
	private void initEvent() {
		//处理侧边字母索引栏事件监听
		sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						EaAppUtil.closeSoftInput(mActivity);
						// Jumps to the first row under the touched letter; -1 means no contact has
						// that letter, and the list stays where it is.
						int position = mAdapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							mListView.setSelection(position);
						}
					}
				});
		// 搜索框文字变化监听，根据输入值过滤搜索
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the box itself and trims it, so input of only spaces counts as empty and
				// reloads the full sorted list.
				String filterStr = mSearchEditText.getText().toString().trim();
				int length = filterStr.length();
				if (length > 0) {
					filterData(filterStr);
				} else {
					initContacter();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					// 一旦失去焦点就要关闭软键盘
					EaAppUtil.closeSoftInput(mActivity);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 只要发生滚动就要关闭软键盘
				EaAppUtil.closeSoftInput(mActivity);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 只要发生触摸滚动就要关闭软键盘
				EaAppUtil.closeSoftInput(mActivity);
				// Returning false leaves the touch unconsumed, so scrolling and item clicks still
				// work after the keyboard closes.
				return false;
			}
		});
	}

	/*
	 * 处理进入聊天界面
	 */
	public void toChat(AdapterView<?> parent, View view,
			int position,long id) {
		Intent toChatInt = new Intent(mActivity,
				ChatActivity.class);
		// Group rows open a group room and others a client room; the entity travels as a
		// Serializable under "toChatContacters", with fromWhere set to 1.
		if (mContacters.get(position).isGroup()) {
			toChatInt.putExtra("roomType", "ROOMTYPE_GROUP");
		} else {
			toChatInt.putExtra("roomType", "ROOMTYPE_CLIENT");
		}
		toChatInt.putExtra("fromWhere", 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("toChatContacters",
				mContacters.get(position));
		toChatInt.putExtras(bundle);
        startActivity(toChatInt);
	}
	
	/**
	 * 一级目录跳转到二级目录
	 * 
	 */
	public void toDetailsOrChart(AdapterView<?> parent, View view,
			int position,long id) {
		// A person row opens OtherPersionInfoActivity with the entity under "contacters"; a group
		// row opens a group chat with the same extras toChat uses.
		if (!mContacters.get(position).isGroup()) {
			Intent toPersonInfo = new	Intent(mContext, OtherPersionInfoActivity.class);
			//准备传递的数据
			Bundle bundle = new Bundle();
			bundle.putSerializable("contacters",mContacters.get(position));
			toPersonInfo.putExtras(bundle);
			//跳转
			mContext.startActivity(toPersonInfo);
		} else {
			Intent toChatInt = new Intent(mContext, ChatActivity.class);
			toChatInt.putExtra("roomType", "ROOMTYPE_GROUP");
			toChatInt.putExtra("fromWhere", 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("toChatContacters",
					mContacters.get(position));
			toChatInt.putExtras(bundle);
			mContext.startActivity(toChatInt);
		}
	}

	/**
	 * 初始化联系人，排序
	 * 
	 */
	public void initContacter() {
		// Clearing first keeps repeated reloads from onResume, updateUI or an emptied search box
		// from duplicating rows.
		mContacters.clear();
		mContacters.addAll(mAppApplication.mContacters);
		// Asks java.util.Arrays for the legacy merge sort, which does not throw on a compareTo
		// that breaks its contract as TimSort can.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		// Uses ContacterEntity's own ordering, which the side bar lookup relies on to find the
		// first row of each letter.
		Collections.sort(mContacters);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据输入框中的值来过滤数据并更新listView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		//初始化汉字转拼音
		EaCharacterParser characterParser = EaCharacterParser.getInstance();
		List<ContacterEntity> filterDateList = new ArrayList<ContacterEntity>();
		// Callers only pass non-empty text; an empty string would leave the list empty and show no
		// rows.
		if (!TextUtils.isEmpty(filterStr)) {
			//拿到联系人对象
			for (ContacterEntity mContacterEntity : mAppApplication.mContacters) {
				String name = mContacterEntity.getContacterName();
				// Matches when the name contains the raw input, such as Chinese characters, or
				// when its pinyin starts with the lowercased input; for a name whose pinyin is
				// "zhangsan", typing "Zh" matches via "zh".
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toLowerCase())) {
					filterDateList.add(mContacterEntity);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList);
		// Only the adapter gets the filtered list; mContacters keeps the full sorted list.
		mAdapter.updateListView(filterDateList);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//友盟页面统计
		MobclickAgent.onPageStart("MainScreen");
		// Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
		// keyboard opens.
		mActivity.getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Log.i("contactsFragment------------","onresume");
		// Reloads on every resume so changes to the application's contact list since the last
		// visit appear.
		initContacter();
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟页面统计
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	public void updateUI(){
		// Posts the reload to the UI thread, so callers on other threads can trigger it while the
		// adapter is only notified on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				initContacter();
			}
		});
	}
}
