package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's Polyline: a line through points, of a colour and width.
 */
public class Polyline extends Overlay {

	private final List<LatLng> mPoints;
	private final int mColor;
	private final int mWidth;

	Polyline(BaiduMap map, List<LatLng> points, int color, int width) {
		super(map);
		mPoints = points;
		mColor = color;
		mWidth = width;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public int getWidth() {
		return mWidth;
	}
}
