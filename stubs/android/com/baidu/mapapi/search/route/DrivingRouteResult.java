package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's DrivingRouteResult: the routes found (none on error).
 */
public class DrivingRouteResult extends SearchResult {

	final List<DrivingRouteLine> mRouteLines = new ArrayList<DrivingRouteLine>();

	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
