/*
 * Holds process-wide state for the app: IM, push and social client objects, the current user's
 * ids, contact, group and friend collections, and the latest location results. onCreate installs
 * the crash handler, stores the singleton, configures dhroid and opens the local database, starts
 * a location request, then runs SystemMap.init. The IM, social and push clients are created only
 * by initIm, reached through getInstanceToInitIm or getInstance. It must run before
 * toConnectJkServer, initChatConnect or the disconnect methods, which dereference mAnIm.
 * toInitUserContacterDate rebuilds the contact collections from a group list, saves them and
 * refreshes MainActivity's fragments. requestStudentCardData asks a location server over a
 * length-prefixed socket protocol and posts each result to a Handler.
 */
package com.gardenor.ptacjyp;

import jk.im.util.CommonUtils;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnIM;
import com.arrownock.im.AnIMStatus;
import com.arrownock.push.AnPush;
import com.arrownock.push.AnPushCallbackAdapter;
import com.arrownock.social.AnSocial;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaLogUtil;
import com.gardenor.ptacjyp.common.util.MapUtil;
import com.gardenor.ptacjyp.common.util.MyValueFixer;
import com.gardenor.ptacjyp.common.view.side.CharacterParser;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.entity.GroupEntity;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.entity.position.PositionEntity;
import com.gardenor.ptacjyp.entity.position.ResultEntity;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jk.im.contacts.db.ContactsHelper;
import jk.im.room.entity.RoomEntity;
import jk.im.util.AnIMCallback;
import jk.im.util.AnPushCallback;
import jk.im.util.PlayVoiceLsr;
import jk.im.util.SystemMap;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.Dhroid;
import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.crash.CrashHandler;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.Instance;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.util.DateUtil;

