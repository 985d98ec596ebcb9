package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix (latitude, longitude, radius in
 * metres, address). The host's part builds them and feeds them with LocationClient.setMockLocation.
 */
public class BDLocation {

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mAddrStr;

	public BDLocation() {
	}

	public BDLocation(double latitude, double longitude, float radius, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
