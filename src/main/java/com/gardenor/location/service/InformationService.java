/*
 * A started, unbound service polls a server once a minute and turns each reply into custody log
 * entries, database flags and status-bar notifications. A Timer task posts message 1 to
 * TimerHandler, which builds a "heart" request and hands it to TcpAsyncTaskInformation. That task
 * answers through Informationhandler: what 1 only broadcasts HAVE_NEW_INFOMATION_ACTION, and what
 * 2 carries the reply text to parseData. parseData rebuilds the logs, stores them and then
 * broadcasts. SOS events first reverse-geocode their point with AMap, so their notifications
 * arrive later than the others. Information is a separate org.json parser that reports only
 * whether the reply's structure parsed.
 */
package com.gardenor.location.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gardenor.location.asyncytask.TcpAsyncTaskInformation;
import com.gardenor.location.db.DBManager;
import com.gardenor.location.entity.Authpass;
import com.gardenor.location.entity.Authphone;
import com.gardenor.location.entity.CustodyLog;
import com.gardenor.location.entity.GuardianShipLog;
import com.gardenor.location.entity.GuardianShipLog.GuardianShipLogResult.AuthPass;
import com.gardenor.location.entity.GuardianShipLog.GuardianShipLogResult.AuthPhone;
import com.gardenor.location.entity.GuardianShipLog.GuardianShipLogResult.PushMaps;
import com.gardenor.location.entity.GuardianShipLog.GuardianShipLogResult.PushMaps.PushFencing;
import com.gardenor.location.entity.GuardianShipLog.GuardianShipLogResult.PushMaps.Sosmsg;
import com.gardenor.location.entity.PushMap;
import com.gardenor.location.entity.Pushfencing;
import com.gardenor.location.entity.SystemLog;
import com.gardenor.location.entity.Termina;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.Converter;
import com.gardenor.ptacjyp.module.map.sendInfo.SendInfoActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationService extends Service
{
	/**
	 * Set to the service itself in onCreate and passed to every async task.
	 */
	Context context;

	public static String HAVE_NEW_INFOMATION_ACTION = "com.gardenor.location.service.have_new_infomationg.action";
	public static String ALL_HAVE = "all_have";

	public final static int NO_NEW_MSG_STATE = 0;

	public final static int HAVE_NEW_MSG_STATE = 1;

	/**
	 * Static, so ids keep counting across every notification posted in this process; each call
	 * uses the current value and then increments it.
	 */
	private static int NOTIFYCATION_ID = 0;

	/**
	 * Keyed by terminal id; only charging and low-battery events put true here, and nothing in
	 * this class clears an entry.
	 */
	public static HashMap<String, Boolean> DEVICE_HAVE_NEW_MESSAGE = new HashMap<String, Boolean>();

	Timer timer = null;
	private Notification notification;
	private NotificationManager notificationManager;

	ArrayList<CustodyLog> mCustodyLog;
	ArrayList<SystemLog> mSystemLog;

	private DBManager manager;

	private AccountPerference mAccountPerference;

	/**
	 * Chooses whether notifications use the default sound; nothing in this class changes it.
	 */
	private boolean mNeedSound = true;
	@Override
	public IBinder onBind(Intent intent)
	{

		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = this;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Placeholder only; AddNotification replaces it with each freshly built notification.
		notification = new Notification();
		mAccountPerference = new AccountPerference();
		// Loaded before any poll runs, because getInformationJsonData reads userkey and userid
		// from it.
		mAccountPerference.load();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		 // Cancelling the old timer keeps repeated start commands from stacking several polling
		 // loops.
		 if(timer!=null){     
      	 	timer.cancel();     
      	 }     
		timer = new Timer();
		// A delay of 0 and a period of 1*60*1000 = 60000 ms gives one poll straight away, then one
		// every minute. The task runs on the Timer's own thread, so it only posts a message rather
		// than doing the work itself.
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				TimerHandler.sendEmptyMessage(1);
			}
		}, 0, 1*60*1000);

		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Created during service construction on the main thread, so its messages are handled on that
	 * thread's looper.
	 */
	Handler TimerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				String json = getInformationJsonData();
				// A new task is made on every tick, because an AsyncTask instance can execute only
				// once.
				TcpAsyncTaskInformation asyncTaskInformation = new TcpAsyncTaskInformation(Informationhandler, context);
				asyncTaskInformation.execute(json);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (timer != null)
		{
			timer.cancel();
		}
	}

	/**
	 * Receives the async task's results: what 2 has the raw reply String in obj; what 1 just
	 * triggers the broadcast.
	 */
	Handler Informationhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				updateBroadCast();
				break;

			case 2:
				String TcpResult = (String) msg.obj;
				parseData(TcpResult);
				break;

			default:
				break;
			}
		}
	};

	private void updateBroadCast()
	{
		Intent intent = new Intent(HAVE_NEW_INFOMATION_ACTION);
		sendBroadcast(intent);
	}

	private void parseData(String resultJson)
	{
		// The reply must hold a result object with authpass, authphone and pushmaps lists for the
		// three getters below.
		GuardianShipLog guardianShipLog = new GsonBuilder().create().fromJson(resultJson, GuardianShipLog.class);
		ArrayList<AuthPass> aPass = guardianShipLog.getResult().getAuthpass();
		ArrayList<AuthPhone> aPhone = guardianShipLog.getResult().getAuthphone();
		ArrayList<PushMaps> aPushMaps = guardianShipLog.getResult().getPushmaps();
		mCustodyLog = rebuildResultCustodyLogData(aPushMaps);
		mSystemLog = rebuildResultSystemLogData(aPass, aPhone);	
		// Broadcast after rebuildResultCustodyLogData has saved to the database, so receivers see
		// the new rows.
		updateBroadCast();
	}

	// 目前 返回空
	private ArrayList<SystemLog> rebuildResultSystemLogData(ArrayList<AuthPass> aPass, ArrayList<AuthPhone> aPhone)
	{
		return new ArrayList<SystemLog>();
	}

	/**
	 * Each PushMaps can yield several entries: one for charging, one for low battery, one per
	 * fence with notice 1 or 2, and one for SOS. For example, a charging device with one fence
	 * reporting notice 2 yields two entries and two notifications. Other notice values are
	 * skipped.
	 */
	private ArrayList<CustodyLog> rebuildResultCustodyLogData(ArrayList<PushMaps> data)
	{

		ArrayList<CustodyLog> custodyLogList = new ArrayList<CustodyLog>();
		CustodyLog custodyLog;
		
		String content;
		for (PushMaps pm : data)
		{
			if (pm.isChager())
			{
				custodyLog = new CustodyLog();
				custodyLog.setTerminalname(pm.getUserterminalname()); // userterminalname
				// The text reads "<name>'s device is charging"; the low-battery branch below asks
				// the user to charge.
				content = (pm.getUserterminalname() + "的设备正在充电");
				custodyLog.setContent(content);
				custodyLog.setTerminalid(pm.getTerminalid()); // terminalid
				custodyLog.setTime(pm.getTime());
				custodyLogList.add(custodyLog);
				// The flag is kept both in the static map and in the database, so it is still
				// there after a restart.
				DEVICE_HAVE_NEW_MESSAGE.put(pm.getTerminalid(), true);
				DBManager.getInstance(this).insertNewMessageInfo(pm.getTerminalid(), HAVE_NEW_MSG_STATE);
				
				Bundle bundle = new Bundle();

				Termina termina = new Termina();
				termina.setTerminalid(pm.getTerminalid());
				// The tap intent carries a Termina with only the terminal id set, under the key
				// "termina".
				bundle.putSerializable("termina", termina);
				
				AddNotification(content, bundle);
			}
			// Independent of the charging check, so one device can raise both entries in the same
			// poll.
			if (pm.isLowbat())
			{
				custodyLog = new CustodyLog();
				custodyLog.setTerminalname(pm.getUserterminalname());   //userterminalname
				content = (pm.getUserterminalname() + "的设备电量不足请充电");
				custodyLog.setContent(content);
				custodyLog.setTerminalid(pm.getTerminalid()); //terminalid
				custodyLog.setTime(pm.getTime());
				custodyLogList.add(custodyLog);
				// Only this branch and the charging branch set the new-message flag; fence and SOS
				// entries do not.
				DEVICE_HAVE_NEW_MESSAGE.put(pm.getTerminalid(), true);
				DBManager.getInstance(this).insertNewMessageInfo(pm.getTerminalid(), HAVE_NEW_MSG_STATE);
				
				Bundle bundle = new Bundle();
				Termina termina = new Termina();
				termina.setTerminalid(pm.getTerminalid());
				bundle.putSerializable("termina", termina);
				AddNotification(content, bundle);
			}
			for (PushFencing pf : pm.getPushfencing())
			{
				// Notice 1 produces an "entered <fence>" entry and notice 2 a "left <fence>"
				// entry.
				if (pf.getNotice() == 1)
				{
					custodyLog = new CustodyLog();
					custodyLog.setTerminalname(pm.getUserterminalname());     //userterminalname
					content = (pm.getUserterminalname() + "的设备进入" + pf.getFencingname());
					custodyLog.setContent(content);
					custodyLog.setTerminalid(pm.getTerminalid());  //terminalid
					custodyLog.setTime(pm.getTime());
					custodyLogList.add(custodyLog);
					
					Bundle bundle = new Bundle();
					Termina termina = new Termina();
					termina.setTerminalid(pm.getTerminalid());
					bundle.putSerializable("termina", termina);
					
					AddNotification(content, bundle);
				}
				if (pf.getNotice() == 2)
				{
					custodyLog = new CustodyLog();
					custodyLog.setTerminalname(pm.getUserterminalname());    //userterminalname
					content = (pm.getUserterminalname() + "的设备离开" + pf.getFencingname());
					custodyLog.setContent(content);
					custodyLog.setTerminalid(pm.getTerminalid());   //terminalid
					custodyLog.setTime(pm.getTime());
					custodyLogList.add(custodyLog);
					
					Bundle bundle = new Bundle();
					Termina termina = new Termina();
					termina.setTerminalid(pm.getTerminalid());
					bundle.putSerializable("termina", termina);
					
					AddNotification(content, bundle);
				}
			}
			if(pm.getSosmsg() != null)
			{
				custodyLog = new CustodyLog();
				custodyLog.setTerminalname(pm.getUserterminalname());     //userterminalname
				// The log text comes from a string resource, while the notification text is built
				// later, once geocoding ends.
				custodyLog.setContent(pm.getUserterminalname() + getString(R.string.sos_notice_desc));
				custodyLog.setTerminalid(pm.getTerminalid());   //terminalid
				custodyLog.setTime(pm.getTime());
				custodyLogList.add(custodyLog);
			
				Bundle bundle = new Bundle();
				Termina termina = new Termina();
				termina.setTerminalid(pm.getTerminalid());
				bundle.putSerializable("termina", termina);
				
				AddSosNotification(pm.getUserterminalname(), pm.getSosmsg(), bundle);
			}
		}
		// Every entry from this reply is saved in one call, even when the list is empty.
		DBManager.getInstance(this).saveCustodyLogToDB(custodyLogList);
		return custodyLogList;
	}
	
	private void AddNotification(String strnotifi , Bundle bundle)
	{
		Intent intent = new Intent(this, SendInfoActivity.class);
		intent.putExtras(bundle);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setDefaults(mNeedSound ? Notification.DEFAULT_SOUND : 0)
				.setContentText(strnotifi)
				.setContentIntent(PendingIntent.getActivity(this, NOTIFYCATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		notification = builder.build();
		notificationManager.notify(NOTIFYCATION_ID++, notification);
	}

	/**
	 * The SOS point (WGS-84, in millionths of a degree) is converted for the map and reverse-geocoded
	 * as the message detail does; the notification names its address once it arrives, or the point
	 * itself when none is found.
	 */
	private void AddSosNotification(final String terminalname, Sosmsg sos, final Bundle bundle)
	{
		// The raw values are divided by 1000000.0, so 116397000 becomes 116.397. Longitude is
		// passed first, so the point's x holds longitude and y holds latitude.
		final Converter.Point point = new Converter().getEncryPoint(sos.getOrigilng() / 1000000.0, sos.getOrigilat() / 1000000.0);
		GeocodeSearch geocoderSearch = new GeocodeSearch(getApplicationContext());
		// LatLonPoint takes latitude first, hence getY before getX; 200 is the search radius in
		// metres.
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(point.getY(), point.getX()), 200, "autonavi"));
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener()
		{
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode)
			{
				// A result counts as found only when rCode is 0 and every level down to the
				// formatted address is non-null; otherwise the text falls back to "lat,lng", for
				// example "39.9,116.3".
				String location = rCode == 0 && result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null
						? result.getRegeocodeAddress().getFormatAddress() : point.getY() + "," + point.getX();
				// The bundle and name are final so that this callback, running later, can still
				// use them.
				AddNotification(terminalname + "在" + location + "地址紧急呼叫你", bundle);
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode)
			{
			}
		});
	}

	@SuppressLint("NewApi")
	Intent[] makeIntentStack(Context context) {

		return new Intent[2];
	}
	
	/**
	 * Builds a "getfencinglist" request with only the user key; returns null if the JSON cannot be
	 * built.
	 */
	private String getsafezoomlist()
	{
		String jsonData = null;
		try {  
	        JSONObject jsonObject = new JSONObject();  
	        jsonObject.put("userkey", mAccountPerference.userkey);
	        jsonObject.put("cmd", "getfencinglist");
	      
	  
	        jsonData = jsonObject.toString();  
	    } catch (JSONException e) {  
	        e.printStackTrace();  
	    }  
	    return jsonData; 
	}

	/**
	 * The heartbeat request holds userkey, userid and cmd "heart"; a JSONException leaves the
	 * result null.
	 */
	private String getInformationJsonData()
	{
		String jsonData = null;
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userkey", mAccountPerference.userkey);
			jsonObject.put("userid", mAccountPerference.userid);
			jsonObject.put("cmd", "heart");
			jsonData = jsonObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * Returns true only if every key read below exists with the right type. getJSONArray and
	 * getString throw on missing keys, so any absent array or field returns false at the first
	 * failure.
	 */
	public boolean Information(String resultjson)
	{
		int i;
		try
		{

			JSONObject jsonObject = new JSONObject(resultjson);
			JSONArray jsonArray_authpass = jsonObject.getJSONArray("authpass");// 数组
			JSONArray jsonArray_authphone = jsonObject.getJSONArray("authphone");
			JSONArray jsonArray_pushmaps = jsonObject.getJSONArray("pushmaps");

			if (jsonArray_authpass.length() != 0)
			{
				for (i = 0; i < jsonArray_authpass.length(); i++)
				{
					// The timestamp is taken per item. MONTH is zero-based, hence the +1, and
					// fields are not zero-padded, so 9:05 comes out as "9:5".
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH) + 1;
					int day = c.get(Calendar.DAY_OF_MONTH);
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					String date = String.valueOf(year) + "-" + month + "-" + day + " " + hour + ":" + minute;

					JSONObject jsonObject2 = (JSONObject) jsonArray_authpass.opt(i);
					Authpass authpass = new Authpass();
					authpass.setImei(jsonObject2.getString("imei"));

					// The boolean ispass is stored as 1 or 0.
					int ispauth;
					if (jsonObject2.getBoolean("ispass"))
					{
						ispauth = 1;
					}
					else
					{
						ispauth = 0;
					}
					authpass.setDate(date);
					authpass.setIspauth(ispauth);

					// 暂时未赋值
					authpass.setUserterminalid("Userterminalid1234");
					authpass.setTerminalid("Terminalid1234");

				}
			}
			if (jsonArray_authphone.length() != 0)
			{
				for (i = 0; i < jsonArray_authphone.length(); i++)
				{
					JSONObject jsonObject2 = (JSONObject) jsonArray_authphone.opt(i);
					Authphone authphone = new Authphone();
					authphone.setImei(jsonObject2.getString("imei"));
					authphone.setIspass(jsonObject2.getBoolean("isauth"));
					authphone.setPhone(jsonObject2.getString("phone"));
				}
			}
			if (jsonArray_pushmaps.length() != 0)
			{
				for (i = 0; i < jsonArray_pushmaps.length(); i++)
				{

					JSONObject jsonObject2 = (JSONObject) jsonArray_pushmaps.opt(i);
					PushMap pushMap = new PushMap();
					pushMap.setChager(jsonObject2.getBoolean("chager"));
					pushMap.setLowbat(jsonObject2.getBoolean("lowbat"));

					// The sosmsg key must be present; it is parsed as a nested object only when
					// its value is not JSON null.
					String Sosstr = jsonObject2.getString("sosmsg");
					if (!jsonObject2.isNull("sosmsg"))
					{
						JSONObject jsonObject3 = new JSONObject(Sosstr);
						pushMap.setOrigilat(jsonObject3.getInt("origilat"));
						pushMap.setOrigilng(jsonObject3.getInt("origilng"));
					}
					pushMap.setTerminalid(jsonObject2.getString("terminalid"));
					String terminalid = jsonObject2.getString("terminalid");

					JSONArray jsonArray_pushfencing = jsonObject2.getJSONArray("pushfencing");
					if (jsonArray_pushfencing.length() != 0)
					{
						// Only the first fencing entry of each push map is read; any others are
						// ignored.
						JSONObject jsonObject3 = (JSONObject) jsonArray_pushfencing.opt(0);// 获取数组（数据值）的第一项数据
						Pushfencing pushfencing = new Pushfencing();
						pushfencing.setTerminalid(terminalid);
						pushfencing.setNotice(jsonObject3.getInt("notice"));
						pushfencing.setFencingid(jsonObject3.getString("fencingid"));

					}
				}
			}

			return true;

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}

	}

}
