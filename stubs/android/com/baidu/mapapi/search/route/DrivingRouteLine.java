package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's DrivingRouteLine: one route, as the points it passes
 * through from start to end and its length in metres.
 */
public class DrivingRouteLine {

	private final List<LatLng> mWayPoints;
	private final int mDistance;

	DrivingRouteLine(List<LatLng> wayPoints, int distance) {
		mWayPoints = wayPoints;
		mDistance = distance;
	}

	public List<LatLng> getWayPoints() {
		return mWayPoints;
	}

	/** 路线长度，米 */
	public int getDistance() {
		return mDistance;
	}
}
