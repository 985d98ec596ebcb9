/*
 * Lets a screen take an image from the camera or the gallery, crop it with the system crop intent,
 * and read the crop back as a Bitmap. showChoosePicDialog offers both sources. Either result goes
 * to startPhotoZoom: the camera's timestamped file in external storage, or the gallery's content
 * Uri. The Activity or support Fragment in mParent launches every intent and must forward its
 * onActivityResult here, which routes on the three request codes. onDestroy deletes both the
 * camera file and the crop file.
 */
package com.sl.project.midas.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sollavo.crazyad.merchant.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 选择图片工具类
 * 
 * @param <T>
 */

public class ChoosePicUtil<T> {
	/* 用来标识请求照相功能的activity */
	private static final int PHOTOGRAPH = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTOZOOM = 2;
	/* 裁剪的结果数据 */
	private static final int PHOTORESOULT = 3;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int NONE = 0;
	/**
	 * Crop output size, read at each startPhotoZoom, so a change applies to the next crop.
	 */
	public int mOutputX;
	public int mOutputY;
	/**
	 * Must be an Activity or a support Fragment, or no intent is launched.
	 */
	private T mParent;
	private Context mContext;
	private AlertDialog mAlertDialog;
	private File tmpImage;
	private String mImageName;

	private int mAspectX;
	private int mAspectY;

	public ChoosePicUtil(T obj, Context context, int aspectX, int aspectY,
			int outX, int outY) {
		this.mParent = obj;
		this.mContext = context;
		this.mAspectX = aspectX;
		this.mAspectY = aspectY;
		this.mOutputX = outX;
		this.mOutputY = outY;
	}

	public void onDestroy() {
		if (tmpImage != null && tmpImage.isFile()) {
			tmpImage.delete();
			tmpImage = null;
		}
		if (photo != null && photo.isFile()) {
			photo.delete();
			photo = null;
		}
	}

	private File photo;

	/**
	 * 处理拍照、选图和裁剪的返回结果
	 * 
	 * @return 裁剪完成时为裁剪后的图片，否则为null
	 */
	public Bitmap onActivityResult(final int requestCode, int resultCode,
			Intent data) {

		// NONE is 0, the value of Activity.RESULT_CANCELED, so cancelling any step ends the flow
		// here.
		if (resultCode == NONE)
			return null;

		// mImageName starts with "/", so concatenation gives the same file takePicture passed as
		// EXTRA_OUTPUT. The camera may return no data, so this branch runs before the null check.
		if (requestCode == PHOTOGRAPH) {
			// 设置文件保存路径这里放在跟目录下
			photo = new File(Environment.getExternalStorageDirectory()
					+ mImageName);
			startPhotoZoom(Uri.fromFile(photo));
		}

		if (data == null)
			return null;

		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		} else if (requestCode == PHOTORESOULT) {
			// 删除拍照图片缓存
			if (photo != null && photo.isFile()) {
				photo.delete();
				photo = null;
			}

			Bitmap bitmap = null;
			// Extras only decide whether decoding runs; the bitmap itself is read from
			// tmpFilePath, where the crop wrote through EXTRA_OUTPUT.
			Bundle extras = data.getExtras();
			if (extras != null) {
				bitmap = BitmapFactory.decodeFile(tmpFilePath);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				if (bitmap != null)
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
			}
			return bitmap;
		}
		return null;
	}

	/**
	 * Set once per instance from a 14-digit timestamp, so every crop by one instance reuses and
	 * overwrites this single file.
	 */
	private String tmpFilePath = Environment.getExternalStorageDirectory()
			+ "/" + getStringToday() + ".jpg";

	/**
	 * 
	 * ChoosePicUtil:显示选择图片的对话框
	 * 
	 */

	public void showChoosePicDialog(String title) {

		mAlertDialog = new AlertDialog.Builder(mContext).create();

		mAlertDialog.show();

		Window window = mAlertDialog.getWindow();

		window.setContentView(R.layout.choose_pic_dialog);

		if (Utils.isNotBlankString(title))
			((TextView) window.findViewById(R.id.title)).setText(title);

		window.findViewById(R.id.camera).setOnClickListener(listener);

		window.findViewById(R.id.gallery).setOnClickListener(listener);

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each button launches its intent before dismissing the dialog; clicks on other views
			// do nothing.
			switch (v.getId()) {
			case R.id.camera:
				takePicture();
				mAlertDialog.dismiss();
				break;

			case R.id.gallery:
				choosePicture();
				mAlertDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	private void startActivityForResult(Intent intent, int reqCode) {
		// For any other parent type neither branch matches and the request is dropped without
		// error.
		if (mParent instanceof Activity) {
			((Activity) mParent).startActivityForResult(intent, reqCode);
		} else if (mParent instanceof Fragment) {
			((Fragment) mParent).startActivityForResult(intent, reqCode);
		}
	}

	private void choosePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);

		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);

		startActivityForResult(intent, PHOTOZOOM);
	}

	/** 时间字符串:用作图片名称 */
	private String getStringToday() {
		Date currentTime = new Date();

		// Second resolution, so two calls within the same second produce the same name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.US);

		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 
	 * 调用相机:保存图片到SD卡的根目录下
	 */
	private void takePicture() {

		// Kept so onActivityResult can rebuild the same File after the camera returns.
		mImageName = "/camera_" + getStringToday() + ".jpg";

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), mImageName)));

		startActivityForResult(intent, PHOTOGRAPH);
	}

	/**
	 * 
	 * 返回截图处理结果
	 */

	public File getResultImageFile() {
		// Null until a crop has started, and again after deleteResultImageFile or onDestroy.
		return tmpImage;
	}

	/**
	 * 
	 * 删除缓存文件
	 */
	public void deleteResultImageFile() {
		if (tmpImage != null && tmpImage.isFile()) {
			tmpImage.delete();
			tmpImage = null;
		}
	}

	/* 裁剪图片 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		
		intent.putExtra("crop", "true");
		
		intent.putExtra("aspectX", mAspectX);
		
		intent.putExtra("aspectY", mAspectY);
		
		intent.putExtra("outputX", mOutputX);
		
		intent.putExtra("outputY", mOutputY);

		// The crop is asked both to return data and to write to tmpFilePath; only the file is read
		// back.
		intent.putExtra("return-data", true);

		// Null when storage is not mounted or the file cannot be created.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());

		startActivityForResult(intent, PHOTORESOULT);
	}

	/* 返回临时文件的Uri */
	private Uri getTempUri() {
		File tempFile = getTempFile();
		return tempFile == null ? null : Uri.fromFile(tempFile);
	}

	/* 返回文件位置 若不存在则创建 */
	private File getTempFile() {
		if (Utils.isSDCARDMounted()) {

			tmpImage = new File(tmpFilePath);
			try {
				// createNewFile returns false for an existing file, which is still returned and
				// reused.
				tmpImage.createNewFile();

				return tmpImage;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
