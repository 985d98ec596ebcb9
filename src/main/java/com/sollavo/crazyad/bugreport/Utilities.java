/*
 * Formats a date with a SimpleDateFormat pattern in the default locale and time zone, and reports
 * the screen size in pixels as width x height.
 */
package com.sollavo.crazyad.bugreport;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utilities {

	public static String getTimeString(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 屏幕分辨率，如 "720x1280" */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}
}
