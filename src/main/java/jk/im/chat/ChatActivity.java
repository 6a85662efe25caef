/*
 * Runs the chat screen for one contact or group: it loads history from the local database for
 * client and group rooms, or from the HTTP API for notice and homework rooms, and sends text,
 * recorded voice, photos and picked files through the IM client. onCreate reads the room type and
 * contact from the launching intent before initView uses them to pick the history source. Every
 * outgoing message goes through sendMsg, which posts the entity returned by ChatMsgHelper to
 * upUiHandler so the list changes on the main thread. A receiver registered from onStart to onStop
 * feeds delivery results and incoming messages into the same list. Voice recording pairs a
 * MediaRecorder with a 100 ms timer on its own looper thread, and the send paths share the
 * mChatEntity field and one progress dialog, closed by dismissDialog or a timeout.
 */
package jk.im.chat;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnIMStatus;
import com.arrownock.social.AnSocialFile;
import com.arrownock.social.AnSocialMethod;
import com.arrownock.social.IAnSocialCallback;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaAppUtil;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.common.util.EaToastUtil;
import com.gardenor.ptacjyp.common.view.dropdown.DropdownListView;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.entity.GroupEntity;
import com.gardenor.ptacjyp.entity.NoticeEntity;
import com.gardenor.ptacjyp.entity.RichMsgEntity;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.entity.jsonentity.JSNoticeEntity;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.person.info.OtherPersionInfoActivity;
import com.gardenor.ptacjyp.module.work.entity.HomeworkEntity;
import com.gardenor.ptacjyp.module.work.entity.JSHomeworkHistoryListEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jk.im.chat.adapter.ChatMsgAdapter;
import jk.im.chat.entity.ChatEntity;
import jk.im.chat.helper.ChatMsgHelper;
import jk.im.contacts.GroupContactsActivity;
import jk.im.room.db.RoomHelper;
import jk.im.room.entity.RoomEntity;
import jk.im.util.CommonUtils;
import jk.im.util.PlayVoiceLsr;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.ImageUtil;
import net.duohuo.dhroid.util.MD5;
import net.duohuo.dhroid.util.StrUtil;
import net.duohuo.dhroid.view.faceview.AddFaceView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity {
	
	private final String TAG = "ChatActivity";
	/**
	 * Static reference to the live instance, set in onCreate and set back to null in onDestroy.
	 */
	public static ChatActivity mActivity;
	// 当前与之聊天的人的entity
	private ContacterEntity mContacterEntity;
	// 发送中的进度对话框
	public Dialog mServerChackDialog;
	/**
	 * Created while the activity is constructed on the main thread, so every timeout Runnable
	 * posted here runs on the main thread, even when posted from the recording thread.
	 */
	Handler sendFIleTimeOutHandler = new Handler();
	@Inject
	private AccountPerference mAccountPerference;
	// 是否处于语音输入状态
	private boolean falgInputType = false;
	// 记录某个人的聊天信息列表
	private List<ChatEntity> chatList;

	@Inject
	private IDialog dialoger;
	private Context mContext;

	private MyApplication mApplication;
	// 标题栏
	@InjectView(id=R.id.tv_module_title)private TextView mModuleTitle;
	@InjectView(id=R.id.iv_SimpleBack)private ImageButton mBackButton;
	@InjectView(click="toUserInfo",id=R.id.iv_SimpleSearch)private ImageButton mToUserInfo;
	//录音中显示容器
	@InjectView(id=R.id.ll_recording_container) private LinearLayout mRecordingContainer;
	//录音中显示的文字
	@InjectView(id=R.id.recording_hint) private TextView mRecordingHint;
	@InjectView(id=R.id.mic_image) private ImageView micImage;
	//录音中布局的动画
	private AnimationDrawable frameAnim;
	// 正在与之聊天的信息页
	@InjectView(id=R.id.lv_chat_history) private DropdownListView mHistoryListView;
	// 添加表情
	@InjectView(id=R.id.chat_face_container) private AddFaceView mLlFaceContainer;
	@InjectView(id=R.id.et_chat_message) private EditText mChatMessage;
	@InjectView(click="toAddFace",id=R.id.ib_chat_add_face)private ImageButton mChatAddFace;
	@InjectView(click="toSelectFile",id=R.id.ib_chat_more_type)private ImageButton mChatMore;
	@InjectView(id=R.id.btn_chat_send)private Button mSendChat;
	@InjectView(click="toChangeVT",id=R.id.ib_chat_voice_msg)private ImageButton mChatVoice;
	@InjectView(id=R.id.btn_chat_transcribe_voice)private Button mBtnToTranscribeVoice;
	// 文本消息布局
	@InjectView(id=R.id.ll_chat_msg)private RelativeLayout mRlTextMsg;
	/**
	 * Registered in onStart through initReciver and unregistered in onStop, so delivery and
	 * new-message broadcasts reach this screen only while it is started.
	 */
	private ChatMsgBroadcastReceiver mChatMsgReciver;
	// 保持我发送的聊天信息的id和状态和时间
	private String chatDeliveryMsgId;
	/**
	 * chatDeliveryMsgId, chatTimer and isError hold the last DELIVERY_MSG broadcast until change()
	 * finds the entity with that id. If the entity is not in chatList yet, the id stays stored,
	 * and the change() call in upUiHandler applies it once the entity is added.
	 */
	private String chatTimer;
	private boolean isError;

	// 聊天信息列表的适配器
	private ChatMsgAdapter msgAdapter;
	/**
	 * Zero-based page index for local history, read five rows at a time. mHandler increments it
	 * before each pull-to-refresh load.
	 */
	private int page = 0;
	/**
	 * Starts true, so the first history load scrolls to the bottom. mHandler sets it to false, so
	 * later loads of older pages keep the current position.
	 */
	private boolean toScroll = true;
	public LayoutInflater mInflater;
	private String roomType; // 聊天界面类型
	/**
	 * A field, so client IDs added by earlier group sends stay in it; being a set, repeated
	 * members collapse into one entry.
	 */
	private Set<String> targetIds = new HashSet<String>();
	//相机拍摄照片
	private static final int COME_WITH_CAMERA_WITH_DATA = 3021;
	//图库选择照片返回
	private static final int COME_WITH_PHOTO_PICKED_DATA = 3022;
	//选择文件
	private static final int COME_WITH_FILE_DATA = 3023;
	private File PHOTO_DIR = null; // 相机拍照后，照片存储路径
	private File mCurrentPhotoFile;
	//当前新建立的聊天实体
	private ChatEntity mChatEntity;
	
	//录音
	private MediaRecorder mRecorder = null;
	/**
	 * Name of the last camera photo file, a millisecond timestamp plus ".jpg".
	 */
	private String mFileName;
	private File mFileRecord;
	//聊天历史记录更新页数
	private int netPageCount = 1;
	/**
	 * netPageCount is the next page number sent to the notice or homework API and is rolled back
	 * by one when a reply has no data. isFirstFind suppresses the "no earlier records" toast on
	 * the very first database load only.
	 */
	private boolean isFirstFind = true;
	/** Orders the rich messages by time, the same time by rich id from newest, and those without a time last. */
	private static final Comparator<ChatEntity> BY_TIME = new Comparator<ChatEntity>() {

		@Override
		public int compare(ChatEntity s1, ChatEntity s2) {
			// Entities whose time is null or the literal text "null" sort after all timed ones.
			// Otherwise earlier times come first, and equal times put the larger rich id first.
			// Example: times 100 and 200 give -1, so the 100 entry comes first; two entries at 100
			// with rich ids 7 and 9 put 9 first.
			int order = -1;
			boolean n1 = s1.getTime() == null || "null".equals(s1.getTime());
			boolean n2 = s2.getTime() == null || "null".equals(s2.getTime());
			if (n1 || n2) {
				return n1 == n2 ? 0 : (n1 ? 1 : -1);
			}
			// 第一个时间大于等于第二个
			if (Long.parseLong(s1.getTime()) >= Long.parseLong(s2.time)) {
				if (Long.parseLong(s1.getTime()) == Long
						.parseLong(s2.time)) {
					order = Long.valueOf(s2.getRichId()).compareTo(
							Long.valueOf(s1.getRichId()));
				} else {
					order = 1;
				}
			}
			return order;
		}
	};

	/**
	 * Handler bound to the looper of the thread started in initView. MyTimer and the delayed
	 * RunnStopRecord run on it, and onDestroy quits that looper.
	 */
	private Handler mSecHand;
	/**
	 * Rebuilt by each startRecord. ACTION_UP reads its elapsed milliseconds to reject recordings
	 * shorter than one second.
	 */
	private MyTimer mMyTimer;
	
	//选择文件dialog布局
	private View mAvatarView = null;
	/**
	 * initData must run before initView, because initView reads roomType and mContacterEntity to
	 * choose where history comes from. The injected account preference is loaded before either of
	 * them, since both read anclientid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chart);
		mActivity = this;
		mContext = mActivity;
		mApplication = MyApplication.getInstanceToInitIm(mContext);
		mAccountPerference.account = mApplication.mAccount;
		mAccountPerference.load();
		mLlFaceContainer.boundView(mChatMessage);//绑定到输入框
		mInflater = getLayoutInflater();
		initTitleBar();
		initData();
		initView();
		initEvent();
	}
	/**
	 * 
	 * 描述:初始化聊天操作广播
	 *
	 */
	private void initReciver(){
		// The receiver is given priority 5 and calls abortBroadcast, so while this screen is
		// started, lower-priority receivers of the same ordered broadcast do not get chat actions.
		mChatMsgReciver = new ChatMsgBroadcastReceiver();
		IntentFilter chatMsgIntentFilter = new IntentFilter("android.intent.action.eputaijyp.ChatReveiver");
		chatMsgIntentFilter.setPriority(5); 
		registerReceiver(mChatMsgReciver, chatMsgIntentFilter);
	}
	/**
	 * 初始化一开始界面
	 */
	private void initView() {
		// 查看socket服务的状态，如果掉线，重新连接
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// If the IM connection is offline, it reconnects with this account's client id.
				// Connection errors are only printed.
				if (mApplication.mAnIm.getCurrentStatus() == AnIMStatus.OFFLINE) {
					try {
						mApplication.mAnIm
								.connect(mAccountPerference.anclientid);
					} catch (ArrownockException e) {
						e.printStackTrace();
					}

				}
			}
		});
		// 新建线程，用于录音计时，避免卡顿界面
		Thread t = new Thread() {
			// Prepares a looper on this worker thread and publishes its Handler as mSecHand.
			// Looper.loop() blocks until onDestroy quits it.
			public void run() {

				Looper.prepare();
				mSecHand = new Handler();
				Looper.loop();
			};
		};
		t.start();

		// The adapter shares this very list, so later adds and sorts on chatList show up after
		// notifyDataSetChanged.
		chatList = new ArrayList<ChatEntity>();
		msgAdapter = new ChatMsgAdapter(chatList, mContext, mActivity,
				mAccountPerference, mApplication);

		mHistoryListView.setAdapter(msgAdapter);

		// 读取自己手机内存中的聊天记录,并且显示
		if ("ROOMTYPE_CLIENT".equals(roomType)) {
			// 读取内存中的信息
			getHistoryFromDB(5, page);
			// 清除单聊室对应的聊天记录未读消息数
			String singlClintId = mContacterEntity.getAnclientid();
			// The room key is the two client ids ordered by CommonUtils.sortParties, so either
			// side of a conversation builds the same key when its unread count is cleared.
			String[] clientIds = new String[] { singlClintId,
					mApplication.mAnClientId };
			String chatParties = CommonUtils.sortParties(clientIds);
			RoomHelper.clearRoomUnReadCount(mApplication.mDhDB,
					mAccountPerference.anclientid, chatParties, singlClintId);

		} else if ("ROOMTYPE_GROUP".equals(roomType)) {
			// 读取内存中的信息
			getHistoryFromDB(5, page);
			// 清除群聊室对应的聊天记录未读消息数
			RoomHelper.clearGroupRoomUnReadCount(mApplication.mDhDB,
					mContacterEntity.getGroupid(),
					mAccountPerference.anclientid);
		} else if ("homework".equals(roomType)) {
			// 从网络中获取信息
			getHistoryHomeworkFromNet();
		} else if ("notice".equals(roomType)) {
			// 从网络中获取信息
			getHistoryNoticeFromNet();
		}
	}

	private void initEvent() {
		// 返回
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		// 发送
		mSendChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSend(v);
			}
		});
		// 输入监听
		mChatMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the send button only while the trimmed text is non-empty; otherwise the
				// more-options button takes its place.
				if (!"".equals(mChatMessage.getText().toString().trim())) {
					mChatMore.setVisibility(View.GONE);
					mSendChat.setVisibility(View.VISIBLE);
				} else {
					mChatMore.setVisibility(View.VISIBLE);
					mSendChat.setVisibility(View.GONE);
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
		// 点击输入框时隐藏表情
		mChatMessage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLlFaceContainer.setVisibility(View.GONE);
				return false;
			}
		});
		// 点击空白处隐藏键盘
		mHistoryListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mContext != null) {
					EaAppUtil.closeSoftInput(mContext);
				}
				mLlFaceContainer.setVisibility(View.GONE);
				return false;
			}
		});
		// 下拉刷新
		mHistoryListView.setOnRefreshListenerHead(new DropdownListView.OnRefreshListenerHeader() {

			@Override
			public void onRefresh() {
				// Notice and homework rooms page from the API. Other rooms wait one second and
				// then ask mHandler, on the main thread, to load the next database page and close
				// the refresh header.
				new Thread() {
					public void run() {
						try {
							if("notice".equals(roomType)){
								getHistoryNoticeFromNet();
							}else if("homework".equals(roomType)){
								getHistoryHomeworkFromNet();
							}else{
								sleep(1000);
								Message msg = mHandler.obtainMessage(0);
								mHandler.sendMessage(msg);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		// 触摸录音按钮
		mBtnToTranscribeVoice.setOnTouchListener(new View.OnTouchListener() {
			// Bounds of the record button in its parent's coordinates, captured on ACTION_DOWN and
			// used by MOVE and UP to tell whether the finger is still over the button.
			private Rect rect;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Recording gestures are ignored while the IM client is offline. The listener
				// always returns false.
				if (mApplication.mAnIm.getCurrentStatus() != AnIMStatus.OFFLINE) {
					switch (event.getActionMasked()) {
					// 摁下发生
					case MotionEvent.ACTION_DOWN:
						if (mContext != null) {
							EaAppUtil.closeSoftInput(mContext);
						}
						mLlFaceContainer.setVisibility(View.GONE);
						// Without external storage it shows a toast and leaves before any
						// recording starts.
						boolean isSDcardExit = EaAppUtil.isExitsSdcard();
						if (!isSDcardExit) {
							String sdcardHint = getResources()
									.getString(R.string.Send_voice_need_sdcard_support);
							Toast.makeText(ChatActivity.this, sdcardHint,
									Toast.LENGTH_SHORT).show();
							break;
						}
						Log.i(TAG,">>>开始录音<<<");
						rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
								v.getBottom());
						// The button text serves as the recording state: "按住即可录音" idle, "放开即可发送"
						// recording with the finger inside, "放开即可取消发送" recording with the finger
						// outside. Only the idle text starts a new recording.
						if (mBtnToTranscribeVoice.getText().toString()
								.equals("按住即可录音")) {
							mBtnToTranscribeVoice.setText("放开即可发送");
							showRecordAnimation();
							startRecord();
							showRecordAnimation();

						}

						break;
					// 手指松开
					case MotionEvent.ACTION_UP:
						Log.i(TAG,">>>手指松开<<<");
						if (mBtnToTranscribeVoice.getText().toString()
								.equals("放开即可发送")
								|| mBtnToTranscribeVoice.getText().toString()
										.equals("放开即可取消发送")) {
							mBtnToTranscribeVoice.setText("按住即可录音");
							// event.getX()/getY() are relative to the button, so adding
							// getLeft()/getTop() puts the touch point in the same parent
							// coordinates as rect.
							if (rect.contains(v.getLeft()
									+ (int) event.getX(), v.getTop()
									+ (int) event.getY())) {
								// Recordings under 1000 ms of timer time are stopped and dropped.
								// Example: a 700 ms hold lets MyTimer run about seven times,
								// giving 700, so a toast shows and nothing is sent.
								if (mMyTimer.getMSec() < 1000) {
									Toast.makeText(mContext, "录制声音太短",
											Toast.LENGTH_SHORT).show();
									stopRecord();
								} else {
									// Recording goes on for another 500 ms after release;
									// RunnStopRecord then stops it and sends the file from the
									// recording thread.
									mSecHand.postDelayed(
											new RunnStopRecord(), 500);
								}

							} else {
								stopRecord();
							}
						}
						hideRecordAnimation();
						break;
					// 手指发生移动
					case MotionEvent.ACTION_MOVE:
						Log.i(TAG,">>>手指发生移动<<<");
						
						  // Dragging outside the button switches the hint and button to the cancel
						  // texts; dragging back in restores the recording texts, which decides
						  // what ACTION_UP does.
						  if (!rect.contains(v.getLeft()+ (int) event.getX(),v.getTop() + (int) event.getY())) {
							  mRecordingHint.setText("取消发送");
							  mBtnToTranscribeVoice.setText("放开即可取消发送"); }
						  else{
						  mRecordingHint.setText("录音中");
						  mBtnToTranscribeVoice.setText("放开即可发送"); 
						  }
						 
						break;
					}
				}

				return false;
			}
		});
	}

	/**
	 * 
	 * 描述:开启动画
	 *
	 */
	public void showRecordAnimation(){
		micImage.clearAnimation();
		mRecordingHint.setText("录音中");
		mRecordingContainer.setVisibility(View.VISIBLE);
		// A fresh AnimationDrawable is loaded on each show and set as the mic image background
		// before it is started.
		frameAnim=(AnimationDrawable)getResources().getDrawable(R.animator.to_voice_animator);
		micImage.setBackgroundDrawable(frameAnim);
		startRecordAnimation();
	}
	/**
	 * 
	 * 描述:隐藏动画
	 *
	 */
	public void hideRecordAnimation(){
		micImage.clearAnimation();
		mRecordingContainer.setVisibility(View.GONE);
		stopRecordAnimation();
	}
	
	/**
	 * Starts the frame animation only when one is loaded and not already running.
	 */
	protected void startRecordAnimation() {
		if(frameAnim!=null){
			if(!frameAnim.isRunning()){
				frameAnim.start();
		}
	  }
	}

	protected void stopRecordAnimation() {
		if(frameAnim!=null){
			if(frameAnim.isRunning()){
				frameAnim.stop();
			}
		}
	}

	public void startRecord() {
		// Recording starts only when no recorder exists, so a second press cannot start a second
		// recorder. stopRecord releases it and sets it back to null.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			File dir = FileUtil.getRecordDir();
			// Each recording gets its own file in the record directory, named by the current
			// milliseconds plus ".m4a", matching the MPEG-4 container with AAC audio.
			mFileRecord = new File(dir.getAbsolutePath(),
					System.currentTimeMillis() + ".m4a");
			mRecorder.setOutputFile(mFileRecord.getAbsolutePath());
			// The timer is reset and posted only after prepare() and start() succeed. A failure
			// there is printed, and the recorder stays set until stopRecord.
			mMyTimer = new MyTimer();
			mMyTimer.resetTime();
			try {
				mRecorder.prepare();
				mRecorder.start();
				// 开始计时
				mSecHand.post(mMyTimer);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Boolean stopRecord() {
		Boolean b;
		// The timer is removed first, so the elapsed time stops counting whatever happens to the
		// recorder.
		mSecHand.removeCallbacks(mMyTimer);
		if (mRecorder != null) {
			try {
				// MediaRecorder.stop() throws a RuntimeException when no valid audio was captured.
				// The recorder is then released and false is returned, so the caller sends
				// nothing.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
				return false;
			}
			mRecorder.release();
			mRecorder = null;
			b = true;

		} else {
			b = false;
		}
		
		return b;

	}
	
	/**
	 * Elapsed-time counter: each run adds mInterval to mSec and reposts itself mInterval ms later
	 * on mSecHand. Example: a 1.5 s hold gives about 15 runs, so mSec is about 1500.
	 */
	public class MyTimer implements Runnable {
		private int mInterval = 100;
		private int mSec = 0;

		@Override
		public void run() {
			mSec += mInterval;
			mSecHand.postDelayed(this, mInterval);
		}

		public void resetTime() {
			mSec = 0;
		}

		public int getMSec() {
			return mSec;
		}

	}

	public class RunnStopRecord implements Runnable {

		@Override
		public void run() {
			// Runs on the recording thread. A false or failed stop only logs and sends nothing.
			Boolean recordResult = stopRecord();
			if (recordResult) {
				// 将文件转为字节数组
				try {
					InputStream is = new BufferedInputStream(
							new FileInputStream(mFileRecord));
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					// Copies the recorded file into memory one byte at a time while the stream
					// reports bytes available; the bytes become the voice message payload.
					while (is.available() > 0) {
						bos.write(is.read());
					}
					is.close();
					byte[] btArr = bos.toByteArray();
					mChatEntity = new ChatEntity();
					mChatEntity.binary = btArr;
					mChatEntity.voicePath = mFileRecord.getAbsolutePath();
					mChatEntity.type = "voice";
					mChatEntity.income = false;
					mChatEntity.fromClientId = mApplication.mAnClientId;
					mChatEntity.message = "[语音]";
					mChatEntity.voicePath = mFileRecord.getAbsolutePath();// 设置录音路径

					// Client rooms key the message by the sorted pair of client ids; any other
					// room type stores the contact's group id instead.
					if ("ROOMTYPE_CLIENT".equals(roomType)) {
						String[] clientIds = new String[] {
								mContacterEntity.getAnclientid(),
								mApplication.mAnClientId };
						mChatEntity.parties = CommonUtils
								.sortParties(clientIds);
					} else {
						mChatEntity.groupId = mContacterEntity.getGroupid();
					}
					// sendMsg overwrites this time with its own timestamp.
					mChatEntity.time = CommonUtils.getTimeForChinaTimeZone()
									+ "";
					Log.i(TAG, ">>>录制语音完成<<<文件储存路径" + mFileRecord.getAbsolutePath());
					// The dialog has to be created on the UI thread because this code runs on the
					// recording looper.
					runOnUiThread(new Runnable() {
						public void run() {
							mServerChackDialog = dialoger.showProgressDialogInModel(
									mContext, "语音发送中,请稍候~");
						}
					});
					// If no reply closes the dialog first, it is dismissed after 20 seconds.
					sendFIleTimeOutHandler.postDelayed(
							new Runnable() {

								@Override
								public void run() {
									dismissDialog();
								}
							}, 20000);
					// 发送语音
					sendMsg(mChatEntity);

					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("tinichat", "Record failed");
			}
		}

	}

	
	/**
	 * 初始化titlebar
	 */
	private void initTitleBar() {
		// 设置title
		mModuleTitle.setText(getResources().getString(R.string.act_chart_title));
		mToUserInfo.setImageResource(R.drawable.iv_chat_title_right);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// roomType decides the history source in initView and the send target in sendMsg. This
		// method throws if the launching intent has no extras.
		roomType = getIntent().getExtras().getString("roomType");
		if (mContacterEntity == null) {
			mContacterEntity = (ContacterEntity) getIntent().getSerializableExtra("toChatContacters");
		}

		if (mContacterEntity.isGroup()) {// 是组
			String groupId = mContacterEntity.getGroupid();
			if (groupId != null && !"".equals(groupId)) {
				for (GroupEntity group : mApplication.mGroups) {
					if (groupId.equals(group.getGroupID())) {
						if (group != null) {
							// Group title is the group name with its member count. Example: a
							// group "Class" with 25 users gives "Class(25人)". Only a group found
							// in mApplication.mGroups sets it.
							mModuleTitle.setText(group.getGroupName().trim()
									+ "(" + group.getUserList().size()
									+ "人)".trim());
						}

					}
				}
			}
			mToUserInfo.setVisibility(View.VISIBLE); // 查看聊天信息
		} else {
			// 设置聊天标题
			String name = mContacterEntity.getContacterName();
			if (TextUtils.isEmpty(name)) {
				name = "聊天";
			}
			mModuleTitle.setText(name);
			mToUserInfo.setVisibility(View.VISIBLE); // 查看个人信息
		}

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void toBack(View v) {

		mActivity.finish();
	}

	/**
	 * 进入聊天个人信息
	 * 
	 * @param v
	 */
	public void toUserInfo(View v) {
		// Single contacts open their profile page; groups open the member list for the group id.
		if (!mContacterEntity.isGroup()) {
			Intent toPersonInfo = new Intent(mContext,OtherPersionInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("contacters", mContacterEntity);
			toPersonInfo.putExtras(bundle);
			mContext.startActivity(toPersonInfo);
		} else {// 是组
			Intent toGroupContactListInt = new Intent(mContext,GroupContactsActivity.class);
			toGroupContactListInt.putExtra("groupId",mContacterEntity.getGroupid());
			mContext.startActivity(toGroupContactListInt);
		}
	}

	/**
	 * 切换语音按键
	 * 
	 * @param v
	 */
	public void toChangeVT(View v) {
		if (mContext != null) {
			EaAppUtil.closeSoftInput(mContext);
		}
		// 判断有没有SDcard
		boolean isSDcardExit = EaAppUtil.isExitsSdcard();
		if (!isSDcardExit) {
			String sdcardHint = getResources().getString(R.string.Send_voice_need_sdcard_support);
			Toast.makeText(this, sdcardHint, Toast.LENGTH_SHORT).show();
		} else {
			mLlFaceContainer.setVisibility(View.GONE);
			// falgInputType toggles between voice mode (record button visible, text row hidden)
			// and text mode, where the send button shows only if the input already holds text.
			if (!falgInputType) {
				// 变为语音输入状态：显示录音按钮，隐藏文字输入框和发送按钮
				falgInputType = true;
				mChatVoice.setBackgroundResource(R.drawable.iv_message_text);
				mBtnToTranscribeVoice.setVisibility(View.VISIBLE);
				mRlTextMsg.setVisibility(View.GONE);
				mChatMore.setVisibility(View.VISIBLE);
				mSendChat.setVisibility(View.GONE);
			} else {
				// 变为文字输入状态：隐藏录音按钮，显示输入框，有内容时显示发送按钮
				falgInputType = false;
				mChatVoice.setBackgroundResource(R.drawable.iv_message_voice);
				mBtnToTranscribeVoice.setVisibility(View.GONE);
				mRlTextMsg.setVisibility(View.VISIBLE);
				mChatMore.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(mChatMessage.getText().toString()
						.trim())) {
					mSendChat.setVisibility(View.VISIBLE);
				} else {
					mSendChat.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 选择更多的功能(照片、相机等)
	 * 
	 * @param v
	 */
	public void toSelectFile(View v) {
		if (mContext != null) {
			EaAppUtil.closeSoftInput(mContext);
			
		}
		mLlFaceContainer.setVisibility(View.GONE);
		Button camButton;
		Button albumButton;
		Button filleButton;
		mAvatarView = mInflater.inflate(R.layout.dialog_chat_select_more, null);
		camButton = (Button) mAvatarView.findViewById(R.id.btn_choose_cam);
		albumButton = (Button) mAvatarView
				.findViewById(R.id.btn_choose_album);
		filleButton = (Button)mAvatarView.findViewById(R.id.btn_choose_fille);
		final Dialog dialog = new Dialog(this,R.style.transparentFrameWindowStyle);
		dialog.setContentView(mAvatarView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置显示位置
		wl.x = 0;
		// A y offset of the full screen height moves the dialog to the bottom edge, and the window
		// animation style slides it in.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示大小
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// 照相
		camButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				boolean isSDcardExit = EaAppUtil.isExitsSdcard();
				if (!isSDcardExit) {
					String sdcardHint = getResources().getString(R.string.need_sdcard_support);
							Toast.makeText(ChatActivity.this, sdcardHint,
							Toast.LENGTH_SHORT).show();
				} else {
					selectPicFromCamera();
				}
			}

		});

		// 相册
		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				boolean isSDcardExit = EaAppUtil.isExitsSdcard();
				if (!isSDcardExit) {
					String sdcardHint = getResources().getString(R.string.Send_voice_need_sdcard_support);
					Toast.makeText(ChatActivity.this, sdcardHint,Toast.LENGTH_SHORT).show();
				} else {
					try {
						// The gallery result returns with COME_WITH_PHOTO_PICKED_DATA and is
						// handled by sendPicture(true, ...).
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");// 相片类型

						startActivityForResult(intent, COME_WITH_PHOTO_PICKED_DATA);
					} catch (ActivityNotFoundException e) {
						EaToastUtil.showToast(ChatActivity.this, "没有找到照片");
					}

				}
			}

		});
		// 文件
		filleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				boolean isSDcardExit = EaAppUtil.isExitsSdcard();
				if (!isSDcardExit) {
					String sdcardHint = getResources().getString(R.string.need_sdcard_support);
					Toast.makeText(ChatActivity.this, sdcardHint,
							Toast.LENGTH_SHORT).show();
				} else {
					// 选择文件
					Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
					// Any MIME type is accepted; CATEGORY_OPENABLE limits the picker to content
					// that can be opened as a stream.
					intentFile.setType("*/*");// 设置类型，我这里是任意类型，任意后缀的可以这样写。
					intentFile.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(Intent.createChooser(intentFile, "选取文件"),COME_WITH_FILE_DATA);
				}
			}

		});

	}

	/**
	 * 自己拍照
	 */
	public void selectPicFromCamera() {
		boolean isSDcardExit = EaAppUtil.isExitsSdcard();
		if (!isSDcardExit) {
			String sdcardHint = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(mActivity, sdcardHint, Toast.LENGTH_SHORT).show();
		} else {
			// 取得SDCard图片路径做显示
			PHOTO_DIR = FileUtil.getImageDir();
			// 用户点击了从照相机获取按钮
			try {
				// The camera writes the photo straight to mCurrentPhotoFile through EXTRA_OUTPUT,
				// so sendPicture(false, ...) reads that file and not the result intent. Any
				// failure to start the camera shows a toast.
				mFileName = System.currentTimeMillis() + ".jpg";
				mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent, COME_WITH_CAMERA_WITH_DATA);
			} catch (Exception e) {
				EaToastUtil.showToast(this, "未找到系统相机程序");
			}
		}
	}

	// 拍照、选择图片或文件后返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		Log.i(TAG,">>>界面回调<<<");
		// Cancelled or failed results are ignored; the request code picks the camera, gallery or
		// file path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 相机拍照
			case COME_WITH_CAMERA_WITH_DATA:
				Log.i(TAG,">>>相机的回调<<<");
				sendPicture(false, mIntent);
				break;
			// 从图库中选择图片
			case COME_WITH_PHOTO_PICKED_DATA:
				Log.i(TAG,">>>图库的回调<<<");
				sendPicture(true, mIntent);
				break;
			case COME_WITH_FILE_DATA:
				Log.i(TAG,">>>文件的回调<<<");
				sendFile(mIntent);
				break;
			default:
				break;

			}
		}

	}

	/**
	 * 发送文件
	 * @param mIntent
	 */
	private void sendFile(Intent mIntent) {
		
		// The dialog closes after 20 seconds unless dismissed earlier. If no path resolves,
		// nothing else closes it before then.
		mServerChackDialog = dialoger.showProgressDialogInModel(mContext,"文件发送中,请稍候~");
		sendFIleTimeOutHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
			}
		}, 20000);
		
		// The content URI is turned into a file path by FileUtil.getPath2. A null path means no
		// file is sent.
		Uri originalUri = mIntent.getData();
		String currentFilePath = FileUtil.getPath2(mContext, originalUri);
		Log.i(TAG, ">>>获取的文件路径<<<" + currentFilePath);

		// The name is the text after the last slash. Example: "/sdcard/docs/a.pdf" gives "a.pdf".
		// The formatted size and local path are stored before uploading.
		if (currentFilePath != null) { // 判断是否选择到了文件
			// 截取最后一个斜杠之后的文件名
			String fileName = currentFilePath.substring(
					currentFilePath.lastIndexOf("/") + 1,
					currentFilePath.length());
			mChatEntity = new ChatEntity();
			mChatEntity.type = "file";
			mChatEntity.message = "[文件]";
			mChatEntity.fileName = fileName;
			mChatEntity.status = "sending";
			mChatEntity.fileSize = FileUtil.formatFileSize((new File(currentFilePath).length()));
			mChatEntity.voicePath = currentFilePath;
			compressFile(new File(currentFilePath));// 上传文件
		}

	}

	/**
	 * 发送照片
	 * 
	 * @param isLocal
	 * @param mIntent
	 */
	private void sendPicture(boolean isLocal, Intent mIntent) {
		// Picture sends use a 10-second dialog timeout, half the one used for files.
		mServerChackDialog = dialoger.showProgressDialogInModel(mContext,"图片发送中,请稍候~");
		sendFIleTimeOutHandler.postDelayed(
				new Runnable() {

					@Override
					public void run() {
						dismissDialog();
					}
				}, 10000);
		
		Uri originalUri = null;
		Bitmap bitmap = null;
		String currentFilePath = null;
		File file;
		byte[] byteContent = null;
		String fileName = null;
		// 本地图库或拍照后返回
		if (isLocal) {
			// image: content://media/external/images/media/19001
			originalUri = mIntent.getData();
			currentFilePath = FileUtil.getPath2(mContext, originalUri);
			Log.i(TAG, ">>>获取的图库返回的图片路径<<<" + currentFilePath);

			// An empty path returns before any send, and the progress dialog stays up until the
			// timeout.
			if (StrUtil.isEmpty(currentFilePath)) {
				return;
			}

			file = new File(currentFilePath);
			bitmap = ImageUtil.getBitmap(file);
			if (bitmap != null) {
				byteContent = convertBmpToByte(bitmap);
				// 截取最后一个斜杠之后的文件名
				fileName = currentFilePath.substring(currentFilePath.lastIndexOf("/") + 1,currentFilePath.length());
			} else {
				dismissDialog();
				return;
			}

		} else {
			// The camera path comes from the file chosen in selectPicFromCamera, not from mIntent.
			currentFilePath = mCurrentPhotoFile.getPath();
			Log.i(TAG, ">>>获取的拍照返回的图片路径<<<" + currentFilePath);

			if (StrUtil.isEmpty(currentFilePath)) {
				Toast.makeText(mContext, "请插入SD卡", Toast.LENGTH_SHORT).show();
				return;
			}

			bitmap = ImageUtil.getBitmap(mCurrentPhotoFile);
			if (bitmap == null) {
				dismissDialog();
				return;
			}
			byteContent = convertBmpToByte(bitmap);

			fileName = currentFilePath.substring(currentFilePath.lastIndexOf("/") + 1, currentFilePath.length());
		}

		mChatEntity = new ChatEntity();
		mChatEntity.type = "image";
		mChatEntity.message = "[图片]";
		mChatEntity.fileName = fileName;
		mChatEntity.binary = byteContent;
		mChatEntity.status = "sending";
		mChatEntity.voicePath = currentFilePath;
		// The bitmap can be recycled here because its pixels were already copied into byteContent
		// as JPEG bytes.
		bitmap.recycle();
		sendMsg(mChatEntity);

	}

	/**
	 * 把 Bmp 转为字节byte[]
	 * 
	 * @param mBmp
	 * @return
	 */
	private byte[] convertBmpToByte(Bitmap mBmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Images are re-encoded as JPEG at quality 50 before sending, whatever their source
		// format.
		int quality = 50;
		mBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}

	/**
	 * 上传文件，成功后发送文件消息
	 */
	private void compressFile(File localfile) {
		// The file is sent as a multipart "file" parameter to the files/create.json endpoint. Only
		// a successful upload leads to sendMsg, with the returned URL set on the message.
		Map<String, Object> params = new HashMap<String, Object>();
		InputStream is = null;
		try {
			is = new java.io.FileInputStream(localfile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		AnSocialFile file = new AnSocialFile(mChatEntity.fileName, is);
		params.put("file", file);
		try {
			mApplication.mAnSocial.sendRequest("files/create.json",AnSocialMethod.POST, params, new IAnSocialCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					try {
						// The callback reads the mChatEntity field when it fires, so it completes
						// whichever entity the field holds at that moment.
						JSONObject file = response.getJSONObject("response").getJSONObject("file");
						String fileUrl = file.getString("url");
						mChatEntity.fileUrl = fileUrl;// 保存返回的url
						DownloadEntity entity = new DownloadEntity();
						entity.setUrl(fileUrl);
						try {
							// The download record is keyed by the MD5 of the file URL and points
							// at the local original, so the sender's copy is linked to that URL in
							// the database.
							entity.setMd5(MD5.encryptMD5(fileUrl));
						} catch (Exception e) {
							e.printStackTrace();
						}
						entity.setPath(localfile.getAbsolutePath());// 原文件的路径
						entity.setState(6);
						entity.setFileName(file.getString("filename"));// 文件名
						entity.setDownloadTime(file.getString("updated_at"));// 下载时间
								
						mApplication.mDhDB.save(entity);
						sendMsg(mChatEntity);
					} catch (JSONException e) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getBaseContext(), "发送文件失败", Toast.LENGTH_LONG).show();
							}
						});
					}

				}

				@Override
				public void onFailure(JSONObject error) {
					Log.e(TAG, error.toString());
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getBaseContext(), "发送文件失败",Toast.LENGTH_LONG).show();
						}
					});
				}
			});
		} catch (ArrownockException e1) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(), "发送文件失败", Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	/*
	 * 声明生命周期
	 */
	@Override
	public void onStart() {
		// initReciver runs on every start, matching the unregister in onStop.
		initReciver();
		super.onStart();
	}

	@Override
	public void onResume() {
		mAccountPerference.account = mApplication.mAccount;
		mAccountPerference.load();
		if (mContext != null) {
			EaAppUtil.closeSoftInput(mContext);
		}
		// The analytics page start and end calls are paired in onResume and onPause under the same
		// page name.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mContext != null) {
			EaAppUtil.closeSoftInput(mContext);
		}
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 将播放的语音停止
		if (mApplication.playVoiceList != null) {
			// Players whose startPlaying flag is false get stopPlayRecord(); the shared list is
			// cleared afterwards in either case.
			for (PlayVoiceLsr playVoice : mApplication.playVoiceList) {
				if (!playVoice.startPlaying) {
					playVoice.stopPlayRecord();
				}

			}
			mApplication.playVoiceList.clear();
		}
		if (mSecHand != null) {
			// Quitting the looper ends the recording thread started in initView.
			mSecHand.getLooper().quit();
		}
		mActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		try {
			// Unregistering is wrapped so an unregistered receiver does not crash onStop.
			unregisterReceiver(mChatMsgReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * 表情
	 * 
	 * @param v
	 */
	public void toAddFace(View v) {
		if (mContext != null) {
			EaAppUtil.closeSoftInput(mContext);
		}
		mLlFaceContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 发送文本聊天信息
	 * 
	 * @param v
	 */
	public void toSend(View v) {
		// The trimmed text is stored first. Empty input shows a toast and sends nothing, while
		// non-empty input is cleared from the box before sending.
		mChatEntity = new ChatEntity();
		mChatEntity.type = "text";
		// 获取输入框中内容
		mChatEntity.message = mChatMessage.getText().toString().trim();
		// 不允许发送消息为空
		if (!TextUtils.isEmpty((mChatMessage.getText().toString().trim()))) {
			mChatMessage.setText("");
			sendMsg(mChatEntity);
		} else {
			Toast.makeText(mContext, "发送消息不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 发送消息,包括文本，语音，图片，文件
	 */
	public void sendMsg(ChatEntity chatEntity) {
		// Every outgoing message starts as "sending" and is stamped with this client's id and the
		// current Beijing time in milliseconds. upUiHandler and the delivery broadcast change the
		// status later.
		chatEntity.status = "sending";
		// 设置该消息是由我发送的
		chatEntity.setFromClientId(mApplication.mAnClientId);
		chatEntity.setCurrentClientId(mApplication.mAnClientId);
		chatEntity.setTime(EaDateUtil.getBeijingTime().getTime()+"");
		String chatType = chatEntity.getType();
		Map<String, String> customData = new HashMap<String, String>();
		customData.put("roomType", roomType);
		
		customData.put("chatType", chatType);
		// 群发消息
		if ("ROOMTYPE_GROUP".equals(roomType)) {
			String groupId = mContacterEntity.getGroupid();
			customData.put("groupId", groupId);
			chatEntity.setGroupId(groupId);
			// Recipients are the members of the group whose id matches. The sender's own id is
			// removed afterwards, so the message is not addressed back to this client.
			for (GroupEntity gp : mApplication.mGroups) {
				if (groupId.equals(gp.getGroupID())) {
					for (UserEntity fd : gp.getUserList()) {
						targetIds.add(fd.getAnclientid());
					}
					break;
				}
			}
			targetIds.remove(mApplication.mAnClientId);
			// "text" falls through into "file", so both carry fileName, fileUrl, smallFileUrl and
			// fileSize in customData. Voice and image add nothing. Any other type returns without
			// sending and leaves the dialog open.
			switch (chatType) {
			case "text":
				// 文本消息
			case "file":
				// 文本和文件消息都附带文件信息
				customData.put("fileName", chatEntity.getFileName());
				customData.put("fileUrl", chatEntity.getFileUrl());
				customData.put("smallFileUrl", chatEntity.getSmallFileUrl());
				customData.put("fileSize", chatEntity.getFileSize());
				break;
			case "voice":
				break;
			case "image":
				break;
			default:
				return;
			}
			try {
				// Text and file messages go through the plain group send; voice and image carry
				// binary payloads and use the binary send.
				if (chatType.equals("text") || chatType.equals("file")) {
					ChatEntity entity = ChatMsgHelper.sendMsgToGroup(mApplication, chatEntity, targetIds, customData, mContacterEntity, true);
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", entity);
					msg.setData(bundle);
					// The message carries the returned entity to the main-thread handler, because
					// sendMsg can be called from the recording thread or an upload callback.
					upUiHandler.sendMessage(msg);

				} else {
					ChatEntity entity = ChatMsgHelper.sendBinaryMsgToGroup(mApplication, chatEntity, targetIds,
							customData, mContacterEntity, true);
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", entity);
					msg.setData(bundle);
					upUiHandler.sendMessage(msg);
				}
			} catch (ArrownockException e) {
				e.printStackTrace();
				dismissDialog();
			}

		} else {
			// 单独发送 设置这个类型为单聊
			customData.put("roomType", "ROOMTYPE_CLIENT");
			// 我给某个人发送
			String singlClintId = mContacterEntity.getAnclientid();
			// Every room type other than a group is sent as a one-to-one message, and customData's
			// roomType is overwritten to ROOMTYPE_CLIENT.
			String[] clientIds = new String[] { singlClintId,
					mApplication.mAnClientId };
			String chatParties = CommonUtils.sortParties(clientIds);
			chatEntity.setParties(chatParties);
			// The same fall-through applies: text and file carry the file fields, voice and image
			// carry none, and unknown types return.
			switch (chatType) {
			case "text":
				// 文本消息
			case "file":
				// 文本和文件消息都附带文件信息
				customData.put("fileName", chatEntity.getFileName());
				customData.put("fileUrl", chatEntity.getFileUrl());
				customData.put("fileSize", chatEntity.getFileSize());
				customData.put("smallFileUrl", chatEntity.getSmallFileUrl());
				break;
			case "voice":
				break;
			case "image":
				break;
			default:
				return;
			}
			try {
				// Text and file use the plain one-to-one send; voice and image use the binary one.
				if (chatType.equals("text") || chatType.equals("file")) {
					ChatEntity entity = ChatMsgHelper.sendMsgToOne(mApplication, chatEntity, singlClintId, customData, mContacterEntity, true);
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", entity);
					msg.setData(bundle);
					upUiHandler.sendMessage(msg);
				} else {
					ChatEntity entity = ChatMsgHelper.sendBinaryMsgToOne(
							mApplication, chatEntity, singlClintId,
							customData, mContacterEntity,true);
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", entity);
					msg.setData(bundle);
					upUiHandler.sendMessage(msg);
				}
			} catch (ArrownockException e) {
				e.printStackTrace();
				dismissDialog();
			}
		}

	}

	// handler用来更新界面，包括文字消息的记录和文件、图片的记录
	private Handler upUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
					// Runs on the main thread for both sent and received entities: it closes the
					// progress dialog, adds the entity, applies any pending delivery result and
					// scrolls to the last row.
					dismissDialog();
					ChatEntity entity = (ChatEntity) msg.getData().getSerializable("entity");
					// If the entity is still "sending" 20 seconds later, it is marked send_error,
					// saved to the database and redrawn.
					sendFIleTimeOutHandler.postDelayed(
					new Runnable() {

						@Override
						public void run() {
							if("sending".equals(entity.getStatus())){
								entity.setStatus("send_error");
								mApplication.mDhDB.update(entity);
								msgAdapter.notifyDataSetChanged();
							}
						}
					}, 20000);
					chatList.add(entity);
					change();
					msgAdapter.notifyDataSetChanged();
					mHistoryListView.setSelection(mHistoryListView.getCount()- 1);
				break;
			}
		}

	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// From the first database page load onward, history loads keep the scroll position
			// instead of jumping to the bottom.
			toScroll = false;
			switch (msg.what) {
			case 0:

				// Pre-increment, so the first pull-to-refresh loads page 1 after the initial page
				// 0.
				getHistoryFromDB(5, ++page);

				break;

			}
			mHistoryListView.onRefreshCompleteHeader();
		}

	};

	/**
	 * 更新聊天记录
	 * 
	 * @param scroll
	 */
	public void updateHistoryList(Boolean scroll) {
		// Hands the list to the adapter; scrolling to the end happens only when asked, as on the
		// first load.
		msgAdapter.setList(chatList);
		if (scroll)
			mHistoryListView.smoothScrollToPosition(mHistoryListView.getCount() - 1);
	}

	/**
	 * 获得聊天记录
	 * 
	 * @param pageSize
	 * @param page
	 */
	private void getHistoryFromDB(int pageSize, int page) {
		
		Log.e(TAG, "pageSize:" + pageSize + ">>>>page:" + page);
		// Results are appended to the existing list and the whole list is re-sorted by
		// ChatEntity's own ordering, so older pages end up above the rows already shown.
		List<ChatEntity> chats = new ArrayList<ChatEntity>();
		// 查询单聊室历史记录
		
		if ("ROOMTYPE_CLIENT".equals(roomType)) {
			// The parties key is built the same way as in initView and sendMsg, so the database
			// query matches stored rows for this pair.
			String[] clientIds = new String[] { mContacterEntity.getAnclientid(), mAccountPerference.anclientid };
			String chatParties = CommonUtils.sortParties(clientIds);
			List<ChatEntity> chatEntities = ChatMsgHelper.getCurrentSingleChatMsgs(mApplication, chatParties, page,pageSize);
			if (chatEntities != null) {
				chats.addAll(chatEntities);
			} else {
				dialoger.showToastLong(mActivity, "没有查询到历史信息");
			}
		} else if ("ROOMTYPE_GROUP".equals(roomType)) {// 查询群聊室历史记录
			String groupId = mContacterEntity.getGroupid();

			List<ChatEntity> chatEntities = ChatMsgHelper.getCurrentGroupChatMsgs(mApplication, groupId, page, pageSize);

			if (chatEntities != null) {
				chats.addAll(chatEntities);
			} else {
				dialoger.showToastLong(mActivity, "没有查询到历史信息");
			}
		}
		// The first load stays silent when empty. Later loads that return nothing report that
		// there is no older history.
		if (!isFirstFind) {
			if (chats.size() < 1) {
				dialoger.showToastLong(mActivity, "没有更早的聊天记录了");
			}
		} else {
			isFirstFind = false;
		}
		chatList.addAll(chats);
		// 解决排序异常
		System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
		// Uses ChatEntity's natural ordering, not BY_TIME, which is kept for the notice and
		// homework lists.
		Collections.sort(chatList);
		updateHistoryList(toScroll);
	}

	/**
	 * 去服务器拉去公告
	 */
	private void getHistoryNoticeFromNet() {
		// Notices for this teacher and parent are requested three per page.
		String url = HttpConfig.HOST_API_URL + "/appuser/getAdviceMs.do";
		DhNet dhNet = new DhNet(url);

		// 设置参数
		dhNet.addParam("teacherId", mContacterEntity.getTeacherId());
		dhNet.addParam("parentId", mApplication.mParentId);
		// The page number is sent and then incremented. Example: the first request sends 1 and
		// leaves 2; a failed reply rolls it back to 1, so the next pull asks for page 1 again.
		dhNet.addParam("pagecount", netPageCount++);
		dhNet.addParam("counts", 3);
		NetTask task = new NetTask(this) {

			@Override
			public void onErray(Response response) {
				super.onErray(response);
			}

			@Override
			public void doInBackground(Response response) {

			}

			@Override
			public void doInUI(Response response, Integer transfer) {
				// 关闭加载布局
				mHistoryListView.onRefreshCompleteHeader();
				// 解析服务器返回的数据
				Gson gson = new Gson();
				JSNoticeEntity noticeEntity = gson.fromJson(response.jSON().toString(), JSNoticeEntity.class);
				Log.i(TAG, String.valueOf(noticeEntity));
				// A null parse or a msgCode other than "1" is treated as no more data: the page
				// counter is rolled back and a toast shown.
				if (noticeEntity == null || !noticeEntity.getMsgCode().equals("1")) {
					if (netPageCount > 0) {
						--netPageCount;
						Toast.makeText(mContext, "没有查到更早通知记录", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// Each notice becomes a RichMsgEntity and then a ChatEntity appended to chatList;
				// the article id becomes the rich id that BY_TIME uses to break ties.
				for (NoticeEntity entity : noticeEntity.getArticles()) {
					RichMsgEntity richMsgEntity = new RichMsgEntity();
					richMsgEntity.setContent(entity.getContent());
					richMsgEntity.setTitle(entity.getTitle());
					richMsgEntity.setCurrentClientId(mApplication.mAnClientId);
					richMsgEntity.setImg_url(entity.getFlashImg());
					richMsgEntity.setType("notice");
					richMsgEntity.setReceiveTime(entity.getCreateTime()+"");
					richMsgEntity.setDoc_url(entity.getFileUrl());
					richMsgEntity.setLastMessageId(entity.getArticlesId());

					saveToChatMsg(richMsgEntity, "[通知]");
				}
				// 将聊天记录按时间排序
				Collections.sort(chatList, BY_TIME);
				// The sort runs after all rows are added, so rows with no time end up last.
				msgAdapter.notifyDataSetChanged();

			}

		};
		dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		dhNet.doGet(task);

	}

	/**
	 * 去服务器拉去作业
	 */
	private void getHistoryHomeworkFromNet() {
		String url = HttpConfig.HOST_API_URL + "/apphomework/parentQueryHomeworkForTeacherHistory.do";
		DhNet dhNet = new DhNet(url);

		// 设置参数
		dhNet.addParam("teacherId", mContacterEntity.getTeacherId());
		dhNet.addParam("parentId", mApplication.mParentId);
		Log.e(TAG, "counts:3" + ">>>>" + "netPageCount:" + netPageCount);
		// Same paging scheme as notices: send the current page, increment, and roll back when the
		// reply has no homework.
		dhNet.addParam("pagecount", netPageCount++);
		dhNet.addParam("counts", 3);
		NetTask task = new NetTask(this) {

			@Override
			public void onErray(Response response) {
				super.onErray(response);
			}

			@Override
			public void doInBackground(Response response) {

			}

			@Override
			public void doInUI(Response response, Integer transfer) {
				// 关闭加载布局
				mHistoryListView.onRefreshCompleteHeader();
				// 解析服务器返回的数据
				Gson gson = new Gson();
				JSHomeworkHistoryListEntity homeworkHistoryEntity = gson.fromJson(response.jSON().toString(), JSHomeworkHistoryListEntity.class);
				Log.i(TAG, String.valueOf(homeworkHistoryEntity));
				if (homeworkHistoryEntity == null || !homeworkHistoryEntity.getMsgCode().equals("1")) {
						if (netPageCount > 0) {
							--netPageCount;
							Toast.makeText(mContext, "没有查到更早作业记录", Toast.LENGTH_SHORT).show();
						}
					return;
				}
				
				List<HomeworkEntity> homeworkEntities = homeworkHistoryEntity.getAppHomeworkList();
				// A successful reply with an empty or missing list is handled like a failure,
				// rolling back the page counter.
				if(homeworkEntities==null||homeworkEntities.size()<=0){
					if (netPageCount > 0) {
						--netPageCount;
						Toast.makeText(mContext, "没有查到更早作业记录", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				
				
				for (HomeworkEntity entity : homeworkEntities) {
					RichMsgEntity richMsgEntity = new RichMsgEntity();
					richMsgEntity.setContent(entity.getDescn()); // 内容
					richMsgEntity.setTitle(entity.getName()); // 标题
					richMsgEntity.setCurrentClientId(mApplication.mAnClientId);
					richMsgEntity.setType("homework"); // 作业推送
					richMsgEntity.setReceiveTime(entity.getCreateDate()+""); // 接收时间
					// The teacher name is looked up in mApplication.mFriends by this contact's
					// client id and becomes the message's real and nick name.
					richMsgEntity.setTeacherName(mApplication.mFriends.get(mContacterEntity.getAnclientid()).getName()); // 老师名字
					
					richMsgEntity.setLastMessageId(entity.getHomeworkId()); // 作业Id
					richMsgEntity.setDoc_url(entity.getFileUrl()); // 作业url
					richMsgEntity.setIs_submit(entity.getIsSubmit()); // 作业提交
					richMsgEntity.setHomeworkStateType(entity.getType());
					saveToChatMsg(richMsgEntity, "[作业]");

				}
				// 将聊天记录按时间排序
				Collections.sort(chatList, BY_TIME);
				msgAdapter.notifyDataSetChanged();

			}

		};
		dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		dhNet.doGet(task);

	}

	/**
	 * Turns a notice or homework item into a received ChatEntity and appends it to the in-memory
	 * chatList only; nothing here writes to the database. The caller sorts and refreshes.
	 */
	private void saveToChatMsg(RichMsgEntity richMsgEntity,
			String richTypeMsg) {
		// 将从网络中获取的消息加入聊天列表
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.richId = richMsgEntity.getLastMessageId();
		chatEntity.fromClientId = mContacterEntity.getAnclientid();
		chatEntity.currentClientId = mAccountPerference.anclientid;

		chatEntity.type = richMsgEntity.getType();
		// Parties come from this contact and the rich entity's current client id, set by both
		// callers to this app's client id.
		String[] clientIds = new String[] { mContacterEntity.getAnclientid(),
				richMsgEntity.currentClientId };
		String chatParties = CommonUtils.sortParties(clientIds);
		chatEntity.parties = chatParties;
		chatEntity.setMessageId(richMsgEntity.lastMessageId);
		chatEntity.message = richTypeMsg;
		chatEntity.realName = richMsgEntity.getTeacherName();
		chatEntity.nickName = richMsgEntity.getTeacherName();
		chatEntity.time = richMsgEntity.getReceiveTime();
		chatEntity.status = "received";
		chatEntity.title = richMsgEntity.getTitle();// 标题
		chatEntity.content = richMsgEntity.getContent();
		chatEntity.isSubmit = richMsgEntity.getIs_submit();
		chatEntity.docUrls = richMsgEntity.getDoc_url();// 作业或者公告的URL
		chatEntity.setHomeworkStateType(richMsgEntity.getHomeworkStateType()); // 作业的状态

		chatList.add(chatEntity);
	}

	/**
	 * 广播接收聊天消息，处理接收到的消息
	 */
	private class ChatMsgBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops lower-priority receivers of this ordered broadcast from getting it while this
			// screen is registered.
			abortBroadcast();
			String chat_action = intent
					.getStringExtra("chat_action");
			Log.e(TAG, "接收到要对消息做的动作是>>>" + chat_action);
			switch (chat_action) {

			case "DELIVERY_MSG":// 点击发送后显示为发送，再发送到服务器返回之后更改为发送成功，
				// Delivery results only update the stored id, time and error flag; change() then
				// marks the matching entity "sent" or "send_error".
				chatDeliveryMsgId = intent.getStringExtra("chatMsgId"); // 更新对象的id
				chatTimer = intent.getStringExtra("chatTimer");
				isError = intent.getBooleanExtra("isError", false);
				change();
				break;

			case "RECEIVE_NEW_MSG":
				// This local roomType comes from the intent and shadows the field, so the branch
				// follows the incoming message's room, not this screen's.
				String roomType = intent.getStringExtra("roomType");
				String chatMsgId = intent.getStringExtra("chatMsgId");
				ChatEntity receiveChatEntity = (ChatEntity) intent
						.getSerializableExtra("chatEntity");
				if (receiveChatEntity != null) {
					// The room summary built here records the last message, sender, time and
					// message id for the room list.
					RoomEntity roomEntity = new RoomEntity();
					roomEntity.setCurrentClientId(receiveChatEntity
							.getCurrentClientId());
					roomEntity.setGroupId(receiveChatEntity.getGroupId());
					roomEntity.setLastAnId(receiveChatEntity.getFromClientId());
					roomEntity.setLastMessage(receiveChatEntity.getMessage());
					roomEntity.setParties(receiveChatEntity.getParties());
					roomEntity.setRoomType(roomType);
					roomEntity.setRealnames(receiveChatEntity.getRealName());
					roomEntity.setUpdateTime(receiveChatEntity.getTime());
					roomEntity.setLastMessageId(chatMsgId);
					// The message is looked up by id within this screen's conversation. Found
					// means it belongs here, so it is shown and the room saved without raising the
					// unread count; otherwise the room is updated through the counting path.
					if ("ROOMTYPE_CLIENT".equals(roomType)) {
						// 获取单条聊天消息，显示到聊天室当前界面
						String[] clientIds = new String[] {
								mContacterEntity.getAnclientid(),
								mApplication.mAnClientId };
						String chatParties = CommonUtils
								.sortParties(clientIds);
						ChatEntity chatEntity = ChatMsgHelper
								.getCurrentSingleChatMsg(mApplication,
										chatParties, chatMsgId);
						if (chatEntity != null) {
							Message msg = new Message();
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putSerializable("entity", chatEntity);
							msg.setData(bundle);
							upUiHandler.sendMessage(msg);
							RoomHelper.saveRoomNoCount(
									mApplication.mDhDB, roomEntity); // 在正在聊天时，如果接收到消息，不计算未读消息数
						} else {
							RoomHelper.upDateRoomByChat(
									mApplication.mDhDB, roomEntity);
						}
					} else if ("ROOMTYPE_GROUP".equals(roomType)) {
						ChatEntity chatEntity = ChatMsgHelper
								.getCurrentGroupChatMsg(mApplication,
										mContacterEntity.getGroupid(),
										chatMsgId);
						if (chatEntity != null) {
							Message msg = new Message();
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putSerializable("entity", chatEntity);
							msg.setData(bundle);
							upUiHandler.sendMessage(msg);
							RoomHelper.saveRoomNoCount(
									mApplication.mDhDB, roomEntity); // 在正在聊天时，如果接收到消息，不计算未读消息数
						} else {
							RoomHelper.upDateRoomByChat(
									mApplication.mDhDB, roomEntity);
						}
					}
				}
				break;

			case "RECEIVE_NEW_PUSH_MSG":

				break;
			}
		}

	}
	/**
	 *修改消息状态
	 *和所用的消息的id来判断
	 */
	private void change() {
		for (ChatEntity chatEntity : chatList) {

			// Matches the entity whose message id equals the pending delivery id from
			// DELIVERY_MSG.
			if (chatEntity.getMessageId().equals(chatDeliveryMsgId)) {

				// The id is cleared on match, so the pending result is applied only once.
				chatDeliveryMsgId = "";

				if (isError == false) {
					chatEntity.setStatus("sent");

				} else {
					chatEntity.setStatus("send_error");
				}
				// The send time is replaced by the time from the delivery broadcast.
				chatEntity.setTime(chatTimer);

			}
		}

		// The adapter is refreshed even when nothing matched.
		msgAdapter.notifyDataSetChanged();
	}

	private void dismissDialog() {
		// Called from several paths and timeouts, so it only dismisses a dialog that exists and is
		// still showing.
		if (mServerChackDialog != null && mServerChackDialog.isShowing()) {
			mServerChackDialog.dismiss();
		}
	}
}
