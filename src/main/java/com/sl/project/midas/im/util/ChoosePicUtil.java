/*
 * Starts the camera or the gallery picker for a chat picture and turns a returned Uri into a file
 * path. The caller's onActivityResult tells the two apart by the request codes; for the camera the
 * photo goes to the File passed in, while the picker returns a Uri that getRealFilePath resolves.
 */
package com.sl.project.midas.im.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 聊天发图片：拍照或从相册选图，结果回到调用者的onActivityResult（拍照4，相册8）
 * */
public class ChoosePicUtil {

	public static final int REQUEST_CODE_TAKE_PICTURE = 4;
	public static final int REQUEST_CODE_CHOOSE_PICTURE = 8;

	/** 拍照，照片存到file */
	public static void takePicture(Activity activity, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full picture to this file instead of
		// returning a thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
	}

	/** 从相册选一张图片 */
	public static void choosePicture(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_PICTURE);
	}

	/** file:或content:的Uri对应的文件路径，查不到时为null */
	public static String getRealFilePath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		String path = null;
		// A Uri without a scheme is treated like a file Uri, and its path is used as is.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// A content Uri is resolved by asking its provider for the DATA column; a null cursor
			// or one with no rows leaves path null.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				// Closed whenever the query returned a cursor, whether or not a row was found.
				cursor.close();
			}
		}
		// Any scheme other than file or content also ends here with null.
		return path;
	}
}
