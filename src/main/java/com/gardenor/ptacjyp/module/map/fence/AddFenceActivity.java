/*
 * Lets the user draw a circular or polygonal fence on a 2D map, or edit an existing one, and saves
 * it to a server over a raw socket. Map clicks collect points into mLatLngList: two points make a
 * circle centred on the first point, and three or more make a polygon. Save asks for a name in a
 * dialog, then a worker thread sends a length-prefixed JSON request and reports back through
 * mHandler. A keyword POI search fills a ViewPager whose pages make matching map markers bounce.
 * mLatLngList is the shared state that clicks, undo, reset, edit loading and saving all read and
 * change.
 */
package com.gardenor.ptacjyp.module.map.fence;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.Converter;
import com.gardenor.ptacjyp.common.util.EaAppUtil;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.common.util.EaLogUtil;
import com.gardenor.ptacjyp.common.util.MapUtil;
import com.gardenor.ptacjyp.entity.fencing.FencingEntity;
import com.gardenor.ptacjyp.entity.fencing.FencingResultEntity;
import com.gardenor.ptacjyp.entity.position.ResultEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 添加围栏
 */
public class AddFenceActivity extends BaseActivity implements View.OnClickListener,
		PoiSearch.OnPoiSearchListener, AMap.OnMapClickListener, AMap.OnMapTouchListener,
		AMap.OnMapLoadedListener {
	@Inject
	AccountPerference mAccountPerference;
	/** 返回键 **/
	@InjectView(id = R.id.iv_search_back)
	private ImageView mBackView;
	/** 撤销 **/
	@InjectView(id = R.id.iv_backout)
	private ImageView mBackOutView;
	/** 搜索内容 **/
	@InjectView(id = R.id.et_search_content)
	private TextView mEditView;
	/** ViewPager **/
	@InjectView(id = R.id.add_fence_viewpager)
	private ViewPager mViewPager;
	/** add_fence_map **/
	@InjectView(id = R.id.add_fence_map)
	private MapView mapView;
	/** 搜索 **/
	@InjectView(id = R.id.iv_search_btn)
	private ImageView mSearchView;
	/** 操作处理按钮 **/
	@InjectView(id = R.id.layout_handle)
	private RelativeLayout mHandleLayout;
	/** 保存 **/
	@InjectView(id = R.id.iv_save)
	private ImageView mSaveView;
	/** 重置 **/
	@InjectView(id = R.id.iv_reset)
	private ImageView mResetView;
	/** 帮助 **/
	@InjectView(id = R.id.iv_help_btn)
	private ImageView mHelpView;
	/** ViewPager切换滑动按钮 **/
	/** 左移按钮 **/
	@InjectView(id = R.id.addfencing_vp_left)
	private ImageButton mViewLeft;
	/** 右移按钮 **/
	@InjectView(id = R.id.addfencing_vp_right)
	private ImageButton mViewRight;

	/**
	 * Hidden until a POI search returns results; initViewPagerData makes it visible.
	 */
	@InjectView(id = R.id.addfencing_viewpager_layout)
	private RelativeLayout mViewPagerLayout;

	/**
	 * Reassigned for every inflated page in initViewPagerData, so after a search it points at the
	 * last page's views only.
	 */
	private TextView mPositionName;
	private TextView mPositionDate;
	/** 帮助页 **/
	@InjectView(id = R.id.iv_help_pager)
	private ImageView mHelpPager;
	/** 搜索栏 **/
	@InjectView(id = R.id.layout_search_title)
	private RelativeLayout mSerchTitle;
	private MyApplication mApplication;
	private AMap aMap;
	private Polygon mPolygon;
	private Dialog mDialog;
	private TextView tv_dialog_save_fencing;
	private EditText ed_fencing_name;
	private ImageView iv_close;
	private android.app.AlertDialog.Builder adb;
	private View mView;

	// poi search
	private ProgressDialog progDialog = null;
	/**
	 * Holds the last POI result whose query matched the current query.
	 */
	private PoiResult poiResult;
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	/**
	 * Always reset to 0 before a search, so only the first result page is requested.
	 */
	private int currentPage;// 当前页索引
	/**
	 * Last trimmed search text; the progress dialog also shows it.
	 */
	private String strContent = "";
	/**
	 * Student position in map coordinates, filled by message 101 on mHandler; stays null until
	 * that message arrives.
	 */
	private LatLng mLocation;
	/**
	 * One inflated view per POI result, in result order; the pager adapter and the left/right
	 * buttons index into it.
	 */
	private List<View> mPagerViewList = new ArrayList<View>();
	private List<Marker> mMarkerList = new ArrayList<Marker>();
	/**
	 * Points of the fence being drawn, in click or load order; size 2 means circle (centre, rim
	 * point) and more than 2 means polygon.
	 */
	private List<LatLng> mLatLngList = new ArrayList<LatLng>();
	/**
	 * Request body built inside the save and update worker threads, then read back by the same
	 * thread to send.
	 */
	private String json = "";
	/**
	 * Set from the "update" extra; "f" gives edited names an "f" suffix, and any other value gives
	 * "s".
	 */
	private String updateFlag = "";
	/**
	 * Earth radius in metres used by GetDistance, so distances come out in metres.
	 */
	private static final double EARTH_RADIUS = 6378137;
	/**
	 * Hold the last values parsed from an edited fence; BackOut later reuses dlat and dlng as the
	 * circle centre.
	 */
	private double dlat;
	private double dlng;
	private double drange;
	/**
	 * Pager index moved only by the left and right buttons, kept within 0 to mPagerViewList.size()
	 * - 1.
	 */
	private int mCurrentViewID = 0;
	/**
	 * Points parsed from an edited polygon before they are copied into mLatLngList.
	 */
	private List<LatLng> mLatLngs = new ArrayList<LatLng>();
	/**
	 * Scratch copy used by BackOut to build the shape left after removing the last point; cleared
	 * after most undo steps.
	 */
	private List<LatLng> BackOutList = new ArrayList<LatLng>();
	/**
	 * "SAFETY" or "FENCING" from the "ADD" extra; picks the name suffix for new fences. Any other
	 * value means the save dialog submits nothing.
	 */
	private String add;

	/**
	 * The order matters: mapView.onCreate must run before initViewMap reads the map, and
	 * initViewMap must set aMap before listeners are attached and before an edited fence is drawn.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_fence);
		/** 初始化AMapView **/
		mapView.onCreate(savedInstanceState);
		mApplication = MyApplication.getInstance();
		// The account must be set before load() so the stored userkey and terminalid loaded are
		// the ones for the current account.
		mAccountPerference.account = MyApplication.getInstance().mAccount;
		mAccountPerference.load();
		getStudentPosition();
		initViewMap();
		onLinstenerView();
		getIntentParcelable();
		isFirstRun();
		isAddSafetyOrFencing();
		changedStateTrueButton();

	}

	// 修改状态----true
	public void changedStateTrueButton() {
		mBackOutView.setImageResource(R.drawable.position_reset);
		mSaveView.setImageResource(R.drawable.position_save);
		mResetView.setImageResource(R.drawable.position_clear);
		mBackOutView.setClickable(true);
		mSaveView.setClickable(true);
		mResetView.setClickable(true);
	}

	// 修改状态----False
	public void changedStateFalseButton() {
		mBackOutView.setImageResource(R.drawable.position_reset_w);
		mSaveView.setImageResource(R.drawable.position_save_w);
		mResetView.setImageResource(R.drawable.position_clear_w);
		mBackOutView.setClickable(false);
		mSaveView.setClickable(false);
		mResetView.setClickable(false);
	}

	/**
	 * 获取到学生的位置
	 */
	private void getStudentPosition() {
		// The return value is not used; the position is expected later as a ResultEntity in
		// msg.obj of message 101 on mHandler.
		mApplication.getResultEntity();
		mApplication.requestStudentCardData(mHandler,
				mAccountPerference.userkey, mAccountPerference.terminalid);

	}

	/**
	 * 添加地图是安全区还是围栏
	 */
	private void isAddSafetyOrFencing() {
		add = getIntent().getStringExtra("ADD");
	}

	/**
	 * 是否为第一次运行
	 */
	private void isFirstRun() {
		// The help overlay shows only while the "Flag" value is still its default true; it is then
		// stored as false so later launches hide it.
		SharedPreferences mPreferences = getSharedPreferences("isFirstRun", 0);
		boolean isFirstRun = mPreferences.getBoolean("Flag", true);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.commit();
		if (isFirstRun) {
			mHelpPager.setVisibility(View.VISIBLE);
			mEditor.putBoolean("Flag", false);
			mEditor.commit();
		} else {
			mHelpPager.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取到Intent的Parcelable
	 */
	private void getIntentParcelable() {
		// Only an edit launch carries "FENCING_KEY"; for a new fence nothing is drawn up front.
		if (getIntent().getParcelableExtra("FENCING_KEY") != null) {
			FencingResultEntity mResultEntity = getIntent()
					.getParcelableExtra("FENCING_KEY");
			updateFlag = getIntent().getStringExtra("update");
			showUpdateFencing(mResultEntity);
		}
	}

	/**
	 * 判断修改围栏显示围栏信息
	 * 
	 * @param resultEntity
	 */
	private void showUpdateFencing(FencingResultEntity resultEntity) {
		// fencingdesc is "lat,lng,range" for type 1, and "lat,lng;lat,lng;..." for types 2 and 3,
		// with coordinates in millionths of a degree.
		int type = resultEntity.getFencingtype();
		switch (type) {
		case 1:
			// Example: "39908123,116397470,500" gives dlat 39.908123, dlng 116.39747 and drange
			// 500; every pass of the loop reads the same first three fields.
			String[] strArray = resultEntity.getFencingdesc().split(",");
			for (int i = 0; i < strArray.length; i++) {
				String lat = strArray[0];
				String lng = strArray[1];
				String range = strArray[2];

				dlat = Double.parseDouble(lat) / 1000000;
				dlng = Double.parseDouble(lng) / 1000000;
				drange = Double.parseDouble(range);
			}
			this.aMap.clear();
			showCircleMarkerMap(dlat, dlng, drange);
			break;
		case 2:
			mLatLngs.clear();
			// String.split drops the trailing empty string left by the final ";", so each
			// remaining segment is one point.
			String[] RectangelArray = resultEntity.getFencingdesc().split(";");
			for (int i = 0; i < RectangelArray.length; i++) {
				String RectangelPoint = RectangelArray[i];
				String[] LngLat = RectangelPoint.split(",");
				for (int j = 0; j < LngLat.length; j++) {
					String lat = LngLat[0];
					String lng = LngLat[1];
					dlat = Double.parseDouble(lat) / 1000000;
					dlng = Double.parseDouble(lng) / 1000000;
				}
				mLatLngs.add(new LatLng(dlat, dlng));
			}
			this.aMap.clear();
			// Loaded vertices go into mLatLngList so that save, undo and reset treat them like
			// clicked points.
			mLatLngList.addAll(mLatLngs);
			showRectangelMap(mLatLngList);
			break;

		case 3:
			mLatLngs.clear();
			String[] PolygonArray = resultEntity.getFencingdesc().split(";");
			for (int i = 0; i < PolygonArray.length; i++) {
				String RectangelPoint = PolygonArray[i];
				String[] LngLat = RectangelPoint.split(",");
				for (int j = 0; j < LngLat.length; j++) {
					String lat = LngLat[0];
					String lng = LngLat[1];
					dlat = Double.parseDouble(lat) / 1000000;
					dlng = Double.parseDouble(lng) / 1000000;
				}
				mLatLngs.add(new LatLng(dlat, dlng));
			}
			this.aMap.clear();
			mLatLngList.addAll(mLatLngs);
			showPolygonMap(mLatLngList);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示安全岛 or 围栏
	 * 
	 * @param latLngs
	 */
	private void showPolygonMap(List<LatLng> latLngs) {
		// The camera centres on the first vertex at zoom 15, so the list must not be empty.
		PolygonOptions polygonOptions = MapUtil.addRentengel(latLngs);
		this.aMap.addPolygon(polygonOptions);
		this.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				latLngs.get(0).latitude, latLngs.get(0).longitude), 15));
		System.out.println(">>>>>>>>修改显示安全岛" + latLngs.get(0).latitude + ">>>>>>"
				+ latLngs.get(0).longitude);
	}

	/**
	 * 显示矩形
	 * 
	 * @param latLngs
	 */
	private void showRectangelMap(List<LatLng> latLngs) {
		PolygonOptions polygonOptions = MapUtil.addRentengel(latLngs);
		this.aMap.addPolygon(polygonOptions);
		this.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				latLngs.get(0).latitude, latLngs.get(0).longitude), 15));
	}

	/**
	 * 显示圆形
	 * 
	 * @param lat
	 * @param lng
	 * @param range
	 */
	private void showCircleMarkerMap(double lat, double lng, double range) {
		// range is the value parsed from fencingdesc, in the same metres GetDistance produces when
		// saving.
		CircleOptions circleOptions = MapUtil.addCiecle(new LatLng(lat, lng),
				range);
		this.aMap.addCircle(circleOptions);
		this.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,
				lng), 15));
	}

	// 设置地图监听
	private void onLinstenerView() {
		/** 监听BackView/searchView事件 **/
		mBackView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);
		mHelpView.setOnClickListener(this);
		mBackOutView.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
		mResetView.setOnClickListener(this);
		mHelpPager.setOnClickListener(this);

		// aMap must already be set by initViewMap, or these calls fail.
		this.aMap.setOnMapClickListener(this);
		this.aMap.setOnMapTouchListener(this);
		this.aMap.setOnMapLoadedListener(this);

		/** viewPager左移动右移动切换标签操作 **/
		mViewLeft.setOnClickListener(this);
		mViewRight.setOnClickListener(this);

		mSerchTitle.setOnClickListener(this);

	}

	private void initViewMap() {
		// The guard keeps the existing map object if this is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen always hides the help overlay, even if it was open before.
		mHelpPager.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView needs each lifecycle call forwarded to it in step with the activity.
		mapView.onResume();
		// The analytics page name is a fixed string, the same one used in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_search_back:// 点击触发
			finish();
			break;

		case R.id.iv_search_btn:
			// Trimmed so that input made only of spaces counts as empty in PoiSeachMethod.
			strContent = mEditView.getText().toString().trim();
			PoiSeachMethod(strContent);
			break;

		case R.id.iv_help_btn:
			mHelpPager.setVisibility(View.VISIBLE);
			break;

		case R.id.iv_backout:// 撤销
			BackOut();
			break;

		case R.id.iv_save:// 保存
			// In edit mode, 2 points save as a circle (type 1) and more as a polygon (type 3);
			// with fewer than 2 points nothing happens and no message is shown.
			if (getIntent().getParcelableExtra("FENCING_KEY") != null) {
				if (mLatLngList.size() == 2) {
					showEditFencingDialog(1, 3, mLatLngList, 1);
				} else if (mLatLngList.size() > 2) {
					showEditFencingDialog(3, 3, mLatLngList, 1);
				}
			} else {
				// mLatLngList is never null here, so only the size matters; 0 and 1 points each
				// get their own toast.
				if (mLatLngList == null || mLatLngList.size() < 2) {
					if (mLatLngList.size() == 1) {
						Toast.makeText(getApplicationContext(), "设置区域必须在俩点以上",
								Toast.LENGTH_SHORT).show();
					} else if (mLatLngList.size() == 0) {
						Toast.makeText(getApplicationContext(), "请在地图上设置区域",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// The first argument picks the shape type, 1 for circle and 3 for polygon;
					// notice is always 3 and mode 0 means a new fence.
					if (mLatLngList.size() == 2) {
						showEditFencingDialog(1, 3, mLatLngList, 0);
					} else {
						showEditFencingDialog(3, 3, mLatLngList, 0);
					}
				}

			}
			break;

		case R.id.iv_reset:// 清空
			// Clears the points and every overlay, markers included; the camera does not move.
			mLatLngList.clear();
			this.aMap.clear();
			break;

		case R.id.addfencing_vp_left:// 向左滑动
			// The index stops at 0 on the left and at the last page on the right.
			if (mCurrentViewID != 0) {
				mCurrentViewID--;
				mViewPager.setCurrentItem(mCurrentViewID);
			}
			break;

		case R.id.addfencing_vp_right:// 向右滑动
			if (mCurrentViewID != (mPagerViewList.size() - 1)) {
				mCurrentViewID++;
				mViewPager.setCurrentItem(mCurrentViewID);
			}
			break;

		case R.id.iv_help_pager:
			mHelpPager.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * 修改围栏
	 */
	private void updateFencing(FencingResultEntity resultEntity,
			List<LatLng> latLngList, int type, String updateName) {
		// Runs the network call on a new thread; the protocol matches SubmitFencing except for cmd
		// "updatefencing" and the added fencingid.
		StringBuffer stringBuffer = new StringBuffer();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataOutputStream dao = null;
					DataInputStream dis = null;
					if (type == 1) {
						double lat1 = latLngList.get(0).latitude;
						double lng1 = latLngList.get(0).longitude;
						double lat2 = latLngList.get(1).latitude;
						double lng2 = latLngList.get(1).longitude;
						// The radius is the distance from the first point (the centre) to the
						// second, in whole metres.
						double range = GetDistance(lng1, lat1, lng2, lat2);
						// Coordinates go out as integers in millionths of a degree, for example
						// 39.9081234 gives 39908123.
						String lat = String.valueOf(Math.round(latLngList.get(0).latitude * 1000000));
						String lng = String.valueOf(Math.round(latLngList.get(0).longitude * 1000000));
						String strRange = String.valueOf(Math.round(range));
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("cmd", "updatefencing");
						map.put("userkey", mAccountPerference.userkey);
						map.put("fencingid", resultEntity.getFencingid());
						map.put("terminalid", mAccountPerference.terminalid);
						StringBuffer sb = new StringBuffer();
						sb.append(lat).append(",").append(lng).append(",")
								.append(strRange);
						map.put("fencingdesc", sb.toString());
						map.put("fencingname", updateName);
						map.put("fencingtype", 1);
						map.put("notice", 3);
						map.put("cmd", "updatefencing");
						json = MapUtil.map2Json(map);
					} else if (type == 3) {
						for (int i = 0; i < latLngList.size(); i++) {
							LatLng mLatLng = latLngList.get(i);
							String strLat = String.valueOf(Math.round(mLatLng.latitude * 1000000));
							String strLng = String.valueOf(Math.round(mLatLng.longitude * 1000000));
							stringBuffer.append(strLat).append(",")
									.append(strLng).append(";");
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("cmd", "updatefencing");
						map.put("userkey", mAccountPerference.userkey);
						map.put("fencingid", resultEntity.getFencingid());
						map.put("terminalid", mAccountPerference.terminalid);
						map.put("fencingdesc", stringBuffer.toString());
						map.put("fencingname", updateName);
						map.put("fencingtype", 3);
						map.put("notice", 3);
						json = MapUtil.map2Json(map);
					}
					byte[] mByte = new byte[4];
					mByte[3] = (byte) 0xDE;
					int mByteValue = mByte[3] & 0xff;
					// A new socket is opened for each request, to the host and port from
					// HttpConfig.
					Socket mSocket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
					dao = new DataOutputStream(mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					// 4字节大端长度头
					for (int index = 3; index >= 0; index--) {
						byte b = (byte) (len >> (8 * index));
						bLen[Math.abs(index - 3)] = b;
					}
					System.arraycopy(bLen, 0, Sbuf, 0, 4);
					System.arraycopy(bJson, 0, Sbuf, 4, bJson.length);
					dao.write(Sbuf);
					dis = new DataInputStream(mSocket.getInputStream());
					byte[] readBuffer = new byte[100 * 1024];
					byte[] belngth = new byte[4];
					StringBuffer sb = new StringBuffer();
					// The reply starts with the same kind of 4-byte big-endian length, rebuilt
					// here into totlelen.
					dis.read(belngth);
					int totlelen = ((belngth[0] & 0xff) << 24)
							| ((belngth[1] & 0xff) << 16)
							| ((belngth[2] & 0xff) << 8) | (belngth[3] & 0xff);
					int acttotlelen = 0;
					// Reads until the byte count equals the header length or the stream ends; each
					// chunk is turned into a String on its own.
					while (true) {
						int lens = dis.read(readBuffer);
						if (lens == -1) {
							break;
						}
						acttotlelen += lens;
						sb.append(new String(readBuffer, 0, lens));
						if (acttotlelen == totlelen) {
							break;
						}
					}
					Gson mGson = new Gson();
					FencingEntity mFencingEntity = mGson.fromJson(sb.toString(),
							FencingEntity.class);
					// Gson returns null for an empty body, which is reported as failure (message
					// 1).
					if (mFencingEntity == null) {
						mHandler.sendEmptyMessage(1);
						return;
					}
					int code = mFencingEntity.getCode();
					// Only code 0 counts as success: message 0 shows a toast, then the dialog
					// closes and the activity finishes.
					if (code == 0) {
						mHandler.sendEmptyMessage(0);
						mDialog.dismiss();
						finish();
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 撤销
	 */
	private void BackOut() {
		if (getIntent().getParcelableExtra("FENCING_KEY") != null) {
			FencingResultEntity mFencingResultEntity = getIntent()
					.getParcelableExtra("FENCING_KEY");
			int type = mFencingResultEntity.getFencingtype();
			if (type == 1) {
				// For an edited circle the stored centre goes first, followed by any clicked
				// points, before one polygon is drawn.
				BackOutList.add(new LatLng(dlat, dlng));
				BackOutList.addAll(mLatLngList);
				drawPolygon(BackOutList);
				// With no clicked points the circle outline is cleared entirely; otherwise the
				// last clicked point is dropped and the polygon is redrawn.
				if (mLatLngList.size() == 0) {
					this.aMap.clear();
					BackOutList.clear();
				} else {
					BackOutList.remove(BackOutList.size() - 1);
					mLatLngList.remove(mLatLngList.size() - 1);
					drawPolygon(BackOutList);
					BackOutList.clear();
				}
			}

			// For edited polygons the copy is skipped when only one point remains, so BackOutList
			// stays empty and that last point is not removed here.
			if (type > 1) {
				if (mLatLngList.size() == 1) {
				} else {
					BackOutList.addAll(mLatLngList);
				}
				if (BackOutList.size() == 0) {
				} else {
					BackOutList.remove(BackOutList.size() - 1);
					mLatLngList.remove(mLatLngList.size() - 1);
					drawPolygon(BackOutList);
					BackOutList.clear();
				}
			}
		} else {
			// New fence: with 2 points, undo leaves only a zero-radius circle at the first point;
			// with more than 2, the polygon is redrawn without the last point. With 0 or 1 point
			// nothing is removed.
			BackOutList.addAll(mLatLngList);
			if (BackOutList.size() == 2) {
				if (BackOutList.size() > 0) {
					BackOutList.remove(BackOutList.size() - 1);
					mLatLngList.remove(mLatLngList.size() - 1);
					this.aMap.clear();
					drawCircle(BackOutList);
					BackOutList.clear();
				}
			} else if (BackOutList.size() > 2) {
				if (BackOutList.size() == 0) {
				} else {
					BackOutList.remove(BackOutList.size() - 1);
					mLatLngList.remove(mLatLngList.size() - 1);
					drawPolygon(BackOutList);
					BackOutList.clear();
				}
			}
		}
	}

	/**
	 * Clears the whole map first, so markers vanish and only the polygon stays: a yellow fill at
	 * alpha 20 with a 1-pixel red stroke.
	 */
	public void drawPolygon(List<LatLng> backOutList) {
		this.aMap.clear();
		PolygonOptions mPolygonOptions = new PolygonOptions();
		mPolygonOptions.addAll(backOutList);
		mPolygon = this.aMap.addPolygon(mPolygonOptions);
		mPolygon.setFillColor(Color.argb(20, 255, 255, 0));
		mPolygon.setStrokeColor(Color.RED);
		mPolygon.setStrokeWidth(1f);
		mPolygon.isVisible();
	}

	/**
	 * Draws a circle of radius 0 at the first point and does not clear the map first.
	 */
	public void drawCircle(List<LatLng> backOutList) {
		LatLng mLatLng = backOutList.get(0);
		CircleOptions circleOptions = MapUtil.addCiecle(new LatLng(
				mLatLng.latitude, mLatLng.longitude), 0);
		this.aMap.addCircle(circleOptions);
	}

	/**
	 * 显示dialog
	 * 
	 * @param type
	 * @param notice
	 * @param latLngList
	 * @param mode
	 *            0为新增，1为修改
	 */
	private void showEditFencingDialog(final int type, final int notice,
			final List<LatLng> latLngList, final int mode) {
		adb = new AlertDialog.Builder(this);
		mView = LayoutInflater.from(this).inflate(
				R.layout.dialog_edit_fencing, null);
		iv_close = (ImageView) mView.findViewById(R.id.iv_close);
		ed_fencing_name = (EditText) mView.findViewById(R.id.ed_fencing_name);
		tv_dialog_save_fencing = (TextView) mView
				.findViewById(R.id.tv_dialog_save_fencing);
		if (mode == 1) {
			FencingResultEntity mResultEntity = getIntent()
					.getParcelableExtra("FENCING_KEY");
			String nameType = mResultEntity.getFencingname();
			// Saved names end in the one-letter suffix "s" or "f", so the last character is
			// removed before the name is shown for editing.
			ed_fencing_name.setText(nameType.substring(0,
					nameType.length() - 1));
		}
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		tv_dialog_save_fencing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mode == 0) {
					String fencingName = ed_fencing_name.getText().toString()
							.trim();
					// An empty name shows a toast and nothing is submitted.
					if (!("".equals(fencingName)) && fencingName != null) {
						if (add.equals("SAFETY")) {
							SubmitFencing(type, notice, latLngList,
									fencingName + "s");
						} else if (add.equals("FENCING")) {
							SubmitFencing(type, notice, latLngList,
									fencingName + "f");
						}
					} else {
						Toast.makeText(AddFenceActivity.this, "名字不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} else if (mode == 1) {
					FencingResultEntity mResultEntity = getIntent()
							.getParcelableExtra("FENCING_KEY");
					String updateName = ed_fencing_name.getText().toString()
							.trim();
					// In edit mode the type is chosen again from the current point count, and the
					// suffix comes from updateFlag.
					if (mLatLngList.size() == 2) {
						if ("f".equals(updateFlag)) {
							updateFencing(mResultEntity, mLatLngList, 1,
									updateName + "f");
						} else {
							updateFencing(mResultEntity, mLatLngList, 1,
									updateName + "s");
						}
					} else if (mLatLngList.size() > 2) {
						if ("f".equals(updateFlag)) {
							updateFencing(mResultEntity, mLatLngList, 3,
									updateName + "f");
						} else {
							updateFencing(mResultEntity, mLatLngList, 3,
									updateName + "s");
						}
					}
				}
			}
		});
		adb.setView(mView);
		// mDialog is kept so the worker threads and mHandler can close it after a reply.
		mDialog = adb.show();
	}

	/**
	 * 保存
	 */
	public void SubmitFencing(final int type, final int notice,
			final List<LatLng> latLngList, final String fencingName) {
		StringBuffer stringBuffer = new StringBuffer();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataOutputStream dao = null;
					DataInputStream dis = null;
					if (type == 1) {
						double lat1 = latLngList.get(0).latitude;
						double lng1 = latLngList.get(0).longitude;
						double lat2 = latLngList.get(1).latitude;
						double lng2 = latLngList.get(1).longitude;
						double range = GetDistance(lng1, lat1, lng2, lat2);
						String lat = String.valueOf(Math.round(latLngList.get(0).latitude * 1000000));
						String lng = String.valueOf(Math.round(latLngList.get(0).longitude * 1000000));
						String strRange = String.valueOf(Math.round(range));
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("cmd", "savefencing");
						map.put("userkey", mAccountPerference.userkey);
						map.put("terminalid", mAccountPerference.terminalid);
						StringBuffer sb = new StringBuffer();
						sb.append(lat).append(",").append(lng).append(",")
								.append(strRange);
						map.put("fencingdesc", sb.toString());
						map.put("fencingname", fencingName);
						map.put("fencingtype", type);
						map.put("notice", 3);
						json = MapUtil.map2Json(map);
					} else if (type == 3) {
						for (int i = 0; i < latLngList.size(); i++) {
							LatLng mLatLng = latLngList.get(i);
							String strLat = String.valueOf(Math.round(mLatLng.latitude * 1000000));
							String strLng = String.valueOf(Math.round(mLatLng.longitude * 1000000));
							stringBuffer.append(strLat).append(",")
									.append(strLng).append(";");
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("cmd", "savefencing");
						map.put("userkey", mAccountPerference.userkey);
						map.put("terminalid", mAccountPerference.terminalid);
						map.put("fencingdesc", stringBuffer.toString());
						map.put("fencingname", fencingName);
						map.put("fencingtype", type);
						map.put("notice", 3);
						json = MapUtil.map2Json(map);
					}
					byte[] mByte = new byte[4];
					mByte[3] = (byte) 0xDE;
					int mByteValue = mByte[3] & 0xff;
					Socket mSocket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
					dao = new DataOutputStream(mSocket.getOutputStream());
					byte[] bJson = json.getBytes("utf8");
					int len = bJson.length;
					byte[] bLen = new byte[4];
					byte[] Sbuf = new byte[len + 4];
					// 4字节大端长度头
					for (int index = 3; index >= 0; index--) {
						byte b = (byte) (len >> (8 * index));
						bLen[Math.abs(index - 3)] = b;
					}
					System.arraycopy(bLen, 0, Sbuf, 0, 4);
					System.arraycopy(bJson, 0, Sbuf, 4, bJson.length);
					dao.write(Sbuf);
					dis = new DataInputStream(mSocket.getInputStream());
					byte[] readBuffer = new byte[100 * 1024];
					byte[] belngth = new byte[4];
					StringBuffer sb = new StringBuffer();
					dis.read(belngth);
					int totlelen = ((belngth[0] & 0xff) << 24)
							| ((belngth[1] & 0xff) << 16)
							| ((belngth[2] & 0xff) << 8) | (belngth[3] & 0xff);
					int acttotlelen = 0;
					while (true) {
						int lens = dis.read(readBuffer);
						if (lens == -1) {
							break;
						}
						acttotlelen += lens;
						sb.append(new String(readBuffer, 0, lens));
						if (acttotlelen == totlelen) {
							break;
						}
					}
					Gson mGson = new Gson();
					FencingEntity mFencingEntity = mGson.fromJson(sb.toString(),
							FencingEntity.class);
					if (mFencingEntity == null) {
						mHandler.sendEmptyMessage(1);
						return;
					}
					int code = mFencingEntity.getCode();
					if (code == 0) {
						mHandler.sendEmptyMessage(0);
						mDialog.dismiss();
						finish();
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					EaLogUtil.i(getApplicationContext(), e.getMessage());
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * 调用POI搜索
	 */
	private void PoiSeachMethod(String strContent) {
		// Hides the keyboard before checking the input, so it closes even when the query is empty.
		EaAppUtil.closeSoftInput(this);
		if (strContent == null || "".equals(strContent)) {
			Toast.makeText(getApplicationContext(), "输入内容不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog();
			currentPage = 0;
			// Keyword-only query with empty second and third arguments, starting at page 0;
			// results come back in onPoiSearched.
			query = new PoiSearch.Query(strContent, "", "");
			query.setPageNum(currentPage);// 设置查询页码
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dissmissProgressDialog();// 隐藏对话框
		// rCode 0 means the call succeeded; each other code handled here shows its own toast.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A result for an older query is ignored, so only the latest search changes the
				// map.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息
					if (poiItems != null && poiItems.size() > 0) {
						// A successful search clears the drawn fence points as well as the
						// overlays.
						this.aMap.clear();
						mLatLngList.clear();
						PoiOverlay poiOverlay = new PoiOverlay(this.aMap,
								poiItems);
						// Removing before adding keeps the overlay from doubling its markers.
						poiOverlay.removeFromMap();
						poiOverlay.addToMap();
						poiOverlay.zoomToSpan();
						initViewPagerData(poiItems);
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						Toast.makeText(getApplicationContext(),
								"对不起，没有搜索到相关数据", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"对不起，没有搜索到相关数据", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "对不起，没有搜索到相关数据",
						Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(getApplicationContext(), "搜索失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(getApplicationContext(), "对不起，验证错误",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "未知错误，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化ViewPager数据
	 * 
	 * @param poiItems
	 */
	private void initViewPagerData(List<PoiItem> poiItems) {
		mViewPagerLayout.setVisibility(View.VISIBLE);
		if (mPagerViewList != null) {
			mPagerViewList.clear();
		}
		for (int i = 0; i < poiItems.size(); i++) {
			View mViewItem = getLayoutInflater().inflate(
					R.layout.history_position_viewpager_itemview, null);
			mPositionName = (TextView) mViewItem
					.findViewById(R.id.histroy_position_viewpager_name);
			mPositionDate = (TextView) mViewItem
					.findViewById(R.id.histroy_position_viewpager_date);
			mPositionName.setText(poiItems.get(i).toString());
			mPositionDate.setText(EaDateUtil.convertToTime(System
					.currentTimeMillis()));
			mPagerViewList.add(mViewItem);
		}
		initPagerAdapter(poiItems);
	}

	/**
	 * 适配器
	 */
	private void initPagerAdapter(final List<PoiItem> poiItems) {
		// Pages are the prebuilt views in mPagerViewList, added and removed by position, so the
		// list must not change while the adapter is in use.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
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

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mPagerViewList.get(position));
				return mPagerViewList.get(position);
			}

		};

		mViewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping to a page bounces the marker at the same index.
				changeState(position, poiItems);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * View滑动切换后地图上Carmer切换---标识动画----跳动
	 * 
	 * @param position
	 * @param poiItems
	 */
	public void changeState(int position, List<PoiItem> poiItems) {
		// Markers on screen are paired with POIs by index, so the pairing depends on the order
		// getMapScreenMarkers returns.
		mMarkerList = this.aMap.getMapScreenMarkers();
		for (int i = 0; i < mMarkerList.size(); i++) {
			if (position == i) {
				double lat = poiItems.get(i).getLatLonPoint().getLatitude();
				double lng = poiItems.get(i).getLatLonPoint().getLongitude();
				Marker marker = mMarkerList.get(i);
				jumpPoint(marker, new LatLng(lat, lng));
			}
		}
	}

	/**
	 * View滑动切换后地图上Carmer切换---标识动画----跳动
	 */
	public void jumpPoint(final Marker marker, final LatLng latLng) {
		// The Handler belongs to the calling thread, which is the UI thread here, so each frame
		// updates the marker on that thread.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = this.aMap.getProjection();
		Point startPoint = proj.toScreenLocation(latLng);
		// The animation starts 100 screen pixels above the target and drops onto it.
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
				// At t = 0 the marker sits at the raised start and at t = 1 on the target; the
				// bounce curve overshoots along the way.
				double lng = t * latLng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * latLng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				AddFenceActivity.this.aMap.invalidate();// 刷新地图
				if (t < 1.0) {
					// Schedules the next frame about every 16 ms until the curve reaches 1.0, over
					// a planned 1500 ms.
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * poi没有搜索到数据，返回一些推荐城市的信息
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		// Builds one line per suggested city with its name, city code and ad code.
		String infomation = "推荐城市\n";
		for (int i = 0; i < cities.size(); i++) {
			infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
					+ cities.get(i).getCityCode() + "城市编码:"
					+ cities.get(i).getAdCode() + "\n";
		}
		Toast.makeText(getApplicationContext(), infomation, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 地图点击监听事件onMapClick
	 */
	@Override
	public void onMapClick(LatLng point) {
		// Each tap adds a marker and a point. The second tap adds a circle centred on the first
		// point that passes through the second. From the third tap on, the map is redrawn as one
		// polygon of all points.
		this.aMap.addMarker(MapUtil.addMarker(point, null, 30));
		mLatLngList.add(point);
		if (mLatLngList.size() == 2) {
			LatLng mLatLng = mLatLngList.get(0);
			double lat1 = mLatLng.latitude;
			double lng1 = mLatLng.longitude;
			LatLng mLatLng2 = mLatLngList.get(1);
			double lat2 = mLatLng2.latitude;
			double lng2 = mLatLng2.longitude;
			double range = GetDistance(lng1, lat1, lng2, lat2);
			CircleOptions circleOptions = MapUtil.addCiecle(new LatLng(
					mLatLng.latitude, mLatLng.longitude), range);
			this.aMap.addCircle(circleOptions);
		} else if (mLatLngList.size() > 2) {
			// Clearing removes the earlier circle and markers, leaving only the polygon.
			this.aMap.clear();
			drawPolygon(mLatLngList);
		}
	}

	/**
	 * Converts degrees to radians.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * Haversine great-circle distance; note that the argument order is longitude first, then
	 * latitude, for each point.
	 */
	public static double GetDistance(double lng1, double lat1, double lng2,
			double lat2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);

		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Long division by 10000 drops the fraction, so the result is whole metres. Example: two
		// points 0.001° of latitude apart give about 111.3 m, returned as 111.
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	@Override
	public void onTouch(MotionEvent event) {
		// Any touch on the map hides the soft keyboard.
		EaAppUtil.closeSoftInput(this);
	}

	private void showProgressDialog() {
		// A single dialog is reused across searches; its message is refreshed each time.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索:\n" + strContent);
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Runs on the main thread; worker threads send 0 for success, 1 for a server failure or empty
	 * reply, and 3 for a connection error.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "保存成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "保存失败",
						Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "连接异常，请检查网络",
						Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				break;
			case 101:
				// Coordinates arrive as strings in millionths of a degree and are converted before
				// use as a map LatLng.
				ResultEntity mResultEntity = (ResultEntity) msg.obj;
				if (mResultEntity != null) {
					double mLng = Double.parseDouble(mResultEntity
							.getOrigilng())
							/ (double) 1000000;
					double mLat = Double.parseDouble(mResultEntity
							.getOrigilat())
							/ (double) 1000000;
					Converter mConverter = new Converter();
					// The converted point's Y is used as latitude and its X as longitude.
					Converter.Point point = mConverter.getEncryPoint(mLng, mLat);
					mLocation = new LatLng(point.getY(), point.getX());
				} else {
					Toast.makeText(mContext, "未获取到学生位置", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			}
		}
	};

	@Override
	public void onMapLoaded() {
		// The camera moves to the student only on add launches, and only if the position arrived
		// before the map finished loading.
		if (getIntent().getStringExtra("ADD") != null && mLocation != null) {
			this.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocation,
					15));
		}
	}
}
