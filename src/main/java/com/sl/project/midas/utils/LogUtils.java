/*
 * Wraps android.util.Log and Toast behind the IS_SHOW_LOG switch, so every call does nothing when
 * it is false. Messages go out at error or debug level, under the caller's tag or the shared TAG.
 */
package com.sl.project.midas.utils;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sl.project.midas.application.ProjectApp;

/**
 * Log工具类
 */
public class LogUtils {
	public static final boolean IS_SHOW_LOG = true;

	private final static String TAG = "appdevlog";

	/** 打印错误日志 */
	public static void Error(String tag, String msg, Throwable tr) {
		if (IS_SHOW_LOG)
			Log.e(tag, msg, tr);
	}

	public static void Error(String tag, String msg) {
		if (IS_SHOW_LOG)
			Log.e(tag, msg);
	}

	/** 普通日志 */
	public static void Log(String tag, String msg) {
		if (IS_SHOW_LOG)
			Log.d(tag, msg);
	}

	/** 统一标签 */
	public static void Log(String msg) {
		// TextUtils.isEmpty is true for null and "", and both log a placeholder instead.
		if (IS_SHOW_LOG)
			if (!TextUtils.isEmpty(msg)) {
				Log.d(TAG, msg);
			} else {
				Log.d(TAG, "content is null");
			}
	}
	
	public static void Toast(String msg) {
		if (IS_SHOW_LOG){
			// Uses the application context, so it can be called without an Activity.
			Toast.makeText(ProjectApp.getInstince(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
