package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: the map's state (overlays, info window, my-location
 * data, map status, listeners) kept where a run can read it. Nothing is rendered. The host's part
 * (a tap on a marker or on the my-location icon, a pan) is done with the perform* methods.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mMapView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private boolean mMyLocationEnabled;
	private MyLocationConfiguration mMyLocationConfiguration;
	private MyLocationData mMyLocationData;
	// 默认中心点与缩放级别
	private MapStatus mMapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private OnMarkerClickListener mMarkerClickListener;
	private OnMyLocationClickListener mMyLocationClickListener;
	private OnMapStatusChangeListener mMapStatusChangeListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public synchronized Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create(this);
		mOverlays.add(overlay);
		return overlay;
	}

	synchronized void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	/** 清除所有覆盖物和信息窗 */
	public synchronized void clear() {
		mOverlays.clear();
		mInfoWindow = null;
	}

	/** The overlays on the map now, in the order they were added. */
	public synchronized List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		if (infoWindow == null) {
			throw new IllegalArgumentException("infoWindow is null");
		}
		mInfoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	/** The info window shown, null when hidden. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mMyLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	public MyLocationData getMyLocationData() {
		return mMyLocationData;
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeMapStatus(update);
	}

	/** No animation here: the status changes at once, the listener hears of it on the main thread. */
	public void animateMapStatus(MapStatusUpdate update) {
		changeMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public Projection getProjection() {
		return new Projection(mMapStatus, mMapView.getWidth(), mMapView.getHeight());
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		mMyLocationClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mMapStatusChangeListener = listener;
	}

	private void changeMapStatus(MapStatusUpdate update) {
		final MapStatus status = update.apply(mMapStatus);
		mMapStatus = status;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener l = mMapStatusChangeListener;
				if (l != null) {
					l.onMapStatusChangeStart(status);
					l.onMapStatusChange(status);
					l.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	// ---- the host's part ----

	/** The user taps a marker on the map (call on the main thread). */
	public boolean performMarkerClick(Marker marker) {
		synchronized (this) {
			if (!mOverlays.contains(marker)) {
				return false;
			}
		}
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** The user taps the my-location icon, which is there when enabled and given data. */
	public boolean performMyLocationClick() {
		if (!mMyLocationEnabled || mMyLocationData == null || mMyLocationClickListener == null) {
			return false;
		}
		return mMyLocationClickListener.onMyLocationClick();
	}
}
