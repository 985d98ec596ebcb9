/*
 * Static helpers for pixel sizes, blank-string checks, the soft keyboard, external storage state
 * and date formatting.
 */
package com.sl.project.midas.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/** dp转像素，按屏幕密度 */
	public static int dipToPixel(int dip) {
		// Uses the system display density; adding 0.5 before the cast rounds to the nearest pixel,
		// so at density 1.5, 15 dp gives 22.5 + 0.5 = 23.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** null、空串或只有空格 */
	public static boolean isBlankString(String str) {
		// trim drops whitespace at both ends, so a string of only spaces counts as blank.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlankString(String str) {
		return !isBlankString(str);
	}

	/** 弹出软键盘 */
	@SuppressWarnings("deprecation")
	public static void showInputState(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles, so it hides the keyboard when it is already showing.
		imm.toggleSoftInputFromWindow(windowToken, InputMethodManager.SHOW_FORCED, 0);
	}

	/** 隐藏软键盘 */
	public static void hideInputState(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	public static boolean isSDCARDMounted() {
		// True only for MEDIA_MOUNTED; a read-only mount reports its own state and gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 毫秒时间按格式转为文字，如 "yyyy年M月d日 HH:mm" */
	public static String getDateString(long millis, String pattern) {
		// A new formatter on every call, using the default locale and time zone, so the same
		// millis print differently on devices in different zones.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
