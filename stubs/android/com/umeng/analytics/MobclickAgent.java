package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent. Nothing is reported anywhere: it keeps the page
 * (the context's class name) resumed now and how many resumes it has seen.
 */
public class MobclickAgent {

	private static String sResumedPage;
	private static int sResumeCount;

	public static void onResume(Context context) {
		sResumedPage = context.getClass().getName();
		sResumeCount++;
	}

	public static void onPause(Context context) {
		if (context.getClass().getName().equals(sResumedPage)) {
			sResumedPage = null;
		}
	}

	/** The page between onResume and onPause, null when none. */
	public static String getResumedPage() {
		return sResumedPage;
	}

	public static int getResumeCount() {
		return sResumeCount;
	}
}
