/*
 * Lists history location points, showing each one's time and an address looked up from its
 * coordinates. The constructor starts one asynchronous reverse-geocode request per item at once.
 * Each reply carries the item's position to mHandler, which stores the address in that entity and
 * refreshes the list. Until its reply arrives, an item shows whatever address the entity already
 * held.
 */
package com.gardenor.ptacjyp.module.map.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.Converter;
import com.gardenor.ptacjyp.entity.historylocation.ResultEntity;

import java.util.List;

/**
 * 历史位置数据列表适配器
 */
public class HistoryPositionListViewAdapter extends BaseAdapter {

	/**
	 * The caller's list object, which the handler changes in place when addresses arrive.
	 */
	private List<ResultEntity> mResultList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ViewHoder mHoder;

	private GeocodeSearch geocoderSearch;
	private String addressName;
	/**
	 * Geocode callbacks post here so that entity updates and notifyDataSetChanged run on the
	 * handler's thread; arg1 holds the list index.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int position = msg.arg1;
				String addr = (String) msg.obj;
				mResultList.get(position).setAddress(addr);
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	public HistoryPositionListViewAdapter(Context context,
			List<ResultEntity> resultList) {
		mContext = context;
		mResultList = resultList;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Lookups begin as soon as the adapter is built, so a list of n items sends n geocode
		// requests.
		LntLogToAdress(mResultList);
	}

	// 把经纬度转换成地址
	private void LntLogToAdress(List<ResultEntity> mResultList) {

		for (int i = 0; i < mResultList.size(); i++) {

			ResultEntity mResultEntity = mResultList.get(i);
			// Coordinates are stored as integers scaled by 1,000,000, so 116000000 becomes 116.0
			// degrees.
			double lat = mResultEntity.getOrigilat() / 1000000.0;
			double lng = mResultEntity.getOrigilng() / 1000000.0;

			Converter converter = new Converter();
			// Takes longitude first; the point's Y is then used as latitude and X as longitude.
			Converter.Point point = converter.getEncryPoint(lng, lat);
			getAddress(new LatLonPoint(point.getY(), point.getX()), i);
		}

	}

	@Override
	public int getCount() {
		return mResultList.size();
	}

	@Override
	public Object getItem(int position) {
		return mResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		// Row views are reused through the tag, so findViewById runs once for each inflated row.
		if (converView == null) {

			converView = mLayoutInflater.inflate(
					R.layout.listview_history_position_item, null);

			mHoder = new ViewHoder();
			mHoder.mLocationName = (TextView) converView
					.findViewById(R.id.listview_history_location_name);
			mHoder.mLocationDate = (TextView) converView
					.findViewById(R.id.listview_history_location_time);
			converView.setTag(mHoder);
		}

		else {

			mHoder = (ViewHoder) converView.getTag();
		}

		ResultEntity resultEntity = mResultList.get(position);
		mHoder.mLocationName.setText(resultEntity.getAddress());

		String historyDateTime = resultEntity.getDateTime();

		// getDateTime() must have at least 12 characters in yyyyMMddHHmm order; a shorter string
		// makes substring throw.
		String year = historyDateTime.substring(0, 4);
		String mouth = historyDateTime.substring(4, 6);
		String day = historyDateTime.substring(6, 8);
		String subHDate = historyDateTime.substring(8, 10);
		String subMDate = historyDateTime.substring(10, 12);

		mHoder.mLocationDate.setText(year + "年" + mouth + "月" + day + "日 "
				+ subHDate + ":" + subMDate);

		return converView;

	}

	class ViewHoder {

		TextView mLocationName;

		TextView mLocationDate;
	}

	// 高德坐标转地址
	public void getAddress(final LatLonPoint latLonPoint, final int position) {
		// Each lookup gets its own GeocodeSearch and listener, so every callback keeps its own
		// position even though the field is overwritten.
		geocoderSearch = new GeocodeSearch(mContext);
		// Asks for the address within 200 metres of the point.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);
		geocoderSearch
				.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

					@Override
					public void onRegeocodeSearched(RegeocodeResult result,
							int rCode) {

						// Only rCode 0 with a formatted address updates the item; every other
						// result shows a toast and leaves the address unchanged.
						if (rCode == 0) {
							if (result != null && result.getRegeocodeAddress() != null
									&& result.getRegeocodeAddress()
											.getFormatAddress() != null) {

								// "附近" ("nearby") is appended because the reverse-geocoded address
								// is only an approximation.
								addressName = result.getRegeocodeAddress()
										.getFormatAddress() + "附近";
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.arg1 = position;
								msg.obj = addressName;
								mHandler.sendMessage(msg);
							} else {
								Toast.makeText(mContext,
										"对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT)
										.show();
							}
						} else if (rCode == 27) {
							Toast.makeText(mContext, "搜索失败，请检查网络",
									Toast.LENGTH_SHORT).show();
						} else if (rCode == 32) {
							Toast.makeText(mContext, "key验证无效",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "未知错误，错误码为" + rCode,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

					}
				});
	}
}
