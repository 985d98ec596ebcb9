/*
 * Produces epoch-millisecond strings and turns them into chat time labels. getTimeStamp compares a
 * message's time with the previous message and with now, and picks a label in the chosen format.
 */
package com.sl.project.midas.im.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * A new formatter is built on every getDate call and stored in this shared static field.
	 */
	private static SimpleDateFormat formatBuilder;

	private static String getDate(String format, long millis) {
		formatBuilder = new SimpleDateFormat(format);
		return formatBuilder.format(new Date(millis));
	}

	/** 获取当前时间的字符串，返回的是距离1970年1月1日的毫秒数 **/
	public static String getCurTimeString() {
		return Long.toString((new Date()).getTime());
	}

	/** 将时间戳转换成字符串 **/
	public static String getTimeStamp(String curDate, String lastDate) {
		String ret = "";
		long currentDate = Long.parseLong(curDate);
		if (!TextUtils.isEmpty(lastDate)) {
			long lastMillis = Long.parseLong(lastDate);
			// A message less than a minute after the previous one gets an empty label, so close
			// messages share a single time heading.
			if (currentDate - lastMillis < 1 * 60 * 1000) {
				return ret;
			}
		}
		long now = (new Date()).getTime();
		long interval = now - currentDate;
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(currentDate);
		// Days are compared by day of year within the same year.
		int msgYear = date.get(Calendar.YEAR);
		int msgDay = date.get(Calendar.DAY_OF_YEAR);
		date.setTimeInMillis(now);
		boolean sameYear = date.get(Calendar.YEAR) == msgYear;
		int nowDay = date.get(Calendar.DAY_OF_YEAR);
		do {
			// Cases are checked in order: under a minute old gives 刚刚, then yesterday, then today,
			// and anything else gets the full date; a message sent at 23:50 on 31 Dec and viewed
			// on 1 Jan falls in a different year, so it gets the full date.
			if (interval < 60 * 1000) {// 小于一分钟，刚刚
				ret = "刚刚";
				break;
			} else if (sameYear && nowDay == msgDay + 1) {// 昨天
				ret = getDate("昨天 HH:mm", currentDate);
				break;
			} else if (sameYear && nowDay == msgDay) {
				ret = getDate("HH:mm", currentDate);
				break;
			} else {
				ret = getDate("yyyy/MM/dd HH:mm", currentDate);
				break;
			}
		} while (false);
		return ret;
	}

}