/**
 * Application初始化类
 *
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns it, and the push registration thread in initPush reads
	 * it.
	 */
	private static MyApplication mAppApplication;
	//------------------------------im配置参数开始----------------------------//
	public String mAccount="";
	/**
	 * Current user's IM client id. toInitUserContacterDate uses it to tag contacts and to leave
	 * the user out of mContacters, and initChatConnect connects with it.
	 */
	public String mAnClientId;
	public boolean isOnline;//在线或断线
	public String mAnPushId;//注册推送的Anid
	public AnSocial mAnSocial;//social对象实例化
	public String mParentId;
	public String mStudentId;
	public String mUserId;//当前用户id
	/**
	 * After toInitUserContacterDate, group entries come first, followed by one entry per friend
	 * other than the current user.
	 */
	public ArrayList<ContacterEntity> mContacters=new ArrayList<ContacterEntity>();
	public ArrayList<GroupEntity> mGroups = new ArrayList<GroupEntity>();
	//好友列表,key=anclientid
	public HashMap<String,UserEntity> mFriends=new HashMap<String, UserEntity>();
	/**
	 * Every user from the group lists, keyed by anclientid, including the current user; filled
	 * only when mAnClientId is set.
	 */
	public HashMap<String,UserEntity> mAllUsers=new HashMap<String, UserEntity>();
	public HashMap<String,Long> mTimeMap=new HashMap<String, Long>();
	public AnPush mAnPush;
	public AnIM mAnIm;//Im对象实例
	public List<RoomEntity> mRoomList=new ArrayList<RoomEntity>();
	public DownloadEntity operation_entity;
	//-------------------------------------------------------------------------//

	//------------------------------异步数据库操作框架参数开始------------------//
	public DhDB mDhDB;//当前用户的数据库
	private AnPushCallbackAdapter mAnPushCallback;

	public List<DownloadEntity> downloadQueue=new ArrayList<DownloadEntity>();//下载队列
	public List<DownloadEntity> waitingQueue=new ArrayList<DownloadEntity>();//等待下载队列
	public List<PlayVoiceLsr>playVoiceList= new ArrayList<PlayVoiceLsr>();

	//-------------------------------------------------------------------------//
	public AnSocial getAnSocial() {
		// Created lazily on first use; initIm also assigns this field, so after initIm this branch
		// is skipped.
		if(mAnSocial==null){
			try {
				mAnSocial =new AnSocial(this, getString(R.string.app_key));
			} catch (ArrownockException e) {
				e.printStackTrace();
			}
			mAnSocial.setSecureConnection(true);
		}
		return mAnSocial;
	} 

	private CharacterParser characterParser;
	
	private ResultEntity mResultEntity;
	
	private LocationManagerProxy mLocationManagerProxy;
	public static final int LOCATION_CALLBACK_HANDLER_PARENT_VALUE = 100;
	public static final int LOCATION_CALLBACK_HANDLER_STUDENT_VALUE = 101;
	
	private AMapLocation aMapLocation;// 最近一次成功的定位结果
	private String cityCode;//城市编码
	
	/**
	 * Status from the last parsed student-card response, where 0 is treated as success; getCode
	 * exposes it.
	 */
	private int code = 0;//返回的数据解析成功status
	
	@Override  
	public void onCreate() {
		super.onCreate();
		// Installed before the remaining setup so that it is already in place while those steps
		// run.
		CrashHandler.getInstance().init(getApplicationContext());
		// Stored before the other steps so that getInstance returns this object rather than
		// constructing a new one.
		mAppApplication=this;
		initConstantConfig();
		// A null handler means fixes are only cached in aMapLocation and logged, with nothing
		// posted.
		initLocation(null);
		SystemMap.init(this);
	}
	
	/**
	 * Replaces any existing IM, social and push clients, binding callback objects that receive
	 * this application; an ArrownockException is rethrown as a RuntimeException carrying only its
	 * message.
	 */
	public void initIm(){
		try {
			//初始化mAnIm
			mAnIm=new AnIM(this);
			mAnIm.setSecureConnection(true);
			mAnIm.setCallback(new AnIMCallback(this));

			//初始化mAnSocial
			mAnSocial =new AnSocial(this, getString(R.string.app_key));
			mAnSocial.setSecureConnection(true);

			//初始化AnPush
			AnPush.getInstance(this).setAppKey(getString(R.string.app_key));
			mAnPushCallback=new AnPushCallback(this);
			AnPush.getInstance(this).setCallback(mAnPushCallback);
		} catch (ArrownockException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Comma-separated channel ids plus a fixed extra channel are registered on a new thread, e.g.
	 * "a,b" gives [a, b, gardenor]; a null argument throws inside that thread, and registration
	 * errors are only printed.
	 */
	public void initPush(final String channels){
		new Thread(){
			@Override
			public void run() {
				List<String>channelsList=new ArrayList<String>();
				String[] channelids=channels.split(",");
				Collections.addAll(channelsList, channelids);
				channelsList.add("gardenor");
				try {
					AnPush.getInstance(mAppApplication).register(channelsList);
				} catch (ArrownockException e1) {
					e1.printStackTrace();
				}
			}
		}.start(); 
	}
	
	/**
	 * mAnIm comes from initIm and is null until that has run.
	 */
	public void toConnectJkServer(String anclientid) throws ArrownockException{
		Log.i("MyApplication", "开始连接箭扣IM了要>>>>anclientid"+anclientid);
		mAnIm.connect(anclientid);
	}
	/**
	 * Ids are cleared before disconnecting; mParentId, mAccount and the collections are kept,
	 * unlike in toReleaseContacterDate, and disconnect errors are only printed.
	 */
	public void toDisconnectJkImServer(Context mContext){
		mAnClientId=null;
		mAnPushId=null;
		mUserId=null;
		mStudentId=null;
		try {
			mAppApplication.mAnIm.disconnect();
		} catch (ArrownockException e) {
			e.printStackTrace();
		}
	}
	
	public void toDisConnectJkPullServer(Context mContext){
		try {
			AnPush.getInstance(mContext).unregister();
		} catch (ArrownockException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Disconnects IM first, then unregisters push.
	 */
	public void todisconnectJkServer(Context mContext){
		toDisconnectJkImServer(mContext);
		toDisConnectJkPullServer(mContext);
	}
	
	/**
	 * Clears every per-user id and collection; mAccount ends as null, not its initial empty
	 * string, and the download queues and mDhDB are left untouched.
	 */
	public void toReleaseContacterDate(){
		mAnClientId=null;
		mUserId=null;
		mParentId=null;
		mStudentId=null;
		mAnPushId=null;
		mAccount=null;
		mContacters.clear();
		mGroups.clear();
		mFriends.clear();
		mRoomList.clear();
		mTimeMap.clear();
		mAllUsers.clear();
		playVoiceList.clear();
	}
	
	/**
	 * The cast requires mContext to belong to this application; each call runs initIm again,
	 * replacing the clients.
	 */
	public static MyApplication getInstanceToInitIm(Context mContext) {
		MyApplication mApplication= (MyApplication) mContext.getApplicationContext();
		mApplication.initIm();
		return mApplication;
	}

	/**
	 * Returns the instance stored by onCreate; initIm is called here only when none is stored yet.
	 */
	public static MyApplication getInstance() {
		if (mAppApplication == null) {
			mAppApplication = new MyApplication();
			mAppApplication.initIm();
		}
		return mAppApplication;
	}

	/**
	 * Sets dhroid's network and response key names, then initialises Dhroid and the IoC container
	 * before fetching DhDB from it; response_data is assigned twice, so "root" is the value in
	 * effect.
	 */
	private void initConstantConfig() {
		characterParser = CharacterParser.getInstance();			//联系人中文拼音特征串码

		Const.netadapter_page_no="pagecount";
		Const.netadapter_step="step";
		Const.response_data="data";
		Const.netadapter_step_default=7;
		Const.netadapter_json_timeline="pubdate";
		Const.DATABASE_VERSION=1;
		Const.net_pool_size = 30;
		Const.net_error_try = false;
		Const.response_code="msgCode";
		Const.response_data="root";
		Dhroid.init(this);
		IocContainer.getShare().initApplication(this);
		Ioc.bind(MyValueFixer.class).to(ValueFix.class)
		.scope(Instance.InstanceScope.SCOPE_SINGLETON);

		mDhDB=IocContainer.getShare().get(DhDB.class);
		mDhDB.init("eputaijyp", Const.DATABASE_VERSION);
	}

	/**
	 * 初始化联系人列表和群组列表
	 * @param teamlist  团队列表
	 */
	public void toInitUserContacterDate(List<GroupEntity> teamlist) {
		// mRoomList, mTimeMap and playVoiceList are not cleared here.
		mGroups.clear();// 群列表
		mContacters.clear();	//联系人列表
		mFriends.clear();	//好友列表
		mAllUsers.clear();
		// First pass: collect members of every group into mFriends, where a user in several groups
		// keeps only the last entity put, and add one contact entry per group with its member
		// count as a string.
		for (GroupEntity groupEntity : teamlist) {
			List<UserEntity> userEntities =groupEntity.getUserList();
			for (UserEntity userEntity : userEntities) {
				String userKey =new  String(userEntity.getAnclientid());
				mFriends.put(userKey, userEntity);
			}
			ContacterEntity contacterEntity = new ContacterEntity();
			contacterEntity.setGroupid(groupEntity.getGroupID());
			contacterEntity.setGroup(true);// 群组
			contacterEntity.setHomeWork(false);//非作业
			String userNick = groupEntity.getGroupName();

			contacterEntity.setCurrentAnClienId(mAnClientId);
			contacterEntity.setContacterName(userNick);
			contacterEntity.setSortLetters("群");
			contacterEntity.setCountUserNumber(groupEntity.getUserList().size()+"");
			mContacters.add(contacterEntity);	//联系人列表

			groupEntity.setSortLetters("群");
			mGroups.add(groupEntity);		//群列表

		}

		// 由好友生成联系人列表
		Iterator<String> iter = mFriends.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			UserEntity userEntity = mFriends.get(key);
			ContacterEntity contacter = new ContacterEntity();
			contacter.setAnclientid(userEntity.getAnclientid());
			contacter.setAnuserid(userEntity.getAnuserid());
			contacter.setUserid(userEntity.getId());
			contacter.setType(userEntity.getType());
			contacter.setCurrentAnClienId(mAnClientId);
			contacter.setGroup(false);
			contacter.setHomeWork(false);//非作业
			contacter.setImage(userEntity.getImage());
			contacter.setMobile(userEntity.getMobile());
			String userNick = userEntity.getName();

			contacter.setContacterName(userNick);
			// Sort letter is the upper-cased first character of the spelling, e.g. "zhang" gives
			// "Z"; non-letters, an empty string (substring throws) or a null spelling all give
			// "#".
			String selling = characterParser.getSelling(userNick);
			try {
				String sortString = selling.substring(0, 1).toUpperCase();
				// 判断是否为字母
				if (sortString.matches("[A-Z]")) {
					contacter.setSortLetters(sortString.toUpperCase());
					userEntity.setSortLetters(sortString.toUpperCase());
				} else {
					userEntity.setSortLetters("#");
					contacter.setSortLetters("#");
				}
			} catch (Exception e) {
				e.printStackTrace();
				userEntity.setSortLetters("#");
				contacter.setSortLetters("#");
			}
			// With no mAnClientId, friends are added neither to mContacters nor mAllUsers, so only
			// group entries remain.
			if (mAnClientId!=null) {
				//添加非自己的联系人列表
				if (!contacter.getAnclientid().equals(mAnClientId)) {
					mContacters.add(contacter);
					// Re-puts an existing key, which does not change the map's structure, so the
					// iteration over its keys continues normally.
					mFriends.put(contacter.getAnclientid(), userEntity);
				}
				//添加全部人的数据
				mAllUsers.put(contacter.getAnclientid(), userEntity);
			}
		}
		// Persists the rebuilt list under the current client id.
		ContactsHelper.saveUpdateContacterData(mDhDB,mContacters,mAnClientId);
		// 根据中心联系人更新界面
		if (MainActivity.mActivity!=null&&MainActivity.mActivity.mContactsFragment!=null) {
			MainActivity.mActivity.mContactsFragment.updateUI();
			MainActivity.mActivity.mCircleFragment.updateUI();
		}
	}
	
	/**
	 * 定位地图对象初始化
	 */
	public void initLocation( Handler mHandler) {
		
		// Each call registers a new listener carrying the given handler.
		mLocationManagerProxy = LocationManagerProxy.getInstance(getApplicationContext());
		mLocationManagerProxy.requestLocationData("lbs",
				-1L, 15.0F, new CurstomLocation(mHandler));
	}
	/**
	 * 定位状态监听
	 */
	class CurstomLocation implements AMapLocationListener{
		/**
		 * May be null, in which case results are cached and logged but not posted.
		 */
		private Handler handler;
		
		public CurstomLocation(Handler mHandler){
			handler = mHandler;
		}
		/**
		 * The four platform callbacks are empty; only the AMapLocation overload below does any
		 * work.
		 */
		@Override
		public void onLocationChanged(Location location) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Success needs a non-null location with error code 0; anything else shows the failure
			// toast.
			if(location!=null && location.getAMapException().getErrorCode() ==0){
				Double geoLat = location.getLatitude();
				Double geoLng = location .getLongitude();
				// A fix at exactly (0,0) is dropped silently: not cached, posted or toasted.
				if(0 != geoLat || 0 != geoLng){
					aMapLocation = location;
					if(handler != null){
						Message message = handler.obtainMessage();
						message.obj = location;
						// Parent-location results use what = 100, telling them apart from
						// student-card results (101) on a shared handler.
						message.what = LOCATION_CALLBACK_HANDLER_PARENT_VALUE;
						handler.sendMessage(message);
					}
					String desc = "";
					Bundle locBundle = location.getExtras();
					if (locBundle != null) {
						// If the extras bundle is missing, cityCode keeps its previous value and
						// desc stays empty.
						cityCode = locBundle.getString("citycode");
						desc = locBundle.getString("desc");
					}
					String str = "定位成功:(" + geoLng + "," + geoLat + ")"
							+ "\n精    度    :" + location.getAccuracy() +"米"
							+ "\n定位方式:" + location.getProvider() + "\n定位时间:"
							+ DateUtil.convertToTime(location.getTime()) + "\n城市编码:"
							+ cityCode + "\n位置描述:" + desc + "\n省:"
							+ location.getProvince() + "\n市:" + location.getCity()
							+ "\n区(县):" + location.getDistrict()+ "\n区域编码:" + location.getAdCode();
					EaLogUtil.i(getApplicationContext(), str);
				}
			}else{
				Toast.makeText(getApplicationContext(), "定位失败,请打开网络或GPS.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Last successful fix, or null before any has arrived.
	 */
	public AMapLocation getLocation(){
		return aMapLocation;
	}
	
	/**
	 * 获取学生卡位置信息
	 * @param userkey
	 * @param terminalid
	 */
	public void requestStudentCardData( Handler mHandler,final String userkey,final String terminalid) {
		
		
		// Network I/O runs on a new thread; results reach the caller only through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket mSocket = null;
				try{
					
					byte[] mByte = new byte[4];
					mByte[3] = (byte) 0xDE;
					int i = mByte[3] & 0x000000ff;
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cmd",	 "location");
					map.put("userkey", userkey);
					map.put("terminalid", terminalid);
					
					String json = MapUtil.map2Json(map);
					
			        mSocket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
			        DataOutputStream dao = new DataOutputStream(mSocket.getOutputStream());
			        
			        // 4字节大端长度头 + json内容
			        byte[] bJson = json.getBytes("utf8");
			        int len = bJson.length;
			        byte[] bLen = new byte[4];
			       
			        byte[] Sbuf = new byte[len+4];
			        for (int i1 = 3; i1 >= 0; i1--) {   
			        	byte b=(byte) (len>>(i1*8));
			        	bLen[Math.abs(i1-3)]=	b;
			        } 
			        System.arraycopy(bLen, 0, Sbuf, 0, 4);
			        System.arraycopy(bJson, 0, Sbuf, 4, len);
			       
			        dao.write(Sbuf); 
			        
			        DataInputStream dis = new DataInputStream(mSocket.getInputStream());
					byte[] b = new byte[1024*100];
					byte[] belngth = new byte[4];
					StringBuffer sb = new StringBuffer();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The reply uses the same header; chunks of up to 100 KB are appended until
					// their total equals the header exactly or the stream ends.
					dis.readFully(belngth);
			    	int totlelen = (belngth[0] & 0xFF) << 24 |  (belngth[1] & 0xFF) << 16 
	                | (belngth[2] & 0xFF) << 8  | (belngth[3] & 0xFF);
			    	int acttotlelen = 0;
			    	while(true){
			    		 int lens = dis.read(b);
					    if(lens == -1){
					    	break;
					    }
			    		acttotlelen += lens;
				    	bos.write(b,0,lens);
				    	if(acttotlelen == totlelen ){
				    		break;
				    	}
			    	}
			        
			        sb.append(new String(bos.toByteArray(), "utf8"));
			        Gson mGson = new Gson();
					PositionEntity mPositionEntity = mGson.fromJson(sb.toString(), PositionEntity.class);
					// An empty body parses to null and returns here, leaving code unchanged.
					if(mPositionEntity == null){
						return;
					}
					// Written on this worker thread and read by getCode from other threads.
					code = mPositionEntity.getCode();
					if(code == 0){
						if(mPositionEntity.getResult() != null){
							List<ResultEntity> mResultList = mPositionEntity.getResult();
							if(mResultList.size() != 0){
								// Each result is posted as its own message; mResultEntity ends up
								// holding the last one.
								for (int i1 = 0; i1 < mResultList.size(); i1++) {
									mResultEntity = mResultList.get(i1);
									if(mHandler != null){
										Message message = mHandler.obtainMessage();
										message.obj = mResultEntity;
										message.what = LOCATION_CALLBACK_HANDLER_STUDENT_VALUE;
										mHandler.sendMessage(message);
									}
								}
							}
						}
					}
				}catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					
					EaLogUtil.i(getApplicationContext(), e.getMessage());
				} catch (JsonParseException e) {
					e.printStackTrace();
				} finally {
					CommonUtils.close(mSocket);
				}
	 		}
		}).start();
	}
	
	/**
	 * Last result of the most recent successful student-card response, written on the worker
	 * thread.
	 */
	public ResultEntity getResultEntity(){
		return mResultEntity;
	}
	
	public int getCode(){
		return code;
	}
	
	/**
	 * 检查IM连接并连接
	 */
	public void initChatConnect() {
		// Status is checked on the caller's thread to avoid starting a thread when already
		// connected, then again inside the thread in case it changed meanwhile.
		if (getInstance().mAnIm.getCurrentStatus()== AnIMStatus.OFFLINE) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (getInstance().mAnIm.getCurrentStatus()== AnIMStatus.OFFLINE) {
						try {
							getInstance().mAnIm.connect(mAnClientId);
						} catch (ArrownockException e) {
							e.printStackTrace();
						}
					}

				}
			}).start();
		}

	}
}
