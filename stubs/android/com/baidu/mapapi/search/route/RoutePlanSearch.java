package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's RoutePlanSearch. There is no routing server here: the route
 * is computed from the two points, along the street grid (first along the start's latitude to the
 * end's longitude, then to the end), its length the sum of the legs' great-circle distances.
 * A missing or invalid start or end gives RESULT_NOT_FOUND. The answer reaches the listener on
 * the main thread.
 */
public class RoutePlanSearch {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = plan(option.mFrom, option.mTo);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}

	static DrivingRouteResult plan(PlanNode from, PlanNode to) {
		DrivingRouteResult result = new DrivingRouteResult();
		LatLng start = from == null ? null : from.getLocation();
		LatLng end = to == null ? null : to.getLocation();
		if (!isValid(start) || !isValid(end)) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return result;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(start);
		LatLng corner = new LatLng(start.latitude, end.longitude);
		points.add(corner);
		points.add(end);
		double distance = DistanceUtil.getDistance(start, corner) + DistanceUtil.getDistance(corner, end);
		result.mRouteLines.add(new DrivingRouteLine(points, (int) Math.round(distance)));
		return result;
	}

	private static boolean isValid(LatLng p) {
		return p != null && Math.abs(p.latitude) <= 90 && Math.abs(p.longitude) <= 180;
	}
}
