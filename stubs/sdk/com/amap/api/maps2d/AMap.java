// Stand-in for AMap's com.amap.api.maps2d.AMap: the map of a MapView. It keeps the markers, polygons, circles
// and lines it is given, the camera (centre and zoom) and the listeners; the view answers taps with them.
package com.amap.api.maps2d;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
	private final MapView mView;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polygon> mPolygons = new ArrayList<Polygon>();
	private final List<Circle> mCircles = new ArrayList<Circle>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private LatLng mTarget = new LatLng(39.90923, 116.397428);
	private float mZoom = 10;
	private boolean mLoaded;
	private Marker mInfoMarker;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMapLoadedListener mOnMapLoadedListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMapClickListener mOnMapClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMapTouchListener mOnMapTouchListener;

	AMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/** the listener hears onMapLoaded once: when the map has loaded, or at once (posted) if it already has */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		mOnMapLoadedListener = listener;
		if (mLoaded && listener != null) {
			mMain.post(new Runnable() {
				@Override
				public void run() {
					listener.onMapLoaded();
				}
			});
		}
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mOnMapTouchListener = listener;
	}

	/**
	 * Markers, polygons, circles and lines are only kept in lists here and never drawn, unlike
	 * AMap; invalidate only redraws the view's plain background.
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		invalidate();
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		mPolygons.add(polygon);
		invalidate();
		return polygon;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		mCircles.add(circle);
		invalidate();
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		invalidate();
		return polyline;
	}

	/** the markers on the map */
	public List<Marker> getMapScreenMarkers() {
		// Copies every marker, including those off screen, unlike AMap, which gives only the
		// markers in the visible area.
		return new ArrayList<Marker>(mMarkers);
	}

	public List<Polygon> getPolygons() {
		return mPolygons;
	}

	public List<Circle> getCircles() {
		return mCircles;
	}

	public List<Polyline> getPolylines() {
		return mPolylines;
	}

	public void clear() {
		hideInfoWindow(mInfoMarker);
		mMarkers.clear();
		mPolygons.clear();
		mCircles.clear();
		mPolylines.clear();
		invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.mBounds != null) {
			LatLng sw = update.mBounds.southwest, ne = update.mBounds.northeast;
			mTarget = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
			if (span > 0) {
				int room = Math.max(1, Math.min(width(), height()) - 2 * update.mPadding);
				mZoom = (float) (Math.log(room * 360 / (256 * span)) / Math.log(2));
			}
		}
		if (update.mTarget != null) {
			mTarget = update.mTarget;
		}
		if (!Float.isNaN(update.mZoom)) {
			mZoom = update.mZoom;
		}
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom + update.mZoomBy));
		invalidate();
	}

	/** moves at once; the callback hears onFinish (posted) */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			mMain.post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(mTarget, mZoom, 0, 0);
	}

	/**
	 * Latitude is scaled like longitude here, without the Mercator stretch of AMap's projection.
	 */
	public Projection getProjection() {
		return new Projection(mTarget, mZoom, width(), height());
	}

	public void invalidate() {
		mView.invalidate();
	}

	public void removeMarker(Marker marker) {
		if (marker == mInfoMarker) {
			hideInfoWindow(marker);
		}
		mMarkers.remove(marker);
		invalidate();
	}

	public void showInfoWindow(final Marker marker) {
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			TextView text = new TextView(mView.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mInfoMarker = marker;
		mView.showWindow(window, getProjection().toScreenLocation(marker.getPosition()));
	}

	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == mInfoMarker) {
			mInfoMarker = null;
			mView.showWindow(null, null);
		}
	}

	public boolean isInfoWindowShown(Marker marker) {
		return marker != null && marker == mInfoMarker;
	}

	void loaded() {
		if (!mLoaded) {
			mLoaded = true;
			if (mOnMapLoadedListener != null) {
				mOnMapLoadedListener.onMapLoaded();
			}
		}
	}

	/** a tap on the view: a marker near it is clicked (its info window shown unless the listener takes it), else the map */
	void tap(MotionEvent event) {
		if (mOnMapTouchListener != null) {
			mOnMapTouchListener.onTouch(event);
		}
		// Every ACTION_UP counts as a tap here, even at the end of a drag, and drags never move
		// the camera, unlike AMap, where dragging pans the map.
		if (event.getActionMasked() != MotionEvent.ACTION_UP) {
			return;
		}
		Projection projection = getProjection();
		// A hit is any tap within 24 dp of the marker's point each way; AMap tests the drawn icon
		// instead.
		int reach = (int) (24 * mView.getResources().getDisplayMetrics().density);
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMarkers.get(i);
			if (marker.getPosition() == null) {
				continue;
			}
			Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.abs(p.x - event.getX()) <= reach && Math.abs(p.y - event.getY()) <= reach) {
				if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
					showInfoWindow(marker);
				}
				return;
			}
		}
		hideInfoWindow(mInfoMarker);
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
		}
	}

	private int width() {
		return mView.getWidth() > 0 ? mView.getWidth() : 480;
	}

	private int height() {
		return mView.getHeight() > 0 ? mView.getHeight() : 800;
	}
}
