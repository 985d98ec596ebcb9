package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the Baidu search SDK's GeoCoder. There is no geocoding server here: a reverse
 * geocode is computed from the point itself. The city is the nearest of a few city centres, the
 * street is the direction and distance from that centre, and the one POI and the location are
 * the point. The answer reaches the listener on the main thread.
 */
public class GeoCoder {

	private static final String[] CITY_NAMES = { "北京市", "上海市", "广州市", "深圳市", "天津市", "重庆市",
			"杭州市", "南京市", "武汉市", "成都市", "西安市" };
	private static final double[][] CITY_CENTRES = { { 39.915, 116.404 }, { 31.230, 121.474 }, { 23.129, 113.264 },
			{ 22.543, 114.058 }, { 39.084, 117.201 }, { 29.563, 106.551 }, { 30.274, 120.155 }, { 32.060, 118.797 },
			{ 30.593, 114.305 }, { 30.573, 104.066 }, { 34.341, 108.940 } };
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = reverse(option.mLocation);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Releases the coder: its listener is dropped, so an answer still on its way reaches no one. */
	public void destroy() {
		mListener = null;
	}

	static ReverseGeoCodeResult reverse(LatLng point) {
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		if (point == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return result;
		}
		// 最近的城市中心
		int nearest = 0;
		double distance = Double.MAX_VALUE;
		for (int i = 0; i < CITY_CENTRES.length; i++) {
			double d = DistanceUtil.getDistance(point, new LatLng(CITY_CENTRES[i][0], CITY_CENTRES[i][1]));
			if (d < distance) {
				distance = d;
				nearest = i;
			}
		}
		// 相对城市中心的方位
		double dNorth = point.latitude - CITY_CENTRES[nearest][0];
		double dEast = (point.longitude - CITY_CENTRES[nearest][1]) * Math.cos(Math.toRadians(point.latitude));
		double bearing = (Math.toDegrees(Math.atan2(dEast, dNorth)) + 360) % 360;
		String street = distance < 100 ? "市中心"
				: String.format(Locale.CHINA, "市中心%s%.1f公里", DIRECTIONS[(int) Math.round(bearing / 45) % 8], distance / 1000);

		ReverseGeoCodeResult.AddressComponent addr = new ReverseGeoCodeResult.AddressComponent();
		addr.city = CITY_NAMES[nearest];
		addr.street = street;
		result.mAddressDetail = addr;
		result.mAddress = addr.city.substring(0, addr.city.length() - 1) + street;
		result.mLocation = point;
		PoiInfo poi = new PoiInfo();
		poi.name = street;
		poi.address = result.mAddress;
		poi.location = point;
		result.mPoiList = new ArrayList<PoiInfo>();
		result.mPoiList.add(poi);
		return result;
	}
}
