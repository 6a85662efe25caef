/*
 * Shows one push alert, either SOS or a fence arrival or departure, on a map with its time, text
 * and nearby address, all read from the launching Intent. getIntentDate sets the title, icon and
 * type, then initData uses that type to place a marker and start an asynchronous reverse-geocode.
 * For fence events it also requests the fence list. The network reply and the geocode result both
 * come back as messages to the shared handler, which draws the matching fence or fills in the
 * address. onMapLoaded centers on the marker at zoom 15, while drawing a fence moves to the fence
 * at zoom 16, so whichever runs later sets the view.
 */
package com.gardenor.location.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gardenor.location.bean.param.FencingListParams;
import com.gardenor.location.bean.result.FencingListResult;
import com.gardenor.location.net.NetUtils;
import com.gardenor.location.utils.ConstantValues;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.Converter;
import com.gardenor.ptacjyp.common.util.MapUtil;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class PushMsgDetailActivity extends BaseActivity implements
		View.OnClickListener, AMap.OnMapLoadedListener {
	@InjectView(id = R.id.iv_SimpleBack)
	private ImageButton mBtnBack;
	@InjectView(id = R.id.tv_module_title)
	private TextView mTvTitleContent;
	@InjectView(id = R.id.push_msg_mapview)
	private MapView mapView;
	private AMap aMap;
	@InjectView(id = R.id.push_msg_type)
	private ImageView mIvPushType;
	@InjectView(id = R.id.push_msg_content)
	private TextView mTvPushContent;
	@InjectView(id = R.id.push_msg_date)
	private TextView mTvPushDate;
	@InjectView(id = R.id.push_msg_adress)
	private TextView mTvPushAdress;
	/**
	 * Taken from the "type" extra: 7 gets the SOS title, 61 and 62 the arrival and departure
	 * titles; any other value keeps the layout's title and icon, and initData draws nothing.
	 */
	private int type;
	private GeocodeSearch geocoderSearch;
	/**
	 * The handler's switch uses this code for geocode results, so it must differ from
	 * ConstantValues.ParamsType.FencingListParams; Java rejects duplicate case labels.
	 */
	public static final int GEOCODE_ADRESS = 23;
	private AccountPerference mAccountPerference;
	/**
	 * Set only for types 61 and 62; processData compares fence-list entries with it.
	 */
	private String fencingid;

	public Handler getHandler() {
		return handler;
	}

	@SuppressWarnings("unchecked")
	private MyHandler handler = new MyHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (isDestroy) {
				return;
			}
			switch (msg.what) {
			case ConstantValues.ParamsType.FencingListParams:
				String jsonStr = (String) msg.obj;
				if (jsonStr != null) {
					// Only a firstParse result of 0 leads to the list being read; any other result
					// is dropped without telling the user.
					int result = NetUtils.firstParse(jsonStr);
					if (result == 0) {
						Type type = new TypeToken<List<FencingListResult>>() {
						}.getType();
						List<FencingListResult> fencingList = (List<FencingListResult>) NetUtils
								.secondParse(type, jsonStr);
						processData(fencingList);
					}
				} else {
					// A null obj is taken as a network failure.
					Toast.makeText(PushMsgDetailActivity.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case GEOCODE_ADRESS:
				String adressName = (String) msg.obj;
				if (adressName != null) {
					mTvPushAdress.setText(adressName);
				}
				break;
			}
		}
	};

	/**
	 * A linear scan keeps the first entry whose fencingid equals the one from the Intent; if none
	 * matches, a toast says the fence may have been deleted.
	 */
	protected void processData(List<FencingListResult> fencingList) {
		FencingListResult fencingListResult = null;
		for (FencingListResult fencingResult : fencingList) {
			if (fencingResult.fencingid.equals(fencingid)) {
				fencingListResult = fencingResult;
				break;
			}
		}
		if (fencingListResult != null) {
			showFencing(fencingListResult);
		} else {
			Toast.makeText(PushMsgDetailActivity.this, "您可能不小心删除了该电子围栏",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showFencing(FencingListResult fencingListResult) {
		if (fencingListResult.fencingtype != 1) {// 不是圆形
			List<LatLng> latlngs = new ArrayList<LatLng>();
			// Each ';'-separated piece becomes one vertex through MapUtil.LatLng, in order, and
			// the first piece also sets the camera target in addRect.
			String[] latlngdescs = fencingListResult.fencingdesc.split(";");
			for (String latlngdesc : latlngdescs) {
				LatLng latlng = MapUtil.LatLng(latlngdesc);
				latlngs.add(latlng);
			}
			addRect(latlngs);
		} else {
			// Circle text is "lat,lng,radius" with coordinates in millionths of a degree. For
			// example, "31230000,121470000,300" gives center 31.23, 121.47 and radius 300 for
			// MapUtil.addCiecle. Unlike the marker, this center is not passed through Converter.
			String fengcingdescs[] = fencingListResult.fencingdesc.split(",");
			if (fengcingdescs.length > 0) {
				double lat = Double.valueOf(fengcingdescs[0]) / 1000000;
				double lng = Double.valueOf(fengcingdescs[1]) / 1000000;
				int radius = Integer.valueOf(fengcingdescs[2]);
				LatLng center = new LatLng(lat, lng);
				addCircle(center, radius);
			}
		}
	}

	private void addRect(List<LatLng> latlngs) {
		PolygonOptions polygonOptions = MapUtil.addRentengel(latlngs);
		aMap.addPolygon(polygonOptions);
		// Centers on the first vertex at zoom 16; an empty list would throw at get(0).
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(latlngs.get(0).latitude, latlngs.get(0).longitude),
				16));
	}

	public void addCircle(LatLng center, int radius) {
		CircleOptions circleOptions = MapUtil.addCiecle(center, radius);
		aMap.addCircle(circleOptions);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16));
	}

	public void getFencingList(FencingListParams params) {
		// The handler is handed to NetUtils.loadData, and its FencingListParams case parses a JSON
		// String from msg.obj.
		NetUtils.loadData(handler, params, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pushmsgdetail);
		// MapView needs the saved state forwarded before initViewMap calls getMap.
		mapView.onCreate(savedInstanceState);
		mAccountPerference = new AccountPerference();
		mAccountPerference.load();
		// Order matters: initViewMap sets aMap, which showLocation and onLinsten use, and
		// getIntentDate sets type before initData branches on it.
		initViewMap();
		getIntentDate();
		initData();
		onLinsten();
	}

	private void initData() {
		Intent intent = getIntent();
		// Coordinates arrive as integer millionths of a degree and default to 0 when the extra is
		// absent.
		int origilng = intent.getIntExtra("origilng", 0);
		int origilat = intent.getIntExtra("origilat", 0);
		if (type == 7) {
			showLocation(origilat, origilng);
		} else if (type == 61 || type == 62) {
			fencingid = intent.getStringExtra("fencingid");
			showLocation(origilat, origilng);
			// The marker and geocode start at once; the fence is drawn only when the network reply
			// reaches the handler.
			getFencingList(new FencingListParams(
					mAccountPerference.userkey,
					mAccountPerference.terminalid));
		}
	}

	private void initViewMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
		}
	}

	private void showLocation(int origilat, int origilng) {
		// Example: origilng 121470000 becomes 121.47. getEncryPoint takes longitude first, and its
		// result is read with Y as latitude and X as longitude, so the LatLng arguments are
		// swapped back.
		double lng = Double.parseDouble(String.valueOf(origilng)) / 1000000;
		double lat = Double.parseDouble(String.valueOf(origilat)) / 1000000;
		Converter mConverter = new Converter();
		Converter.Point mPoint = mConverter.getEncryPoint(lng, lat);
		LatLng latlng = new LatLng(mPoint.getY(), mPoint.getX());
		MarkerOptions mOptions = new MarkerOptions();
		View markView = LayoutInflater.from(this).inflate(
				R.layout.custom_info_window, null);
		ImageView imageView = (ImageView) markView
				.findViewById(R.id.window_badge);
		int drawable = R.drawable.position_test_icon_stu;
		imageView.setImageResource(drawable);
		mOptions.position(new LatLng(latlng.latitude, latlng.longitude));
		mOptions.icon(BitmapDescriptorFactory.fromView(markView));
		aMap.addMarker(mOptions);
		// Reverse geocoding uses the same converted point as the marker.
		LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude,
				latlng.longitude);
		getAddress(latLonPoint);
	}

	/**
	 * 响应逆地理编码 根据经纬度获取地理位置
	 */

	public void getAddress(final LatLonPoint latLonPoint) {
		geocoderSearch = new GeocodeSearch(getApplicationContext());
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// rCode 0 is the success path; 27 and 32 get their own toasts, and any other code
				// is shown in the toast text.
				if (rCode == 0) {
					if (result != null && result.getRegeocodeAddress() != null
							&& result.getRegeocodeAddress().getFormatAddress() != null) {
						// A fixed suffix is added and the text goes to handler as GEOCODE_ADRESS,
						// so handleMessage updates the TextView and drops it after onDestroy.
						String addressName = result.getRegeocodeAddress().getFormatAddress()
								+ "附近";
						handler.sendEmptyMessage(0);
						Message msg = handler.obtainMessage();
						msg.obj = addressName;
						msg.what = GEOCODE_ADRESS;
						handler.sendMessage(msg);
					} else {
						Toast.makeText(getApplicationContext(),
								"对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
					}
				} else if (rCode == 27) {
					Toast.makeText(getApplicationContext(), "搜索失败，请检查网络",
							Toast.LENGTH_SHORT).show();
				} else if (rCode == 32) {
					Toast.makeText(getApplicationContext(), "key验证无效",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "未知错误，错误码为" + rCode,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
			}
		});

	}

	private void onLinsten() {
		mBtnBack.setOnClickListener(this);
		aMap.setOnMapLoadedListener(this);
	}

	private void getIntentDate() {
		type = getIntent().getIntExtra("type", 0);
		String pushdesc = getIntent().getStringExtra("desc");
		String time = getIntent().getStringExtra("time");
		// The "time" extra must contain a space followed by a part with a colon: "day 08:15:42"
		// yields "08:15" plus two spaces, which is put before desc. A missing extra, or one with
		// no space, throws here.
		String[] times = time.split(" ");
		String timeStr = times[1];
		int index = timeStr.lastIndexOf(":");
		timeStr = timeStr.substring(0, index);
		timeStr += "  ";
		if (type == 7) {
			mTvTitleContent.setText("SOS报警");
			mIvPushType.setBackgroundResource(R.drawable.sosmsg);
		} else if (type == 61) {
			mTvTitleContent.setText(getString(R.string.arrived_notice));
			mIvPushType.setBackgroundResource(R.drawable.pushfencing_come);

		} else if (type == 62) {
			mTvTitleContent.setText(getString(R.string.leave_notice));
			mIvPushType.setBackgroundResource(R.drawable.pushfencing_gone);
		}
		mTvPushContent.setText(timeStr + pushdesc);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs its lifecycle calls forwarded; onResume and onPause also pair
		// MobclickAgent page start and end under the same page name.
		mapView.onResume();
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
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Lets code holding this handler tell that the screen is gone; handleMessage drops
		// messages once the flag is set.
		handler.isDestroy = true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's own state is saved into the same Bundle that onCreate later passes back to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_SimpleBack:
			finish();
			break;
		}
	}

	@Override
	public void onMapLoaded() {
		// Recomputes the same converted point as showLocation and centers the camera on it at zoom
		// 15.
		Intent intent = getIntent();
		int origilng = intent.getIntExtra("origilng", 0);
		int origilat = intent.getIntExtra("origilat", 0);
		double lng = Double.parseDouble(String.valueOf(origilng)) / 1000000;
		double lat = Double.parseDouble(String.valueOf(origilat)) / 1000000;
		Converter mConverter = new Converter();
		Converter.Point mPoint = mConverter.getEncryPoint(lng, lat);
		LatLng latlng = new LatLng(mPoint.getY(), mPoint.getX());
		if (latlng != null) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
		}
	}
}
