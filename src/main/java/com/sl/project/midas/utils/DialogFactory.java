/*
 * Two Toast helpers: one shows a short toast at once, the other only builds a toast of the given
 * length for the caller to show.
 */
package com.sl.project.midas.utils;

import android.content.Context;
import android.widget.Toast;

public class DialogFactory {

	/** 显示短提示 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 返回Toast，由调用者显示 */
	public static Toast showToast(Context context, String text, int length) {
		return Toast.makeText(context, text, length);
	}
}
