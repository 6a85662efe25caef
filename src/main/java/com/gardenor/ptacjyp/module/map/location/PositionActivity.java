/*
 * Shows a map with two markers: the parent at a device location fix (AMapLocation) and the student
 * at the position reported by the student card. A detail panel shows whichever of the two was
 * chosen. MyApplication supplies both sources and answers through mHandler, which reads an
 * AMapLocation for parent results and a ResultEntity for card results. While no student marker
 * exists, card data is reverse-geocoded by getAddress. The address comes back as message 0, and
 * only that message creates the student marker; later results just move the existing markers
 * through the bouncing jumpPoint animation. Card coordinates are strings in millionths of a degree
 * and pass through Converter.getEncryPoint before use on the map.
 */
package com.gardenor.ptacjyp.module.map.location;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.Converter;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.common.util.MapUtil;
import com.gardenor.ptacjyp.common.view.image.round.RoundedImageView;
import com.gardenor.ptacjyp.entity.position.ResultEntity;
import com.gardenor.ptacjyp.module.map.safety.SafetyAndPenActivity;
import com.gardenor.ptacjyp.module.map.sendInfo.SendInfoActivity;
import com.gardenor.ptacjyp.module.map.setting.StudentCardSetting;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 定位页面
 */
public class PositionActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnMapLoadedListener,
		AMap.OnInfoWindowClickListener, View.OnClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {
	/**
	 * Injected from the layout; this activity forwards the map lifecycle to it from onCreate,
	 * onResume, onPause, onSaveInstanceState and onDestroy.
	 */
	@InjectView(id = R.id.position_mapview)
	private MapView mapView;
	@InjectView(id = R.id.tv_history_location)
	private TextView mHistoryLocation;// 历史位置
	@InjectView(id = R.id.position_dialog_infowindow_breey)
	private LinearLayout mBreey; // 能量
	@InjectView(id = R.id.position_localtion_btn)
	private ImageView mLocaltionBtn;// 定位
	/**
	 * Detail panel shared by the parent and student views. onClick fills it for one or the other,
	 * and only the student version is made clickable, which opens the history screen.
	 */
	@InjectView(id = R.id.position_layout_infowindow)
	private LinearLayout mInfowindowLayout; // 全屏幕的弹窗布局
	@InjectView(id = R.id.position_dialog_infowindow_name)
	private TextView mNameView; // 人名字
	@InjectView(id = R.id.position_dialog_infowindow_date)
	private TextView mDateView; // 时间
	@InjectView(id = R.id.position_parents_icon)
	private RoundedImageView mParentsIcon;// 家长图像
	@InjectView(id = R.id.position_dialog_infowindow_head_icon)
	private RoundedImageView mRoundedImageView;// 头像
	@InjectView(id = R.id.position_back)
	private View mButtonBack; // 返回按钮
	@InjectView(id = R.id.position_add)
	private ImageView mButtonAdd;// 加按钮
	@InjectView(id = R.id.position_student_stu)
	private ImageView mStudentIcon;// 学生定位
	/**
	 * Set once in initViewMap; mHandler and jumpPoint check it for null before drawing.
	 */
	private AMap aMap;// 地图控制器对象
	private Context mContext;
	/**
	 * Created by setUpMap once the avatar load finishes or fails. While it is null, parent fixes
	 * go to setUpMap; afterwards they only animate it.
	 */
	private Marker mParentsMarker;// 家长标记
	/**
	 * Assigned only in mHandler's message 0, after a reverse geocode. While it is null, new card
	 * data goes through getAppLicationDate instead of jumpPoint.
	 */
	private Marker mStudentMarker; // 学生标记
	@InjectView(id = R.id.pb_breey)
	private ProgressBar mProgressBar;// 进度条
	/**
	 * Shown when a refresh is requested from the panel, and hidden when the next non-null parent
	 * or student result reaches mHandler.
	 */
	@InjectView(id = R.id.pb_refrsh)
	private ProgressBar mPbRefrsh; // 刷新进条
	/**
	 * Injected preferences; later code reads userkey, terminalid, image, username, stuName and
	 * stuPhone from them.
	 */
	@Inject
	private AccountPerference mAccountPerference;
	private GeocodeSearch geocoderSearch;// 设置显示位置
	/**
	 * Formatted address plus a suffix, written on the geocoder callback and handed to mHandler as
	 * message 0.
	 */
	private String addressName; // 地址字符串
	private MyApplication myApplication; // 全局的Application
	/**
	 * Built by setupOpsition. It shows the default head icon while loading, for an empty URI and
	 * on failure, and caches in memory and on disk.
	 */
	private DisplayImageOptions options;// 设置图片显示功能
	/**
	 * Card timestamp string of the last student selection; characters 8 to 11 give the hour and
	 * minute shown in the panel.
	 */
	private String currentDate;// 时间
	/**
	 * Safety and fence menu, toggled by the + button and hidden by a map tap or after either entry
	 * is chosen.
	 */
	@InjectView(id = R.id.position_safety_pen_bg)
	private RelativeLayout mPopWidnowLayout;// 弹出Window
	@InjectView(id = R.id.position_safety_tv)
	private TextView mTvSafety;// 弹出全天候安全
	@InjectView(id = R.id.position_pen_tv)
	private TextView mTvPen;// 弹出电子围栏
	@InjectView(id = R.id.layout_position_title)
	private RelativeLayout mTitle;
	/**
	 * Address copied out of message 0 and used as the student marker's snippet.
	 */
	private String addr;
	private ImageLoader imageLoader;
	/**
	 * Retry counter for empty student results in mHandler. It is static, so every instance of this
	 * activity shares it and keeps it between instances. It starts at 1 and is reset to 1 when a
	 * result is still empty after three retries.
	 */
	public static int VALUE_L = 1;

	/**
	 * Order matters here. mapView.onCreate gets the saved state before initViewMap calls getMap,
	 * and aMap must exist before onLinstenerView registers the map listeners. mHandler is a field
	 * initializer, so it already exists when it is handed to MyApplication.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_position);
		mapView.onCreate(savedInstanceState);// 初始化控件
		mContext = getApplicationContext();
		myApplication = MyApplication.getInstance(); // 获取定位对象
		// The account is set before load so the values read belong to the current account.
		mAccountPerference.account = myApplication.mAccount;
		mAccountPerference.load();
		imageLoader = ImageLoader.getInstance();
		initViewMap();
		setupOpsition();// 设置图片的显示器
		myApplication.getLocation(); // 获取定位信息
		// Registers mHandler for parent location results; the parent branch of handleMessage
		// expects an AMapLocation in msg.obj.
		myApplication.initLocation(mHandler);
		// 获取当前学生唯一的ResultEntity对象
		myApplication.getResultEntity();
		// Requests the card data with the account's user key and terminal id; the student branch
		// of handleMessage reads a ResultEntity from msg.obj.
		myApplication.requestStudentCardData(mHandler, mAccountPerference.userkey, mAccountPerference.terminalid);
		onLinstenerView();
		// The avatar URL is the server host followed by the stored image path.
		imageLoader.displayImage(HttpConfig.HOST_URL + mAccountPerference.image, mParentsIcon, options);
	}

	/**
	 * The same placeholder drawable is used for loading, an empty URI and failure.
	 */
	private void setupOpsition() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_person_head)
				.showImageForEmptyUri(R.drawable.icon_person_head).showImageOnFail(R.drawable.icon_person_head)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * 获取服务器数据
	 * 
	 * @param mResultEntity
	 */
	private void getAppLicationDate(ResultEntity mResultEntity) {

		// Only status 0 leads to a geocode; any other status is turned into a message by
		// MapUtil.showErrerInfo. A null entity with status 0 does nothing.
		int code = myApplication.getCode();
		switch (code) {
		case 0:
			if (mResultEntity != null) {
				// Worked example: a stored longitude of "116397428" gives 116.397428 degrees. The
				// converter then returns the map point, whose Y is used as latitude and X as
				// longitude.
				double lng = Double.parseDouble(mResultEntity.getOrigilng()) / 1E06;
				double lat = Double.parseDouble(mResultEntity.getOrigilat()) / 1E06;
				Converter mConverter = new Converter();
				Converter.Point mPoint = mConverter.getEncryPoint(lng, lat);
				LatLng location = new LatLng(mPoint.getY(), mPoint.getX());
				// Starts an asynchronous reverse geocode; the student marker is built when its
				// address returns as mHandler message 0.
				getAddress(new LatLonPoint(location.latitude, location.longitude));

			}
			break;
		default:
			Toast.makeText(mContext, MapUtil.showErrerInfo(code), Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Each clickable view routes to onClick below, which switches on the view id. The map
	 * callbacks go to this activity's interface methods.
	 */
	private void onLinstenerView() {
		mLocaltionBtn.setOnClickListener(this);// 定位
		mParentsIcon.setOnClickListener(this);// 家长定位
		mStudentIcon.setOnClickListener(this);// 学生定位
		mInfowindowLayout.setOnClickListener(this);// 跳转到历史位置
		mButtonBack.setOnClickListener(this);// 返回
		mButtonAdd.setOnClickListener(this);// +
		mTvSafety.setOnClickListener(this);
		mTvPen.setOnClickListener(this);
		aMap.setOnMapClickListener(this);// 监听点击事件
		aMap.setOnMarkerClickListener(this);// 监听点击事件
		aMap.setInfoWindowAdapter(this);// 设置定义一个Marker
		aMap.setOnMapLoadedListener(this);// amap加载完成回调接口
		aMap.setOnInfoWindowClickListener(this);// 处理infowindow的点击事件
		mTitle.setOnClickListener(this);
	}

	/**
	 * 初始化AMap对象用于显示数据
	 */
	private void initViewMap() {
		// The guard keeps getMap and the zoom-control setting to a single call even if this is
		// invoked again.
		if (aMap == null) {
			aMap = mapView.getMap();// 声明AMap对象
			aMap.getUiSettings().setZoomControlsEnabled(false);
		}
	}

	/**
	 * 家长定位
	 * 
	 * @param AmAMapLocation
	 */
	@SuppressWarnings("deprecation")
	private void setUpMap(final AMapLocation AmAMapLocation) {
		// Refreshes the parents icon each time a parent fix builds the marker.
		imageLoader.displayImage(HttpConfig.HOST_URL + mAccountPerference.image, mParentsIcon, options);

		if (AmAMapLocation != null) {
			final MarkerOptions mOptions = new MarkerOptions();
			// 加载自定义弹出布局
			final View infoWindow = LayoutInflater.from(mContext).inflate(R.layout.custom_info_window, null);
			final RoundedImageView m = (RoundedImageView) infoWindow.findViewById(R.id.window_badge);
			// The marker is only added in the completion and failure callbacks, so nothing is
			// drawn until the avatar load ends; a cancelled load adds no marker.
			ImageLoader.getInstance().loadImage(HttpConfig.HOST_URL + mAccountPerference.image,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							m.setImageResource(R.drawable.icon_person_head);
							// fromView renders the view into a bitmap at this moment, so the badge
							// image must be set before it.
							mOptions.icon(BitmapDescriptorFactory.fromView(infoWindow));// 自定义布局
							mOptions.position(new LatLng(AmAMapLocation.getLatitude(), AmAMapLocation.getLongitude()));
							mOptions.title(mAccountPerference.username);
							mOptions.snippet(AmAMapLocation.getAddress());
							// Any previous parent marker is destroyed before the new one is added,
							// keeping one parent marker on the map.
							if (mParentsMarker == null) {
								mParentsMarker = aMap.addMarker(mOptions);
							} else {
								mParentsMarker.destroy();
								mParentsMarker = aMap.addMarker(mOptions);
							}
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
							// Same marker build as on failure, but with the loaded avatar in the
							// badge.
							m.setImageBitmap(loadedImage);
							mOptions.icon(BitmapDescriptorFactory.fromView(infoWindow));// 自定义布局
							mOptions.position(new LatLng(AmAMapLocation.getLatitude(), AmAMapLocation.getLongitude()));
							mOptions.title(mAccountPerference.username);
							mOptions.snippet(AmAMapLocation.getAddress());
							if (mParentsMarker == null) {
								mParentsMarker = aMap.addMarker(mOptions);
							} else {
								mParentsMarker.destroy();
								mParentsMarker = aMap.addMarker(mOptions);
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), "获取位置信息失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Removes the pending frames of the animation held in runnable, which is the latest one
		// jumpPoint started.
		mHandler.removeCallbacks(runnable);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		mHandler.removeCallbacks(runnable);
		// Page start in onResume and page end here are paired under the same page name for the
		// analytics library.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// getInfoWindow already returns the full window view, so no separate contents view is
		// supplied.
		return null;
	}

	/**
	 * 根据自定义布局设置一个View
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated each time a window is shown; render fills it from the marker's
		// title and snippet.
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_popwindow, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(final Marker marker, View view) {
		final ImageView callPhone = (ImageView) view.findViewById(R.id.iv_callphone);
		final ImageView message = (ImageView) view.findViewById(R.id.iv_messge);
		final ImageView info = (ImageView) view.findViewById(R.id.iv_info);
		ImageView mSettingBtn = (ImageView) view.findViewById(R.id.iv_position_infowindow_setting);
		String title = marker.getTitle();
		TextView mUserName = (TextView) view.findViewById(R.id.tv_position_name);
		// A null title or snippet shows an empty line.
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			mUserName.setText(titleText);
		} else {
			mUserName.setText("");
		}
		String snippet = marker.getSnippet();
		TextView mUserAddress = (TextView) view.findViewById(R.id.tv_position_address);
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			mUserAddress.setText(snippetText);
		} else {
			mUserAddress.setText("");
		}
		// The listeners capture this marker, so their toasts name the person the window was opened
		// for.
		mSettingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, marker.getTitle() + "设置", Toast.LENGTH_SHORT).show();
				Intent mSettingIntent = new Intent(mContext, StudentCardSetting.class);
				startActivity(mSettingIntent);
			}
		});
		callPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, marker.getTitle() + "打电话", Toast.LENGTH_SHORT).show();
				// With no bound student phone only a notice is shown. Otherwise the CALL intent
				// dials the number directly, which on Android needs the CALL_PHONE permission.
				if (mAccountPerference.stuPhone == null || mAccountPerference.stuPhone.equals("")) {
					Toast.makeText(mContext, "当前未绑定学生电话", Toast.LENGTH_SHORT).show();
				} else {
					Intent mIntentCallPhone = new Intent("android.intent.action.CALL", Uri.parse("tel:"
							+ mAccountPerference.stuPhone));
					startActivity(mIntentCallPhone);
				}
			}
		});
		message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, marker.getTitle() + "发短信", Toast.LENGTH_SHORT).show();
				// Opens the messaging app addressed to the student phone; with no phone bound,
				// nothing follows the toast.
				if (mAccountPerference.stuPhone != null && !"".equals(mAccountPerference.stuPhone)) {
					Intent mIntentsendMessage = new Intent();
					mIntentsendMessage.setAction(Intent.ACTION_SENDTO);
					mIntentsendMessage.setData(Uri.parse("smsto:" + mAccountPerference.stuPhone));
					startActivity(mIntentsendMessage);
				}
			}
		});
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, marker.getTitle() + "消息", Toast.LENGTH_SHORT).show();
				Intent mIntent = new Intent(mContext, SendInfoActivity.class);
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onMapLoaded() {

		// Runs once the map has loaded. With status 0 it requests fresh card data and centers the
		// camera on the last known student position at zoom level 15, whether or not a marker
		// exists yet.
		int code = myApplication.getCode();
		switch (code) {
		case 0: {
			ResultEntity mResultEntity = myApplication.getResultEntity();
			myApplication.requestStudentCardData(mHandler, mAccountPerference.userkey, mAccountPerference.terminalid);
			if (mResultEntity != null) {
				double lng = Double.parseDouble(mResultEntity.getOrigilng()) / 1E06;
				double lat = Double.parseDouble(mResultEntity.getOrigilat()) / 1E06;
				Converter mConverter = new Converter();
				// 将gps设备采集的原始GPS坐标转换成高德增加了加密的坐标
				Converter.Point mPoint = mConverter.getEncryPoint(lng, lat);
				LatLng location = new LatLng(mPoint.getY(), mPoint.getX());
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
			}

		}
			break;
		default: {
			Toast.makeText(mContext, "学生位置获取失败", Toast.LENGTH_SHORT).show();
		}
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Any marker other than the parent one is treated as the student marker for the toast.
		if (marker.equals(mParentsMarker)) {
			Toast.makeText(mContext, mParentsMarker.getTitle() + mParentsMarker.getSnippet(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, mStudentMarker.getTitle() + mStudentMarker.getSnippet(), Toast.LENGTH_SHORT)
					.show();
		}
		// Clicking the window also closes it.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
		// 返回
		case R.id.position_back:
			finish();
			break;
		// 按钮+
		case R.id.position_add:
			// A visible safety and fence popup is hidden, otherwise it is shown.
			if (mPopWidnowLayout.getVisibility() == View.VISIBLE) {
				mPopWidnowLayout.setVisibility(View.GONE);
			} else {
				mPopWidnowLayout.setVisibility(View.VISIBLE);
			}
			break;
		// 定位按钮
		case R.id.position_localtion_btn:
			// Frames both the parent fix and the student position. The bounds built from the two
			// points, with 1 pixel padding, set the camera zoom so both fit.
			AMapLocation mAMapLocation = myApplication.getLocation();
			ResultEntity mResultEntity = myApplication.getResultEntity();
			if (mAMapLocation != null && mResultEntity != null) {
				double lng = Double.parseDouble(mResultEntity.getOrigilng()) / 1E06;
				double lat = Double.parseDouble(mResultEntity.getOrigilat()) / 1E06;
				Converter mConverter = new Converter();
				Converter.Point mPoint = mConverter.getEncryPoint(lng, lat);
				LatLng location = new LatLng(mPoint.getY(), mPoint.getX());
				LatLngBounds mBounds = new LatLngBounds.Builder()
						.include(new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude()))
						.include(new LatLng(location.latitude, location.longitude)).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBounds, 1));
			} else {
				Toast.makeText(mContext, "位置信息获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		// 家长定位
		case R.id.position_parents_icon:
			// Parent view: the panel shows the cached fix right away while initLocation requests a
			// new one. That fix later reaches mHandler and moves the marker again.
			mInfowindowLayout.setVisibility(View.VISIBLE);
			mPbRefrsh.setVisibility(View.VISIBLE);
			AMapLocation mParentAMapLocation = myApplication.getLocation();
			myApplication.initLocation(mHandler); // 获取定位数据
			if (mParentAMapLocation != null) {
				LatLng mLatLng = new LatLng(mParentAMapLocation.getLatitude(), mParentAMapLocation.getLongitude());
				// jumpPoint does nothing while mParentsMarker is still null.
				jumpPoint(mParentsMarker, mLatLng);
			}
			imageLoader.displayImage(HttpConfig.HOST_URL + mAccountPerference.image, mRoundedImageView,
					options);
			mNameView.setText(mAccountPerference.username);
			// A time of 0 leaves the previous date text in place.
			if (mParentAMapLocation != null && mParentAMapLocation.getTime() != 0L) {
				mDateView.setText(EaDateUtil.convertToHM(mParentAMapLocation.getTime()) + "");// 转换为时分显示
			}
			// History and battery belong to the student only, and the panel is made unclickable so
			// it cannot open the history screen for the parent.
			mHistoryLocation.setVisibility(View.INVISIBLE);
			mBreey.setVisibility(View.INVISIBLE);
			mInfowindowLayout.setClickable(false);
			break;
		// 学生定位
		case R.id.position_student_stu:
			// 获取当前学生位置信息
			mPbRefrsh.setVisibility(View.VISIBLE);
			mInfowindowLayout.setVisibility(View.VISIBLE);
			// Same status check as in getAppLicationDate; the panel shows the cached entity while
			// the new request is in flight.
			int code = myApplication.getCode();
			switch (code) {
			case 0:
				ResultEntity mEntity = myApplication.getResultEntity();
				myApplication.requestStudentCardData(mHandler, mAccountPerference.userkey,
						mAccountPerference.terminalid);
				if (mEntity != null) {
					double dlng = Double.parseDouble(mEntity.getOrigilng()) / 1E06;
					double dlat = Double.parseDouble(mEntity.getOrigilat()) / 1E06;
					Converter mConverter = new Converter();
					// 将gps设备采集的原始GPS坐标转换成高德增加了加密的坐标
					Converter.Point point = mConverter.getEncryPoint(dlng, dlat);
					LatLng mLocation = new LatLng(point.getY(), point.getX());
					jumpPoint(mStudentMarker, mLocation);
					mRoundedImageView.setImageResource(R.drawable.position_test_icon_stu);
					mNameView.setText(mAccountPerference.stuName);
					currentDate = mEntity.getCurdatetime();
					// Hour and minute come from fixed positions: if characters 8 to 11 are "0930",
					// the panel shows "09:30".
					String subHDate = currentDate.substring(8, 10);
					String subMDate = currentDate.substring(10, 12);
					mDateView.setText(subHDate + ":" + subMDate);
					// The battery value goes straight into the bar as its progress.
					mProgressBar.setProgress(mEntity.getBattery());
					mHistoryLocation.setVisibility(View.VISIBLE);
					mBreey.setVisibility(View.VISIBLE);
					// The student panel is clickable and leads to HistoryPositionActivity.
					mInfowindowLayout.setClickable(true);
				}
				break;
			default:
				Toast.makeText(mContext, MapUtil.showErrerInfo(code), Toast.LENGTH_SHORT).show();

			}

			break;
		// 跳转到历史位置
		case R.id.position_layout_infowindow:
			Intent mIntent = new Intent(mContext, HistoryPositionActivity.class);
			startActivity(mIntent);
			break;
		case R.id.position_safety_tv:// 全天候安全
			Intent SafetyIntent = new Intent(getApplicationContext(), SafetyAndPenActivity.class);
			// Both menu entries open the same activity and differ only in the Flag extra, 0 here
			// and 1 for the fence entry; the menu is hidden after either.
			SafetyIntent.putExtra("Flag", 0);
			startActivity(SafetyIntent);
			mPopWidnowLayout.setVisibility(View.GONE);
			break;
		case R.id.position_pen_tv:// 电子围栏
			Intent PenIntent = new Intent(getApplicationContext(), SafetyAndPenActivity.class);
			PenIntent.putExtra("Flag", 1);
			startActivity(PenIntent);
			mPopWidnowLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Latest animation step posted by jumpPoint, kept so onPause, onDestroy and mHandler can
	 * remove its pending posts.
	 */
	private Runnable runnable = null;

	/**
	 * 实现Marker跳跃
	 * 
	 * @param marker
	 */
	public void jumpPoint(final Marker marker, final LatLng latLng) {
		// Without a marker, a target or a map, nothing happens, so calls made before a marker
		// exists are ignored.
		if (marker == null || latLng == null || aMap == null) {
			return;
		}
		if (aMap != null && latLng != null) {
			// The camera moves first so the projection below is computed for the view centered on
			// the target at zoom 15.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		}
		final long start = SystemClock.uptimeMillis();// 获取当前SystemClock时间
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(latLng);
		// The start point is 100 pixels above the target on screen, converted back to coordinates;
		// screen y grows downward, so -100 is up.
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new BounceInterpolator();// 设置速率

		runnable = new Runnable() {
			@Override
			public void run() {
				if (marker == null || latLng == null || aMap == null) {
					return;
				}
				long elapsed = SystemClock.uptimeMillis() - start;
				// Progress runs over 1500 ms: after 750 ms the input is 0.5, which
				// BounceInterpolator maps to a fraction t. A t near 1 puts the marker on the
				// target; a smaller t leaves it toward the start.
				float t = interpolator.getInterpolation((float) elapsed / 1500);
				// Linear blend of start and target: with t = 0.25 the marker sits a quarter of the
				// way from startLatLng to latLng.
				double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (aMap != null) {
					aMap.invalidate();// 刷新地图
				}
				// 16 ms between frames is about 62 frames a second; reposting continues while t is
				// below 1.
				if (t < 1.0) {
					// 16ms刷新一次屏幕
					mHandler.postDelayed(this, 16);
				}
			}
		};
		// Frames run on mHandler's thread, the one that created this activity, because the handler
		// is built in a field initializer.
		mHandler.post(runnable);
	}

	/**
	 * Tapping the map closes the safety and fence menu.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		if (mPopWidnowLayout.getVisibility() == View.VISIBLE) {
			// 隐藏显示框
			mPopWidnowLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map apply its default tap behaviour, which shows the student's
		// info window. Returning true consumes the tap for any other marker, whose window is
		// hidden instead.
		if (mStudentMarker != null && marker.getId() == mStudentMarker.getId()) {
			Toast.makeText(mContext, "学生marker", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			marker.hideInfoWindow();
			Toast.makeText(mContext, "家长marker", Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	/**
	 * 地理编码查询
	 */

	public void getAddress(final LatLonPoint latLonPoint) {

		// 初始化地理编码查询
		geocoderSearch = new GeocodeSearch(getApplicationContext());
		// 逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		// 异步查询
		geocoderSearch.getFromLocationAsyn(query);
		// The query asks for addresses within 200 metres of the point in AMap coordinates. The
		// result comes back on this listener, which hands a found address to mHandler as message
		// 0.
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// Code 0 is success. Codes 27 and 32 get the network and key messages shown, and
				// any other code is shown as a number.
				if (rCode == 0) {
					if (result != null && result.getRegeocodeAddress() != null
							&& result.getRegeocodeAddress().getFormatAddress() != null) {
						// The suffix marks the address as nearby rather than exact.
						addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";

						// Handing the address to mHandler lets the student marker be built in
						// handleMessage.
						Message message = mHandler.obtainMessage();
						message.obj = addressName;
						message.what = 0;
						mHandler.sendMessage(message);
					} else {
						Toast.makeText(getApplicationContext(), "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
					}
				} else if (rCode == 27) {
					Toast.makeText(getApplicationContext(), "搜索失败，请检查网络", Toast.LENGTH_SHORT).show();
				} else if (rCode == 32) {
					Toast.makeText(getApplicationContext(), "key验证无效", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "未知错误，错误码为" + rCode, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
			}
		});

	}

	/**
	 * Central dispatcher for asynchronous results: parent fixes, student card data and the
	 * reverse-geocoded address (what 0). It is created as a field, so it exists before onCreate
	 * passes it to MyApplication. All work is skipped while aMap is null.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (aMap != null) {
				switch (msg.what) {
				// An existing marker is animated to the fix, and the first fix builds it through
				// setUpMap. A null fix restarts location so a later one can arrive.
				case MyApplication.LOCATION_CALLBACK_HANDLER_PARENT_VALUE:
					AMapLocation mAMapLocation = (AMapLocation) msg.obj;// 家长位置信息
					if (mAMapLocation != null) {
						mPbRefrsh.setVisibility(View.GONE);
						if (mParentsMarker != null) {
							jumpPoint(mParentsMarker, new LatLng(mAMapLocation.getLatitude(), mAMapLocation
									.getLongitude()));
						} else {
							// 家长位置信息
							setUpMap(mAMapLocation);
						}
					} else {
						myApplication.getLocation();
						myApplication.initLocation(mHandler); // 获取定位数据
					}
					break;
				case MyApplication.LOCATION_CALLBACK_HANDLER_STUDENT_VALUE:
					// Student result: first-time data goes through getAppLicationDate and the
					// geocoder to create the marker; later data only moves it.
					ResultEntity mResultEntity = (ResultEntity) msg.obj;
					if (mResultEntity != null) {
						mPbRefrsh.setVisibility(View.GONE);
						double lng = Double.parseDouble(mResultEntity.getOrigilng()) / 1E06;
						double lat = Double.parseDouble(mResultEntity.getOrigilat()) / 1E06;
						Converter mConverter = new Converter();
						Converter.Point mPoint = mConverter.getEncryPoint(lng, lat);
						LatLng mLocation = new LatLng(mPoint.getY(), mPoint.getX());
						if (mStudentMarker == null) {
							// 学生位置信息
							getAppLicationDate(mResultEntity);
						} else {
							if (mStudentMarker != null && mLocation != null) {
								jumpPoint(mStudentMarker, mLocation);
							}
						}

					} else {
						// Retry path, traced: at VALUE_L 1, 2 and 3, each empty result sends
						// another request and counts up. At 4, the next empty result shows a toast
						// and resets the counter to 1, giving three retries per run of failures.
						if (VALUE_L < 4) {
							mPbRefrsh.setVisibility(View.VISIBLE);
							myApplication.getResultEntity();
							myApplication.requestStudentCardData(mHandler, mAccountPerference.userkey,
									mAccountPerference.terminalid);
							VALUE_L++;
						} else {
							Toast.makeText(mContext, "当前网络不稳定，请稍后再加载", Toast.LENGTH_SHORT).show();
							VALUE_L = 1;
						}
					}
					break;
				case 0:
					// The address comes from the geocoder, but the position is read again from
					// MyApplication's current entity rather than from the message.
					addr = (String) msg.obj;
					ResultEntity mResultEntity1 = myApplication.getResultEntity();
					if (mResultEntity1 != null) {
						double dlng = Double.parseDouble(mResultEntity1.getOrigilng()) / 1E06;
						double dlat = Double.parseDouble(mResultEntity1.getOrigilat()) / 1E06;
						Converter mConverter = new Converter();
						Converter.Point mPoint = mConverter.getEncryPoint(dlng, dlat);
						LatLng location = new LatLng(mPoint.getY(), mPoint.getX());
						MarkerOptions mOptions = new MarkerOptions();
						// The student icon is a fixed drawable in the same custom badge layout
						// used for the parent.
						View infoWindow = LayoutInflater.from(mContext).inflate(R.layout.custom_info_window, null);
						ImageView m = (ImageView) infoWindow.findViewById(R.id.window_badge);
						m.setImageResource(R.drawable.position_test_icon_stu);
						mOptions.position(new LatLng(location.latitude, location.longitude));

						mOptions.icon(BitmapDescriptorFactory.fromView(infoWindow));// 自定义布局
						mOptions.title(mAccountPerference.stuName);
						mOptions.snippet(addr);
						// Any earlier student marker is destroyed so only the new one, with the
						// new address, remains.
						if (mStudentMarker == null) {
							mStudentMarker = aMap.addMarker(mOptions);
						} else {
							mStudentMarker.destroy();
							mStudentMarker = aMap.addMarker(mOptions);
						}
						// The new marker then bounces in from above its position.
						if (mStudentMarker != null && location != null) {
							jumpPoint(mStudentMarker, location);
						} else {
							mHandler.removeCallbacks(runnable);
						}
					} else {
						Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}

		};
	};
}
