package com.baidu.mapapi.map;

import android.view.View;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker or info window, kept
 * as its drawable resource id or its view (nothing is rendered).
 */
public class BitmapDescriptor {

	private final int mResourceId;
	private final View mView;
	private boolean mRecycled;

	BitmapDescriptor(int resourceId, View view) {
		mResourceId = resourceId;
		mView = view;
	}

	/** The drawable id of fromResource, 0 for fromView. */
	public int getResourceId() {
		return mResourceId;
	}

	/** The view of fromView, null for fromResource. */
	public View getView() {
		return mView;
	}

	public void recycle() {
		mRecycled = true;
	}
}
