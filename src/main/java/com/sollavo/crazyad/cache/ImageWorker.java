/*
 * Loads pictures into ImageViews off the main thread through a shared pool of three threads, and
 * keeps decoded bitmaps in an LRU memory cache keyed by the data string. loadImage records which
 * data each view last asked for. A worker fetches through the subclass's processBitmap only if
 * that request is still current and no early exit happened since it was queued. The main thread
 * shows the result only under the same checks. setPauseWork holds workers back before they fetch,
 * and setExitTasksEarly discards the loads already queued.
 */
package com.sollavo.crazyad.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片到ImageView：先显示加载图，在后台线程取得图片，再回到主线程显示。
 * 取图由子类processBitmap完成；这里管内存缓存、暂停和提前退出。
 */
public abstract class ImageWorker {

	/** 图片显示前对其调整（在主线程调用，可改ImageView的大小） */
	public interface ResizeImageView {
		Bitmap resizeImageView(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * Static, so every ImageWorker instance shares these three threads.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	protected Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private LruCache<String, Bitmap> mMemoryCache;
	private int mLoadingImage;
	/**
	 * Read by paused workers to leave their wait; volatile because it is written on whatever
	 * thread calls setExitTasksEarly.
	 */
	private volatile boolean mExitTasksEarly = false;
	/** 每次setExitTasksEarly(true)加一：之前开始的加载就此作废 */
	private volatile int mExitCount;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	/** 每个ImageView最后一次要显示的图片，旧的加载结果不再显示 */
	private Map<ImageView, String> mPendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	protected ImageWorker(Context context) {
		mContext = context;
		// 内存缓存用最大内存的1/8
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures entries in bytes, so the 1/8 limit is a byte budget. With a 256 MB heap
				// it is 32 MB, about eight 1000x1000 ARGB_8888 bitmaps of 4 MB each.
				return value.getByteCount();
			}
		};
	}

	/** 取得图片，在后台线程调用；失败返回null */
	protected abstract Bitmap processBitmap(String data);

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/**
	 * Shows the loading image (or loadingDrawable when given), then the picture of data (an URL or
	 * a local file path) passed through resizer. progressBar, when given, shows while loading.
	 */
	public void loadImage(final String data, final ImageView imageView, final ProgressBar progressBar,
			Drawable loadingDrawable, final ResizeImageView resizer) {
		// Empty or null data skips the cache lookup.
		Bitmap cached = TextUtils.isEmpty(data) ? null : mMemoryCache.get(data);
		if (cached != null) {
			// Clearing the view's pending entry keeps an older load, still in flight for this
			// view, from replacing the cached picture later.
			mPendingViews.remove(imageView);
			setImageBitmap(imageView, cached, resizer);
			return;
		}
		if (loadingDrawable != null) {
			imageView.setImageDrawable(loadingDrawable);
		} else {
			imageView.setImageResource(mLoadingImage);
		}
		if (TextUtils.isEmpty(data)) {
			// Removing the pending entry leaves the placeholder in place even if an earlier load
			// for this view finishes.
			mPendingViews.remove(imageView);
			return;
		}
		mPendingViews.put(imageView, data);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// Captures the exit generation at queue time; a later setExitTasksEarly(true) bumps it and
		// so voids this load.
		final int exitCount = mExitCount;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				waitWhilePaused();
				Bitmap bitmap = null;
				// Skips the fetch when an exit came in while the task was queued or paused, or
				// when the view was given other data meanwhile; bitmap then stays null.
				if (exitCount == mExitCount && data.equals(mPendingViews.get(imageView))) {
					bitmap = processBitmap(data);
				}
				if (bitmap != null) {
					// Cached even if the view no longer wants it, so a later request for the same
					// data hits memory.
					mMemoryCache.put(data, bitmap);
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressBar != null) {
							// The progress bar hides even when the result is dropped.
							progressBar.setVisibility(View.GONE);
						}
						// remove(key, value) both checks that this view still wants this data and
						// clears the entry, so two loads of the same data cannot both show it.
						if (result != null && exitCount == mExitCount && mPendingViews.remove(imageView, data)) {
							setImageBitmap(imageView, result, resizer);
						}
					}
				});
			}
		});
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap, ResizeImageView resizer) {
		imageView.setImageBitmap(resizer != null ? resizer.resizeImageView(imageView, bitmap) : bitmap);
	}

	/** 暂停时，未开始的加载等待，直到取消暂停 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			// Only unpausing wakes the waiters; pausing just makes new waits block.
			if (!pauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	private void waitWhilePaused() {
		synchronized (mPauseWorkLock) {
			// Loops to guard against spurious wakeups and ends early once an exit is requested. An
			// interrupt also ends the wait, and the worker then goes on to its checks.
			while (mPauseWork && !mExitTasksEarly) {
				try {
					mPauseWorkLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * 为true时，已开始而未完成的加载不再取图，也不再显示；之后开始的加载照常（如下一个界面onCreate里的加载，
	 * 在它onResume设回false之前）
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		if (exitTasksEarly) {
			// Setting false leaves the count unchanged, so loads queued between true and false
			// still run.
			mExitCount++;
		}
		// 唤醒暂停中的加载，让它们退出
		synchronized (mPauseWorkLock) {
			// Wakes paused workers so they see mExitTasksEarly and leave the wait, then skip their
			// fetch because their captured count is stale.
			mPauseWorkLock.notifyAll();
		}
	}

	protected void clearMemoryCache() {
		mMemoryCache.evictAll();
	}
}
