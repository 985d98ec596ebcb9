/*
 * Scales a bitmap to exactly width by height pixels with filtering, whatever its aspect ratio.
 */
package com.sollavo.crazyad.cache;

import android.content.Context;
import android.graphics.Bitmap;

public class Utils {

	/** 将图片缩放为 width x height 像素 */
	public static Bitmap rebuildBitmap(Context context, Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
