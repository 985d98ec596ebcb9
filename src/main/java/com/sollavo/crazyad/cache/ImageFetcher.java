/*
 * Fetches pictures for the shared ImageWorker loader. An http or https address is downloaded once
 * into the images folder under the app cache, named by the MD5 of the address, and later requests
 * read that file; any other string is opened as a local path. Either way the file is decoded with
 * a power-of-two subsample chosen from the size given to setDefaultImageSize. One instance serves
 * the app: flushCache trims the folder to its size limit, and closeCache also empties
 * ImageWorker's memory cache.
 */
package com.sollavo.crazyad.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sl.project.midas.application.ProjectApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 应用共用的图片加载器：http(s)地址下载到磁盘缓存（缓存目录下的images）后解码，其他当作本地文件路径。
 */
public class ImageFetcher extends ImageWorker {

	private static final String DISK_CACHE_DIR = "images";
	/** 磁盘缓存上限10MB，flushCache时删除最旧的文件 */
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	/**
	 * Built by the first getInstance(Context) call, under the class lock.
	 */
	private static ImageFetcher sInstance;

	private File mCacheDir;
	private int mImageWidth = -1;
	private int mImageHeight = -1;

	public static ImageFetcher getInstance() {
		return getInstance(ProjectApp.getInstince());
	}

	public static synchronized ImageFetcher getInstance(Context context) {
		if (sInstance == null) {
			// Stores the application context, so the lasting instance holds no Activity passed in
			// by a caller.
			sInstance = new ImageFetcher(context.getApplicationContext());
		}
		return sInstance;
	}

	private ImageFetcher(Context context) {
		super(context);
		mCacheDir = new File(context.getCacheDir(), DISK_CACHE_DIR);
	}

	/**
	 * Decoding keeps the picture at least this large, halving it while it stays so. A side of -1
	 * is not bounded.
	 */
	public void setDefaultImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	@Override
	protected Bitmap processBitmap(String data) {
		File file;
		if (data.startsWith("http://") || data.startsWith("https://")) {
			file = new File(mCacheDir, hashKey(data));
			// A file under the hashed name counts as already downloaded; otherwise a failed
			// download returns null and nothing is decoded.
			if (!file.exists() && !downloadUrlToFile(data, file)) {
				return null;
			}
		} else {
			file = new File(data);
		}
		return decodeFile(file.getPath());
	}

	private boolean downloadUrlToFile(String urlString, File file) {
		mCacheDir.mkdirs();
		// Bytes go to a .tmp file first and are renamed only after a full copy, so an interrupted
		// download never sits under the cache name that the exists() check in processBitmap would
		// accept.
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// A failed rename returns false, so the caller decodes nothing.
			return tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		if (mImageWidth > 0 || mImageHeight > 0) {
			// Doubles the sample size while one more halving would still keep each bounded side at
			// or above its target. Example: a 2000x1500 file with a 480x360 target passes at
			// 1000x750 and at 500x375, then stops because 250 < 480, so inSampleSize is 4 and the
			// bitmap is 500x375.
			while ((mImageWidth <= 0 || options.outWidth / (options.inSampleSize * 2) >= mImageWidth)
					&& (mImageHeight <= 0 || options.outHeight / (options.inSampleSize * 2) >= mImageHeight)) {
				options.inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 地址的MD5作为缓存文件名 */
	private static String hashKey(String key) {
		try {
			// key.getBytes() uses the platform's default charset. %02x prints each byte, negative
			// ones included, as two lowercase hex digits, giving 32 characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 the name falls back to the decimal String.hashCode of the address.
			return String.valueOf(key.hashCode());
		}
	}

	/** 磁盘缓存超过上限时删除最旧的文件 */
	public void flushCache() {
		File[] files = mCacheDir.listFiles();
		if (files == null) {
			return;
		}
		// Sorted newest first, so the running total below counts the newest files first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(rhs.lastModified(), lhs.lastModified());
			}
		});
		long size = 0;
		for (File f : files) {
			size += f.length();
			// Once the total passes 10 MB, every later and older file is deleted too, since size
			// keeps growing. Example: three 4 MB files give totals of 4, 8 and 12 MB, so only the
			// oldest is deleted.
			if (size > DISK_CACHE_SIZE) {
				f.delete();
			}
		}
	}

	/** 整理磁盘缓存并清空内存缓存 */
	public void closeCache() {
		flushCache();
		clearMemoryCache();
	}
}
