/*
 * An icon at a position; perspective and z-index are kept but never used.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker: an icon at a position, with extra info.
 */
public class Marker extends Overlay {

	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final boolean mPerspective;
	private final int mZIndex;
	private Bundle mExtraInfo;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, boolean perspective, int zIndex) {
		super(map);
		mPosition = position;
		mIcon = icon;
		mPerspective = perspective;
		mZIndex = zIndex;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
