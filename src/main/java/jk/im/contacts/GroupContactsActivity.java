/*
 * Shows the members of one group in a letter-indexed list. onCreate sets the layout, then initView
 * binds the adapter and side bar, then initData finds the group whose id came in the "groupId"
 * extra within the application's group list. It converts that group's users to ContacterEntity
 * objects with sort letters, leaves out the one whose anclientid equals the current client id,
 * then sorts the list and refreshes it. Tapping a member closes any open ChatActivity, opens a new
 * one-to-one chat with that member and finishes this screen.
 */
package jk.im.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.view.side.CharacterParser;
import com.gardenor.ptacjyp.common.view.side.SideBar;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.entity.GroupEntity;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jk.im.chat.ChatActivity;
import jk.im.contacts.adapter.ContactsAdapter;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class GroupContactsActivity extends BaseActivity {
	// 用户实体类列表
	public ArrayList<UserEntity> userEntities = new ArrayList<UserEntity>();
	// 联系人实体类列表
	public ArrayList<ContacterEntity> mContacters = new ArrayList<ContacterEntity>();
	private GroupContactsActivity mActivity;
	private Context mContext;
	private MyApplication mApplication;
	public GroupEntity mGroup;
	@InjectView(id = R.id.sb_group_sidrbar)
	private SideBar sideBar;
	@InjectView(id = R.id.lv_group_contact_listview, itemClick = "toChat")
	private ListView mListView;
	@InjectView(id = R.id.tv_group_mSortLettersDialog)
	private TextView mSortLettersDialog;
	@InjectView(click = "toBack", id = R.id.iv_SimpleBack)
	private ImageButton mBackButton;
	
	@InjectView(id = R.id.tv_module_title)
	private TextView mTitlName;

	private CharacterParser characterParser;
	private ContactsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_contacts);
		mActivity = this;
		mContext = this;
		mApplication = MyApplication.getInstance();
		// Used only by userToContacter to turn member names into pinyin for sort letters.
		characterParser = CharacterParser.getInstance();
		initView();
		initData();
	}

	private void initView() {
		mAdapter = new ContactsAdapter(mContext,mContacters);
		mListView.setAdapter(mAdapter);
		sideBar.setTextView(mSortLettersDialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});
	}
	/*
	 * 取到群组对象,展示
	 */
	private void initData() {
		String groupId = getIntent().getExtras().getString("groupId");
		// A missing or empty id shows the toast and leaves the list empty and the title unset.
		if (groupId==null || "".equals(groupId)) {
			toast("获取群组列表异常,请稍候再试");
			return;
		}else {  
			// The loop does not break, so if several groups share the id the last match wins.
			for (GroupEntity group : mApplication.mGroups) {
				if (groupId.equals(group.getGroupID())) {
					mGroup = group;
				}
			}
		}
		if (mGroup!=null) {
			// The count comes from the group's full user list, taken before the current user is
			// filtered out, so a 5-user group shows "(5人)" above 4 rows.
			initTitleBar(mGroup.getGroupName()+"("+mGroup.getUserList().size()+"人)");
			userToContacter(mGroup.getUserList());
			// Asks for the legacy merge sort before sorting, as the contacts screen does, so an
			// inconsistent compareTo does not make the sort throw.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(mContacters);
			mAdapter.notifyDataSetChanged();
		}else {
			toast("获取群组列表异常,请稍候再试");
		}
	}
	
	/**
	 * 标题栏的初始化
	 * 
	 * @param titleName
	 */
	private void initTitleBar(String titleName) {
		mTitlName.setText(titleName);
	}
	/*
	 * 点击控件返回事件的方法
	 */
	public void toBack(View v) {
		finish();
	}
	
	/*
	 * Toast集成
	 */
	private void toast(CharSequence hint) {
		Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
	}
	/*
	 * 将群组里的UserEntity对象转换为联系人对象ContacterEntity
	 */
	private void userToContacter(List<UserEntity> userEntities) {
		for (UserEntity userEntity : userEntities) {
			ContacterEntity contacter = new ContacterEntity();
			contacter.setAnclientid(userEntity.getAnclientid());
			contacter.setAnuserid(userEntity.getAnuserid());
			contacter.setUserid(userEntity.getId());
			contacter.setGroup(false);
			contacter.setHomeWork(false);
			contacter.setImage(userEntity.getImage());
			contacter.setMobile(userEntity.getMobile());
			String userNick = userEntity.getName();
			contacter.setContacterName(userNick);
			String pinyin = characterParser.getSelling(userNick);
			try {
				// The sort letter is the uppercased first pinyin character when it is A–Z and "#"
				// otherwise; for example "li" gives "L" and a leading digit gives "#". An empty
				// pinyin makes substring throw, and the catch also falls back to "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					contacter.setSortLetters(sortString.toUpperCase());
					// The UserEntity objects belong to the application's group, so their
					// sortLetters change there as well.
					userEntity.setSortLetters(sortString.toUpperCase());
				} else {
					userEntity.setSortLetters("#");
					contacter.setSortLetters("#");
				}
			} catch (Exception e) {
				e.printStackTrace();
				userEntity.setSortLetters("#");
				// 设置联系人于侧边栏的显示
				contacter.setSortLetters("#");
			}
			// If the current client id is null, no member is added at all; otherwise every member
			// except the current client is listed.
			if (mApplication.mAnClientId != null) {
				if (!contacter.getAnclientid().equals(mApplication.mAnClientId)) {
					mContacters.add(contacter);
				}
			}
		}
	}
	/*
	 * 处理进入聊天界面
	 */
	public void toChat(AdapterView<?> parent, View view,
			int position,long id) {
		//结束聊天界面
		ActivityTack tack = ActivityTack.getInstanse();
		// Finishes any tracked ChatActivity and drops it from the tracker, so the new chat does
		// not stack on top of an older one.
		ChatActivity chatActivity = (ChatActivity) tack.getActivityByClass(ChatActivity.class);
		if (chatActivity!=null) {
			chatActivity.finish();
			tack.removeActivity(chatActivity);
		}
		//跳转
		if (mContacters.get(position)!=null) {
			Intent toChatInt = new Intent(mActivity, ChatActivity.class);
			// Always a client room, because each row here is a single member and never a group.
			toChatInt.putExtra("roomType", "ROOMTYPE_CLIENT");
			toChatInt.putExtra("fromWhere", 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("toChatContacters",mContacters.get(position));
			toChatInt.putExtras(bundle);
			startActivity(toChatInt);
			// Finishing here means backing out of the chat skips this member list.
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPageEnd and onPause calls in onPause, so page and session timing cover
		// only the time this screen is visible.
		MobclickAgent.onPageStart("GroupContactsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupContactsActivity"); 
		MobclickAgent.onPause(this);
	}
}
