/*
 * Shows one terminal's location history on an AMap 2D map, as a list, as swipeable pages and as a
 * timed replay of the track. On start it asks a socket server for the records from the start of
 * the current day up to now. A worker thread parses the reply with Gson and posts message codes to
 * mHandler, which turns each record into a map point in latlngList and prepares the replay. A
 * record set picked in CurstomSelectTimeActivity replaces the records, points and overlays the
 * same way. The fields mResultEntities, latlngList, mMarkerList, mBtState and HISTORY_PROGRESS are
 * shared by the list, pager, seek bar and replay paths. showHistoryPosition has to run before play
 * is pressed, because it creates the runnable that drives each replay step.
 */
package com.gardenor.ptacjyp.module.map.location;

import jk.im.util.CommonUtils;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.CancelableCallback;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.Converter;
import com.gardenor.ptacjyp.common.util.MapUtil;
import com.gardenor.ptacjyp.entity.historylocation.HistoryLocationEntity;
import com.gardenor.ptacjyp.entity.historylocation.ResultEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.DateUtil;

/**
 * Suppresses the lint warning for the anonymous Handler subclass assigned to mHandler.
 */
@SuppressLint("HandlerLeak")
public class HistoryPositionActivity extends BaseActivity implements
		OnItemClickListener, OnClickListener, OnMarkerClickListener {

	/**
	 * Obtained once from mapView in initViewMap; every marker, polyline and camera move in this
	 * class goes through it.
	 */
	private AMap aMap;
	/**
	 * Replaced on every getAddress call, so the field only ever holds the most recent search.
	 */
	private GeocodeSearch geocoderSearch;
	/**
	 * Created in ChangeListPage and dismissed by message 1; message 1 does nothing while this is
	 * still null.
	 */
	private ProgressDialog progDialog = null;
	/**
	 * Its userkey and terminalid are read by the worker thread, so onCreate loads it before
	 * firstDate starts the request.
	 */
	@Inject
	private AccountPerference mAccountPerference;
	@InjectView(id = R.id.history_position_map)
	private MapView mapView;
	@InjectView(id = R.id.bt_submit_history_path)
	private Button mBtSubmit;
	@InjectView(id = R.id.history_list)
	private ImageButton mListLogo;
	@InjectView(id = R.id.layout_bottom)
	private LinearLayout mLayoutBottom;// 布局底部
	@InjectView(id = R.id.history_back)
	private ImageView mBack;// 返回键
	@InjectView(id = R.id.history_position_viewpager)
	private ViewPager mPager;// viewpaget
	@InjectView(id = R.id.history_position_layout_info)
	private RelativeLayout mViewPagerLayout;// viewpager布局
	@InjectView(id = R.id.history_position_listview)
	private ListView mHistroyLv;// 历史位置列表
	@InjectView(id = R.id.history_map)
	private ImageButton mMapLogo;// 切换地图的logo
	@InjectView(id = R.id.process_bar)
	private SeekBar mSeekBar;// 进度条
	@InjectView(id = R.id.iv_play_pause)
	private ImageView mIvPlay;// 播放按钮
	@InjectView(id = R.id.history_position_title)
	private RelativeLayout mLayoutPosition;// 点击切换界面
	private MyApplication mApplication;
	private TextView mPositionName;
	private TextView mPositionDate;
	/**
	 * The marker added most recently by onItemClick, showAllMarker or the replay paths; each of
	 * them overwrites it.
	 */
	private Marker marker;
	/**
	 * Opened per request on the worker thread and closed in that request's finally block.
	 */
	private Socket socket;
	private HistoryLocationEntity mHistoryLocationEntity;
	/**
	 * Error text from MapUtil.showErrerInfo, written on the worker thread and shown by message 0.
	 */
	private String content;
	/**
	 * One inflated page per record, rebuilt by initViewItem; page i shows record i, which
	 * changeState relies on when it maps a page back to a record.
	 */
	private List<View> mPagerViewList = new ArrayList<View>();
	/**
	 * Markers that changeState searches by comparing their positions with a freshly converted
	 * record coordinate.
	 */
	private List<Marker> mMarkerList = new ArrayList<Marker>();
	private HistoryPositionListViewAdapter mAdapter;
	/**
	 * Null until a reply or a picked time range supplies records; the list, pager and marker paths
	 * index into it.
	 */
	private List<ResultEntity> mResultEntities;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUESTCODE = 0x65;
	/**
	 * Converted points in record order; seek bar progress is used as an index into this list and
	 * the bar's max equals its size.
	 */
	private ArrayList<LatLng> latlngList= new ArrayList<LatLng>();;// 经过评过纠偏的经纬度
	private String addressName;// 地址名称
	/**
	 * Created by showHistoryPosition; each run posts message 6, which performs one replay step.
	 */
	public Runnable runnable = null;
	private Marker mMarker = null;
	private String currentStartTime = "";
	private String currentEndTime = "";
	private List<LatLng> mLatLngs=new ArrayList<LatLng>();
	/**
	 * Static, so it is shared by every instance of this activity and outlives it; set to "end"
	 * when a replay reaches its last point and checked by btn_replay_click.
	 */
	public static  String HISTORY_PROGRESS=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_position);
		mApplication = MyApplication.getInstance();
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// Sets the account before load so the preference values match the logged-in user before
		// the request reads them.
		mAccountPerference.account = mApplication.mAccount;
		mAccountPerference.load();
		// Must run before onListener, which registers the marker listener on aMap.
		initViewMap();
		onListener();
		firstDate();
	}

	/**
	 * 
	 * @description 首次进入时加载当前一天的数据
	 */
	private void firstDate() {
		long currenttime = System.currentTimeMillis();// 当前时间毫秒数
		currentEndTime= DateUtil.convertToStringTime(currenttime);
		// Keeps the first eight characters of the formatted time and appends six zeros, so the
		// range starts at the beginning of the current day.
		currentStartTime=currentEndTime.substring(0,8)+"000000";//当天的凌晨
		 // The end time is passed first, matching the parameter order of requestHistoryLocation.
		 requestHistoryLocation(currentEndTime,currentStartTime);
	}

	/**
	 * 
	 * @description 事件监听
	 */
	private void onListener() {
		mHistroyLv.setOnItemClickListener(this);
		mMapLogo.setOnClickListener(this);
		mListLogo.setOnClickListener(this);
		aMap.setOnMarkerClickListener(this);
		mBack.setOnClickListener(this);
		mBtSubmit.setOnClickListener(this);
		mLayoutPosition.setOnClickListener(this);

	}

	/**
	 * 
	 * @description 初始化地图视图对象，以及UISettings各种操作
	 */
	private void initViewMap() {
		// The null check makes repeated calls reuse the same map object.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);// 设置是否显示缩放按钮
		}

	}

	/**
	 * 必须重写以下方法
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Drops any pending replay step so message 6 does not run after the map view is destroyed.
		mHandler.removeCallbacks(runnable);

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		// Pausing stops replay and shows the play icon again; the seek bar keeps its progress, so
		// play resumes from there.
		mBtState=true;
		mIvPlay.setImageResource(R.drawable.iv_play);
		mHandler.removeCallbacks(runnable);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 
	 * @description 点击ListView item，调整地图中心
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rebuilds every page and a new pager adapter before the clicked record is placed on the
		// map.
		initViewItem();// 显示item 内容
		initPagerAdapter(); // viewpagger适配器
		ResultEntity mPositionEntity = mResultEntities.get(position);
		// 点击第几个mapterList显示对应的view
		double lat = mPositionEntity.getOrigilat() / 1E6;
		double lng = mPositionEntity.getOrigilng() / 1E6;
		Converter converter = new Converter();
		Converter.Point point = converter.getEncryPoint(lng, lat);// 纠偏后经纬度
		LatLng mLocation = new LatLng(point.getY(), point.getX());// 请求到的经纬度数据
		ChangeMapPage();
		// 添加图标
		MarkerOptions mOptions = MapUtil.addMarker(mLocation, null, 30);
		marker = aMap.addMarker(mOptions);
		// 更新地图中心
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocation, 17f));
		// 判断集合是否为空
		if (null == mMarkerList || mMarkerList.size() == 0) {
			mMarkerList.add(marker);
		} else {
			for (int i = 0; i < mMarkerList.size(); i++) {
				if (mMarkerList.get(i).getPosition().equals(marker.getPosition())) {
					mMarkerList.remove(i);
					break;
				}
			}
			mMarkerList.add(marker);
		}
	}

	/**
	 * 
	 * @description 跳转到地图页
	 */
	public void ChangeMapPage() {
		// Shows the map and pager and hides the list; the bottom playback bar keeps whatever
		// visibility it had.
		mapView.setVisibility(View.VISIBLE);
		mViewPagerLayout.setVisibility(View.VISIBLE);
		mHistroyLv.setVisibility(View.GONE);
		mListLogo.setVisibility(View.VISIBLE);
		mMapLogo.setVisibility(View.GONE);
	}



	/**
	 * 
	 * @description 跳转到历史位置列表页
	 */
	public void ChangeListPage() {
		mapView.setVisibility(View.GONE);
		mLayoutBottom.setVisibility(View.GONE);
		mViewPagerLayout.setVisibility(View.GONE);
		mHistroyLv.setVisibility(View.VISIBLE);
		mListLogo.setVisibility(View.GONE);
		mMapLogo.setVisibility(View.VISIBLE);
		// Message 1 is sent immediately afterwards, so this dialog only stays up until the handler
		// rebuilds the list adapter.
		progDialog = new ProgressDialog(HistoryPositionActivity.this);
		progDialog.setMessage("正在查询，请稍后...");
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.show();
		mHandler.sendEmptyMessage(1);
		// Leaving the map while replay is running stops it and restores the play icon.
		if(!mBtState){
			mBtState=true;
			mIvPlay.setImageResource(R.drawable.iv_play);
			mHandler.removeCallbacks(runnable);
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_list:
			ChangeListPage();
			break;
		case R.id.history_map:
			// With records, every record is redrawn as a marker (which also clears the track) and
			// the pager is rebuilt; without records, only the views are switched and a toast is
			// shown.
			if (null != mResultEntities) {
				ChangeMapPage();
				showAllMarker();
				initViewItem();// 显示item 内容
				initPagerAdapter(); // viewpagger适配器
			} else {
				ChangeMapPage();
				// The literal 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(HistoryPositionActivity.this, "读取数据失败，请检查网络", 0)
						.show();
			}
			break;
		case R.id.bt_submit_history_path:
			showCurstomDialog();
			break;
		case R.id.history_back:
			// A visibility of 0 is View.VISIBLE: when the list is showing, back returns to the map
			// with the playback bar, and otherwise it closes the activity.
			if (mHistroyLv.getVisibility() == 0) {
				mapView.setVisibility(View.VISIBLE);
				mViewPagerLayout.setVisibility(View.GONE);
				mHistroyLv.setVisibility(View.GONE);
				mListLogo.setVisibility(View.VISIBLE);
				mMapLogo.setVisibility(View.GONE);
				mLayoutBottom.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @description 跳到自定义时间选择页面
	 */
	private void showCurstomDialog() {
		Intent mIntent = new Intent(HistoryPositionActivity.this,
				CurstomSelectTimeActivity.class);
		startActivityForResult(mIntent, REQUESTCODE);
	}

	/**
	 * @description 返回历史位置信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for REQUESTCODE is handled; old records, points and all map overlays
		// are cleared before the new range is loaded.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
		if (mResultEntities != null) {
			mResultEntities.clear();
		}
		latlngList.clear();
		aMap.clear();
			Bundle bundle = data.getExtras();
			// The picked records arrive as a serialized list under the key "bundle".
			mResultEntities = (List<ResultEntity>) bundle.getSerializable("bundle");
			// At least two records are needed; with fewer, only a toast is shown and the map stays
			// empty.
			if (mResultEntities.size() >= 2) {
				for (int i = 0; i < mResultEntities.size(); i++) {
					ResultEntity mResultEntity = mResultEntities.get(i);
					double lat = mResultEntity.getOrigilat() / 1E6;
					double lng = mResultEntity.getOrigilng() / 1E6;
					Converter converter = new Converter();
					Converter.Point point = converter.getEncryPoint(lng, lat);// 纠偏后经纬度
					LatLng mLatLng = new LatLng(point.getY(), point.getX());
					latlngList.add(mLatLng);
				}
				showHistoryPosition(latlngList);
			} else {
				Toast.makeText(HistoryPositionActivity.this, "该时间段没有轨迹信息",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 
	 * @description viewPagetr 适配器
	 */
	private void initPagerAdapter() {
		// Each call builds a fresh adapter that reads mPagerViewList directly, so the pages
		// reflect the latest initViewItem run.
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mPagerViewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mPagerViewList.get(position));
			}

			/**
			 * 每次这个适配器的数据集改变的时候都会调用这个方法。
			 * 
			 * @param object
			 *            创建这个View的Key
			 */
			@Override
			public int getItemPosition(Object object) {
				// The default implementation keeps existing pages, so notifyDataSetChanged does
				// not re-create them; callers set a new adapter instead.
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// 初始化位置
				container.addView(mPagerViewList.get(position));
				return mPagerViewList.get(position);
			}
		};

		mPager.setAdapter(pagerAdapter);
		// 更新数据
		pagerAdapter.notifyDataSetChanged();
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swiping to page i bounces every marker that sits at record i's converted
				// position.
				changeState(position);// 切换状态
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * @desc 初始化viewPager中的itemView
	 */
	private void initViewItem() {
		// The list is cleared before refilling, so the page count always equals the record count.
		mPagerViewList.clear();// 请空集合中的数据
		for (int i = 0; i < mResultEntities.size(); i++) {
			View mViewItem = getLayoutInflater().inflate(
					R.layout.history_position_viewpager_itemview, null);
			// These fields are reassigned on every pass, so afterwards they point at the views of
			// the last page.
			mPositionName = (TextView) mViewItem
					.findViewById(R.id.histroy_position_viewpager_name);
			mPositionDate = (TextView) mViewItem
					.findViewById(R.id.histroy_position_viewpager_date);
			ResultEntity mResultEntity = mResultEntities.get(i);
			mPositionName.setText(mResultEntity.getAddress());// 名称
			// Requires at least 12 characters: 0-4 year, 4-6 month, 6-8 day, 8-10 hour and 10-12
			// minute; a shorter value throws StringIndexOutOfBoundsException.
			String historyDateTime = mResultEntity.getDateTime();// 20160805052106（年月日时分秒）
			String year = historyDateTime.substring(0, 4);// 年
			String mouth = historyDateTime.substring(4, 6);// 月
			String day = historyDateTime.substring(6, 8);// 日
			String subHDate = historyDateTime.substring(8, 10);// 小时
			String subMDate = historyDateTime.substring(10, 12);// 分钟
			mPositionDate.setText(year + "年" + mouth + "月" + day + "日 "
					+ subHDate + ":" + subMDate);
			mPagerViewList.add(mViewItem);
		}

	}

	/**
	 * 
	 * @description 显示全部图标
	 */
	private void showAllMarker() {
		// Clearing removes the start marker, end marker and track polylines as well as the old
		// markers.
		aMap.clear();// 清空集合中的所有图标 和 轨迹信息
		mMarkerList.clear();
		for (int i = 0; i < mResultEntities.size(); i++) {
			ResultEntity mEntity = mResultEntities.get(i);
			double lat = mEntity.getOrigilat() / 1E6;
			double lng = mEntity.getOrigilng() / 1E6;
			Converter converter = new Converter();
			Converter.Point point = converter.getEncryPoint(lng, lat);// 纠偏后经纬度
			LatLng mLocation = new LatLng(point.getY(), point.getX());
			// 添加图标
			MarkerOptions mOptions = MapUtil.addMarker(mLocation, null, 30);
			marker = aMap.addMarker(mOptions);
			CameraUpdate mUpdate = CameraUpdateFactory.newLatLngZoom(mLocation,
					16);
			// The camera moves for every record, so it ends centred on the last record at zoom 16.
			aMap.moveCamera(mUpdate);// 更新地图中心点
			mMarkerList.add(marker);
		}

	}

	/**
	 * 
	 * @description 切换状态
	 * @param position viewpager位置
	 */
	public void changeState(int position) {
		// The local copy shadows the field of the same name.
		List<Marker> mMarkerList = this.mMarkerList;
		double lat = mResultEntities.get(position).getOrigilat() / 1E6;
		double lng = mResultEntities.get(position).getOrigilng() / 1E6;
		Converter converter = new Converter();
		Converter.Point point = converter.getEncryPoint(lng, lat);// 纠偏后经纬度
		LatLng mLocation = new LatLng(point.getY(), point.getX());
		for (int i = 0; i < mMarkerList.size(); i++) {
			// The match relies on Converter giving the same coordinates it gave when the marker
			// was added; the loop does not break, so every equal marker bounces.
			if (mMarkerList.get(i).getPosition().equals(mLocation)) {
				Marker marker = mMarkerList.get(i);
				jumpPoint(marker, mLocation);
			}
		}
	}

	/**
	 * 
	 * @description 请求指定时间段内的历史轨迹
	 * @param endString 结束时间
	 * @param startTime 开始时间
	 */
	public void requestHistoryLocation(final String endString,final String startTime) {
		// Socket I/O runs on a new thread because Android forbids network access on the main
		// thread; results reach the UI only through mHandler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] testb = new byte[4];
					testb[3] = (byte) 0xde;
					// b byte类型(-128~127)([-34])，要转为int(0~255)来显示
					int i = (int) (testb[3] & 0xFF);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cmd", "locus");
					map.put("userkey", mAccountPerference.userkey);
					map.put("terminalid", mAccountPerference.terminalid);
					map.put("begintime", startTime);
					map.put("endtime", endString);
					map.put("positiontype", 0);
					
					String json = MapUtil.map2Json(map);
					socket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
					DataOutputStream dao = new DataOutputStream(
							socket.getOutputStream());
					// 发指令
					// 为协议编写字符
					byte[] bjson = json.getBytes("utf8");
					int len = bjson.length;// byte数组长度
					byte[] blen = new byte[4];
					byte[] sbuf = new byte[len + 4];
					// Writes the body length as four big-endian bytes, e.g. len 300 (0x12C) gives
					// blen = {0x00, 0x00, 0x01, 0x2C}; pass i1 = 3 fills index 0 with the top
					// byte.
					for (int i1 = 3; i1 >= 0; i1--) {
						byte b = (byte) (len >> (i1 * 8));// 按大端序写入长度
						blen[Math.abs(i1 - 3)] = b;
					}
					// Frame layout: the 4-byte length header followed by the UTF-8 JSON body.
					System.arraycopy(blen, 0, sbuf, 0, 4);
					System.arraycopy(bjson, 0, sbuf, 4, len);
					// 通过socket发送数据
					dao.write(sbuf);
					// 读取服务器返回的数据
					DataInputStream dis = new DataInputStream(
							socket.getInputStream());
					// Each read takes at most 100 KB; reads are appended to bos until the
					// announced length is reached.
					byte[] b2 = new byte[1024 * 100];
					byte[] belngth = new byte[4];// 读取返回数据的长度
					// 读取服务器返回数据
					StringBuffer sb = new StringBuffer();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int lens = 0, acttotlelen = 0;
					dis.read(belngth);
					int i2 = belngth[0] & 0xFF;
					int i3 = belngth[1] & 0xFF;
					int i4 = belngth[2] & 0xFF;
					int i5 = belngth[3] & 0xFF;
					// Rebuilds the big-endian length, e.g. header bytes 00 00 01 2C give 300.
					int totlelen = i2 << 24 | i3 << 16 | i4 << 8 | i5;
					while ((lens = dis.read(b2)) != -1) {
						acttotlelen += lens;
						bos.write(b2, 0, lens);
						// Stops once exactly totlelen bytes have been collected; otherwise reading
						// continues until the server closes the stream.
						if (acttotlelen == totlelen) {
							break;
						}
					}
					sb.append(new String(bos.toByteArray(), "utf8"));
					System.out.println(sb.toString());
					Gson mGson = new Gson();
					mHistoryLocationEntity = mGson.fromJson(sb.toString(),
							HistoryLocationEntity.class);
					int code = mHistoryLocationEntity.getCode();
					content = MapUtil.showErrerInfo(code);
					// Message codes used here: 3 means records are ready, 4 means an empty result,
					// 0 means the server returned a nonzero code.
					if (code == 0) {// 返回界面显示日志状态
						if (mHistoryLocationEntity != null
								&& mHistoryLocationEntity.getResult().size() != 0) {
							mResultEntities = mHistoryLocationEntity.getResult();
							if (mResultEntities != null
									&& mResultEntities.size() != 0) {
								mHandler.sendEmptyMessage(3);
							} else {
								mHandler.sendEmptyMessage(4);
							}
						} else {
							mHandler.sendEmptyMessage(4);
						}
					} else {
						mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// Any failure, whether connecting, reading or parsing, ends in message 5.
					mHandler.sendEmptyMessage(5);
				} finally {
					CommonUtils.close(socket);
				}
			}
		}).start();

	}

	/**
	 * Created during field initialisation, so it is bound to the main thread's looper and its
	 * cases may touch views.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), content,
						Toast.LENGTH_SHORT).show();
				break;
			// Dismisses the list dialog and builds a new list adapter over the current records.
			case 1:
				if (progDialog != null) {
					progDialog.dismiss();
					// 关闭进度框并刷新列表
					if (null != mResultEntities) {
						mAdapter = new HistoryPositionListViewAdapter(
								getApplicationContext(), mResultEntities);
						mHistroyLv.setAdapter(mAdapter);
					}
				}
				break;

			// Sent by the geocode listener: arg1 is the record index and obj is the address; the
			// list adapter and the page views are rebuilt with the new text.
			case 2:
				/**
				 * 逆地理编码完成后，更新对应位置的地址
				 */
				int position = msg.arg1;// 需要更新的位置
				String addressName = (String) msg.obj;
				mResultEntities.get(position).setAddress(addressName);// 重新设置新的名称
				mAdapter = new HistoryPositionListViewAdapter(
						getApplicationContext(), mResultEntities);
				mHistroyLv.setAdapter(mAdapter);
				initViewItem();
				break;
			// First-load path: the records are converted and appended to latlngList, which is not
			// cleared here, and replay is then prepared.
			case 3:
				if (mResultEntities.size() >= 2) {
					for (int i = 0; i < mResultEntities.size(); i++) {
						ResultEntity mResultEntity = mResultEntities.get(i);
						double lat = mResultEntity.getOrigilat() / 1E6;
						double lng = mResultEntity.getOrigilng() / 1E6;
						Converter converter = new Converter();
						Converter.Point point = converter.getEncryPoint(lng, lat);// 纠偏后经纬度
						LatLng mLatLng = new LatLng(point.getY(), point.getX());

						latlngList.add(mLatLng);
					}
					showHistoryPosition(latlngList);// 加载地图
				} else {
					Toast.makeText(HistoryPositionActivity.this, "该时间段没有轨迹信息",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				break;
			/* 与服务器链接异常 */
			case 5:
				Toast.makeText(HistoryPositionActivity.this, "连接异常，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			
			// One replay step. With progress p below max, it draws point p and a polyline over
			// points 0..p, advances to p+1, animates the camera and schedules the next step 1500
			// ms later. E.g. with 5 points (max 5), steps at p = 0..4 draw points, and at p = 5
			// the else branch runs.
			case 6:
				if (latlngList != null && latlngList.size() != 0) {
					int curpro = mSeekBar.getProgress();// 当前progress
					if (curpro != mSeekBar.getMax()) {
						final LatLng replayGeoPoint = latlngList.get(curpro);
						MarkerOptions markerOptions = new MarkerOptions();
						PolylineOptions polylineOptions = new PolylineOptions();
						// 更新进度
						mSeekBar.setProgress(curpro + 1);
						markerOptions.position(replayGeoPoint).icon(
								BitmapDescriptorFactory
										.fromResource(R.drawable.dot_unselected));
						polylineOptions.addAll(
								latlngList.subList(0, curpro + 1)).color(
								Color.rgb(0, 0, 0));
						polylineOptions.width(7);
						if (polylineOptions != null) {
							aMap.addPolyline(polylineOptions);
							}
						// 添加图标
						marker = aMap.addMarker(markerOptions);
						// 更新地图中心点
						changeCamera(
								CameraUpdateFactory
										.newCameraPosition(new CameraPosition(
												replayGeoPoint, 13, 0, 0)), null);
						mHandler.postDelayed(runnable, 1500);
					} else {
						mIvPlay.setImageResource(R.drawable.iv_play);
						mBtState=true;
						aMap.addMarker(new MarkerOptions()
						.position(latlngList.get(latlngList.size()-1))
						.title("终点")
						.icon(BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeResource(
										getResources(),
										R.drawable.nav_route_result_end_point))));
						changeCamera(CameraUpdateFactory.zoomOut(), null);
						HISTORY_PROGRESS="end";
					}
				}
				break;
			// Starts one reverse-geocode lookup per record; each result comes back as message 2
			// with its index.
			case 7:
				if (mResultEntities.size() >= 2) {
					for (int i = 0; i < mResultEntities.size(); i++) {
						ResultEntity mResultEntity = mResultEntities.get(i);
						double lat = mResultEntity.getOrigilat() / 1E6;
						double lng = mResultEntity.getOrigilng() / 1E6;
						Converter converter = new Converter();
						Converter.Point point = converter.getEncryPoint(lng, lat);// 纠偏后经纬度
						getAddress(
								new LatLonPoint(point.getY(), point.getX()), i);
					}

				}

				break;
			}
		}

	};

	/**
	 * 更新地图中心点
	 * 
	 * @param update
	 * @param callback
	 */
	private void changeCamera(CameraUpdate update, CancelableCallback callback) {
		// Every camera change made through this helper animates over 4000 ms.
		aMap.animateCamera(update, 4000, callback);
	}

	/**
	 * 逆地理编码获取地址，完成后通知ui线程
	 */
	public void getAddress(final LatLonPoint latLonPoint, final int position) {
		// A new search object per call lets each listener keep its own position index; the query
		// radius is 200.
		geocoderSearch = new GeocodeSearch(getApplicationContext());
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
		geocoderSearch
				.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
					@Override
					public void onRegeocodeSearched(RegeocodeResult result,
							int rCode) {
						// Only rCode 0 with a formatted address updates the record; every other
						// outcome only shows a toast.
						if (rCode == 0) {
							if (result != null
									&& result.getRegeocodeAddress() != null
									&& result.getRegeocodeAddress()
											.getFormatAddress() != null) {
								// The suffix "附近" is appended to the formatted address.
								addressName = result.getRegeocodeAddress()
										.getFormatAddress() + "附近";
								Message message = mHandler.obtainMessage();
								message.arg1 = position;
								message.obj = addressName;
								message.what = 2;
								mHandler.sendMessage(message);
							} else {
								Toast.makeText(getApplicationContext(),
										"对不起，没有搜索到相关数据！",
										Toast.LENGTH_SHORT).show();
							}

						} else if (rCode == 27) {
							Toast.makeText(getApplicationContext(), "搜索失败，请检查网络",
									Toast.LENGTH_SHORT).show();
						} else if (rCode == 32) {
							Toast.makeText(getApplicationContext(), "key验证无效",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"未知错误，错误码为" + rCode, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

					}
				});

	}

	/**
	 * 
	 * @description 初始化轨迹回放的进度条和地图
	 * @param mLatlngList
	 */
	protected void showHistoryPosition(final ArrayList<LatLng> mLatlngList) {
		/**
		 * 播放进度条监听
		 */
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,
					boolean paramBoolean) {

			}

			// On release at progress p > 0, centres on point p-1, adds markers and a polyline over
			// points 0..p-2, and pauses replay. E.g. p = 3 centres on index 2 and marks indexes 0
			// and 1. At progress 0 nothing happens.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mLatlngList != null && mLatlngList.size() != 0) {
					int curpro = mSeekBar.getProgress();// 当前progress
					if (curpro!=0) {
						LatLng replayGeoPoint = mLatlngList.get(curpro-1);
						aMap.moveCamera(CameraUpdateFactory.changeLatLng(replayGeoPoint));// 中心点
						MarkerOptions markerOptions = new MarkerOptions();
						PolylineOptions polylineOptions = new PolylineOptions();
						for (int i = 0; i <mLatlngList.subList(0,curpro-1).size(); i++) {
							markerOptions.position(mLatlngList.subList(0,curpro-1).get(i)).icon(
									BitmapDescriptorFactory
											.fromResource(R.drawable.dot_unselected));
							marker = aMap.addMarker(markerOptions);

						}
						polylineOptions.addAll(mLatlngList.subList(0,curpro-1)).color(
								Color.rgb(0, 0, 0));// 轨迹
						polylineOptions.width(7);
						if (polylineOptions != null) {
							aMap.addPolyline(polylineOptions);
						}
						// Dragging all the way to max finishes replay the same way message 6 does,
						// including the end marker and the "end" flag.
						if(curpro==mSeekBar.getMax()){
							mIvPlay.setImageResource(R.drawable.iv_play);
							mBtState=true;
							aMap.addMarker(new MarkerOptions()
							.position(latlngList.get(latlngList.size()-1))
							.title("终点")
							.icon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.nav_route_result_end_point))));
							changeCamera(CameraUpdateFactory.zoomOut(), null);
							HISTORY_PROGRESS="end";
						}
						mBtState=true;
						mIvPlay.setImageResource(R.drawable.iv_play);
						mHandler.removeCallbacks(runnable);
						}
				} else {//没有轨迹数据的情况
					// With no points, the bar snaps back to 0 and replay stays paused.
					mBtState=true;
					mIvPlay.setImageResource(R.drawable.iv_play);
					mHandler.removeCallbacks(runnable);
					 mSeekBar.setProgress(0);
				}
			}
		});// 进度条监听

		// 回放轨迹runnable
		runnable = new Runnable() {
			@Override
			public void run() {
				mHandler.sendMessage(Message.obtain(mHandler, 6));
			}
		};

		if (aMap != null) {
			setUpMap(mLatlngList);
		}

	}

	private void setUpMap(ArrayList<LatLng> mLatlngList) {
		// Max equals the point count, so progress runs from 0 to size and message 6 reads index p
		// only while p < max.
		mSeekBar.setMax(mLatlngList.size() );// 设置进度条的总长度
		// The first point gets the start icon, and the camera centres there at zoom 12.
		aMap.addMarker(new MarkerOptions()
				.position(mLatlngList.get(0))
				.title("起点")
				.icon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.nav_route_result_start_point))));// 起点
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatlngList.get(0),
				12));// 中心点
	}

	/**
	 * True means replay is paused and the button shows play; false means steps are being
	 * scheduled.
	 */
	private boolean mBtState = true;// 默认可以点播放按钮

	/**
	 *@description 经纬度回访
	 * @param v
	 */
	public void btn_replay_click(View v) {
		// After a finished replay, the map is cleared and the start marker redrawn before playing
		// again.
		if (HISTORY_PROGRESS=="end") {//重新回放
			aMap.clear();
			HISTORY_PROGRESS="start";
			setUpMap(latlngList);
		}
		if (mBtState) {
			if (this.latlngList.size() > 0) {
				// A bar already at max restarts from the first point.
				if (mSeekBar.getProgress() == mSeekBar.getMax()) {
					mSeekBar.setProgress(0);
				}
				mIvPlay.setImageResource(R.drawable.iv_pause);
				mBtState = false;
				// The first step runs after 10 ms; each later step reschedules itself 1500 ms
				// later from message 6.
				mHandler.postDelayed(runnable, 10);
			}
		} else {
			// Pausing only removes the pending step; the progress stays, so the next play resumes
			// from there.
			mHandler.removeCallbacks(runnable);
			mIvPlay.setImageResource(R.drawable.iv_play);
			mBtState = true;
		}
	}


	/**
	 * Bounces a marker onto latLng: it starts 100 screen pixels above the target, converted back
	 * to map coordinates, then moves toward the target along a BounceInterpolator curve over 1500
	 * ms.
	 */
	public void jumpPoint(final Marker marker, final LatLng latLng) {
		if (marker == null) {
			return;
		}
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(latLng);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				// Linear blend between the start and the target: t = 0 is the raised point and t =
				// 1 is the target.
				double lng = t * latLng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * latLng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				aMap.invalidate();// 刷新地图
				// Reposts itself every 16 ms while the interpolated value is below 1.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the click to the map's default marker handling.
		return false;
	}

	}
