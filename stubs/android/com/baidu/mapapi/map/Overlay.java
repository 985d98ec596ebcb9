package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap.
 */
public abstract class Overlay {

	final BaiduMap mMap;

	Overlay(BaiduMap map) {
		mMap = map;
	}

	/** 从地图上移除 */
	public void remove() {
		mMap.removeOverlay(this);
	}
}
