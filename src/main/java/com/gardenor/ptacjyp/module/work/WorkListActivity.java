/*
 * Shows a parent's homework messages grouped by teacher. On create, it fills the list from local
 * database rows of type "homework" for the current client and clears that room's unread count. On
 * every resume, it posts a query by parent id, writes each returned homework into the database,
 * and re-reads the list. getDataFromDb is the one path that rebuilds the list items and switches
 * between the empty hint and the list. It calls into the adapter, so initView must run before it.
 * Tapping a row opens the chat screen for that teacher's contact, or deletes the row's stored
 * messages when no contact exists.
 */
package com.gardenor.ptacjyp.module.work;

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
import com.gardenor.ptacjyp.entity.RichMsgEntity;
import com.gardenor.ptacjyp.module.notice.db.RichHelper;
import com.gardenor.ptacjyp.module.work.adapter.WorkListAdapter;
import com.gardenor.ptacjyp.module.work.entity.HomeworkEntity;
import com.gardenor.ptacjyp.module.work.entity.JSHomeworkEntity;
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

public class WorkListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set to the latest created instance in onCreate and handed out by geInstance for static
     * access from elsewhere.
     */
    public static WorkListActivity mActivity;
    private Context mContext;
    private MyApplication mApplication;

    @InjectView(id = R.id.lv_homework_history)
    private SlideItemListview mListView;

    @InjectView(id = R.id.iv_SimpleBack, click = "toBack")
    private ImageButton mBackButton;

    @InjectView(id = R.id.tv_module_title)
    private TextView mModuleTitle;

    @InjectView(id = R.id.tv_error_homework_hint)
    private TextView mTvErrorHint;

    /**
     * Handed to the adapter in initView; getDataFromDb clears and refills this same list in place
     * rather than replacing it, then notifies the adapter.
     */
    private List<SlideItem> mMessageItems;
    @Inject
    DhDB mDhDB;

    private WorkListAdapter mRoomAdapter;

    /**
     * Rows from the most recent database query, read only while building mMessageItems in
     * getDataFromDb.
     */
    private List<RichMsgEntity> richMsgEntities;

    public WorkListActivity() {
        mMessageItems = new ArrayList<SlideItem>();
        richMsgEntities = new ArrayList<RichMsgEntity>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_work_parent_list);
        mActivity = WorkListActivity.this;
        mContext = mActivity;
        mApplication = MyApplication.getInstance();

        mModuleTitle.setText(getResources().getString(R.string.act_work_title));
        // initView must come first because getDataFromDb ends with notifyDataSetChanged on
        // mRoomAdapter, which is created there.
        initView();

        getDataFromDb();
        // Runs after the list is read, so the unread counts just loaded into the items are the
        // ones from before clearing.
        RoomHelper.clearRichRoomUnReadCount(mDhDB, "homework", mApplication.mAnClientId);

    }

    private void initView() {
        // 取消通知
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(AppConstant.NOTIFICATION_ID_HOMEWORK);
        mRoomAdapter = new WorkListAdapter(mApplication, mContext, mMessageItems, mDhDB);
        mListView.setAdapter(mRoomAdapter);
        // getDataFromDb has not run yet here, so the list is still empty and the hint shows until
        // getDataFromDb sets visibility again.
        if (mMessageItems.size() == 0) {
            mTvErrorHint.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mTvErrorHint.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        mListView.setOnItemClickListener(this);

    }

    /**
     * Posts parentId to the homework query and maps each returned homework into a RichMsgEntity
     * keyed by the teacher's client id. It stores that entity through updateRichForPerson, so the
     * database stays the single source that getDataFromDb reads.
     */
    private void initData() {
        DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/apphomework/queryHomeworkByParent.do");
        dhNet.addParam("parentId", mApplication.mParentId);
        NetTask netTask = new NetTask(this) {

            @Override
            public void doInUI(Response response, Integer transfer) {
                Gson gson = new Gson();
                JSHomeworkEntity jsonHomeworkEntity = gson.fromJson(response.jSON().toString(),
                        JSHomeworkEntity.class);
                Log.i(WorkListActivity.this.TAG, jsonHomeworkEntity.toString());
                // Only a msgCode of "1" is treated as success; any other code leaves the stored
                // data and the list unchanged.
                if (null != jsonHomeworkEntity && jsonHomeworkEntity.getMsgCode().equals("1")) {
                    List<HomeworkEntity> list = jsonHomeworkEntity.getApphomework();
                    for (HomeworkEntity entity : list) {
                        RichMsgEntity richMsgEntity = new RichMsgEntity();
                        richMsgEntity.setAnClientId(entity.getAppTeacher().getAnclientid());
                        richMsgEntity.setContent(entity.getDescn());
                        richMsgEntity.setTitle(entity.getName());
                        richMsgEntity.setCurrentClientId(mApplication.mAnClientId);
                        richMsgEntity.setType("homework");
                        // The creation date is turned into a string because receiveTime is stored
                        // as text; getDataFromDb orders rows by this field, newest first.
                        richMsgEntity.setReceiveTime(entity.getCreateDate() + "");
                        richMsgEntity.setTeacherHead(entity.getAppTeacher().getImage());
                        richMsgEntity.setTeacherId(entity.getAppTeacher().getTeacherId());
                        richMsgEntity.setTeacherName(entity.getAppTeacher().getName());
                        richMsgEntity.setLastMessageId(entity.getHomeworkId());
                        richMsgEntity.setDoc_url(entity.getFileUrl());
                        richMsgEntity.setIs_submit(entity.getIsSubmit());
                        richMsgEntity.setHomeworkStateType(entity.getType());
                        // The unread count comes straight from the server's noReadNumber, and the
                        // adapter's items read it back through getUnReadCount.
                        richMsgEntity.unReadCount = entity.getNoReadNumber();
                        RichHelper.updateRichForPerson(mDhDB, "homework", richMsgEntity.getAnClientId(),
                                richMsgEntity, false);
                        // Runs once per homework inside the loop, so five returned entries mean
                        // five queries and five list rebuilds; the final rebuild reflects all the
                        // updates.
                        getDataFromDb();
                    }
                }
            }

            @Override
            public void doInBackground(Response response) {

            }

            @Override
            public void onErray(Response response) {
                super.onErray(response);

            }
        };
        dhNet.setProgressMsg("连接服务器中,请稍候~");
        dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
        dhNet.doPostInDialog(netTask);
    }

    /**
     * Rebuilds mMessageItems from the database on every call, so callers can invoke it after any
     * insert or delete to refresh the screen.
     */
    private void getDataFromDb() {

        richMsgEntities.clear();
        mMessageItems.clear();
        // With no client id, no query runs, the list stays empty and the error hint is shown.
        if (null != mApplication.mAnClientId) {

            // Only rows for the current client with type "homework" are loaded, ordered by
            // receiveTime descending.
            richMsgEntities.addAll(mDhDB
                    .queryList(RichMsgEntity.class, ":currentClientId =? AND :type=? order by :receiveTime desc",
                            mApplication.mAnClientId, "homework"));

            for (final RichMsgEntity entity : richMsgEntities) {
                // The try wraps each row separately, so a row that throws shows a toast and is
                // skipped while the rest are still added.
                try {

                    // 构造聊天记录信息
                    SlideItem slideItem = new SlideItem();
                    slideItem.iconRes = entity.getTeacherHead();
                    slideItem.title = entity.getTeacherName();
                    slideItem.msg = entity.getTitle();
                    slideItem.time = entity.getReceiveTime();
                    slideItem.currentClientId = entity.getCurrentClientId();
                    slideItem.fromClintId = entity.getAnClientId();
                    slideItem.unReadCount = entity.getUnReadCount();

                    // 老师id
                    slideItem.teacherId = entity.getTeacherId();
                    // 生成parties
                    String[] parties = {entity.getAnClientId(), mApplication.mAnClientId};
                    // The teacher's client id and the current client id go through sortParties,
                    // and the joined result is kept on the item as its parties string.
                    String jidStr = CommonUtils.sortParties(parties);
                    slideItem.parties = jidStr;

                    mMessageItems.add(slideItem);

                } catch (Exception e) {
                    Toast.makeText(mContext, "获取通知异常,请稍候再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }
        // Same visibility rule as initView, applied again after the items are rebuilt.
        if (mMessageItems.size() == 0) {
            mTvErrorHint.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mTvErrorHint.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        mRoomAdapter.notifyDataSetChanged();

    }

    /**
     * Bound to the back button through the click attribute of its InjectView annotation.
     */
    public void toBack(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Intent toChatInt = new Intent();
        toChatInt.setClass(mActivity, ChatActivity.class);
        toChatInt.putExtra("roomType", "homework");

        Bundle bundle = new Bundle();
        // 获取该老师对应的通讯录表中的信息
        ContacterEntity contacterEntity = ContactsHelper.getTargetContacter(
                mDhDB,
                mApplication.mAnClientId,
                mMessageItems.get(position).fromClintId);
        if (contacterEntity != null) {
            // The row's teacherId is copied onto the contact before it is passed to the chat
            // screen as the "toChatContacters" extra.
            contacterEntity.setTeacherId(mMessageItems.get(position).teacherId);
            bundle.putSerializable("toChatContacters", contacterEntity);
            toChatInt.putExtras(bundle);
            startActivity(toChatInt);
        } else {
            // 清楚掉没用的通知信息
            RichHelper.deleteTargetRichMsg(mDhDB, mApplication.mAnClientId, "homework", mMessageItems
                    .get(position).fromClintId);
            getDataFromDb();
        }
    }

    public static WorkListActivity geInstance() {
        return mActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so returning to this
        // screen always refetches from the server.
        initData();
        MobclickAgent.onPageStart("WorkListActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WorkListActivity");
        MobclickAgent.onPause(this);
    }

}
