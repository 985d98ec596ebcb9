package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Projection: Web Mercator, 256 px tiles, 2^zoom tiles across
 * the world, the map status centre at the view's centre.
 */
public class Projection {

	private final MapStatus mStatus;
	private final int mWidth;
	private final int mHeight;

	Projection(MapStatus status, int width, int height) {
		mStatus = status;
		mWidth = width;
		mHeight = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		double scale = 256 * Math.pow(2, mStatus.zoom);
		double x = (mercatorX(latLng.longitude) - mercatorX(mStatus.target.longitude)) * scale;
		double y = (mercatorY(latLng.latitude) - mercatorY(mStatus.target.latitude)) * scale;
		return new Point((int) Math.round(mWidth / 2.0 + x), (int) Math.round(mHeight / 2.0 + y));
	}

	private static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
