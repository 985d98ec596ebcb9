/*
 * Only the scan span takes effect here.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption.
 */
public class LocationClientOption {

	private boolean mOpenGps;
	private String mCoorType = "gcj02";
	private int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** 定位间隔，毫秒；小于 1000 只定位一次 */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public int getScanSpan() {
		return mScanSpan;
	}
}
