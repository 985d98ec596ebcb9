package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng update's UmengUpdateAgent. No app store is asked: every check is answered
 * the plain way, "no update" (status STATUS_NO_UPDATE, hasUpdate false), to the listener set, on
 * the main thread. The config setters keep their values.
 */
public class UmengUpdateAgent {

	public static final int STATUS_NO_UPDATE = 1;

	private static boolean sUpdateAutoPopup = true;
	private static boolean sUpdateCheckConfig = true;
	private static boolean sUpdateOnlyWifi = true;
	private static UmengUpdateListener sListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sUpdateAutoPopup = autoPopup;
	}

	public static void setUpdateCheckConfig(boolean checkConfig) {
		sUpdateCheckConfig = checkConfig;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void silentUpdate(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	private static void check() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener l = sListener;
				if (l != null) {
					l.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse(false));
				}
			}
		});
	}
}
