/*
 * Takes any length of list; the Baidu SDK throws below two points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PolylineOptions.
 */
public class PolylineOptions extends OverlayOptions {

	private List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xFF000000;
	private int mWidth = 5;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	@Override
	Overlay create(BaiduMap map) {
		return new Polyline(map, mPoints, mColor, mWidth);
	}
}
