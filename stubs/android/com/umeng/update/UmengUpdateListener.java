package com.umeng.update;

/**
 * Stand-in for Umeng update's UmengUpdateListener.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
