/*
 * Shows one picture full screen. The URL comes from the PIC_URL intent extra, and the shared
 * ImageFetcher loads it. resizeImageView then stretches the view to screen width while keeping the
 * aspect ratio. A tap on the content closes the screen, and the lifecycle methods flush the
 * fetcher's cache when the activity pauses and close the cache on destroy.
 */
package com.sl.project.midas.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sollavo.crazyad.cache.ImageFetcher;
import com.sollavo.crazyad.cache.ImageWorker;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.pages.BaseActivity;
import com.sl.project.midas.utils.Utils;

public class PicDetailActivity extends BaseActivity implements ImageWorker.ResizeImageView {
	private ImageFetcher mImageFetcher;

	public static final String PIC_URL = "picURL";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_details);

		ImageView mPic = (ImageView) findViewById(R.id.pic);

		initImageFetcher();
		// Passing this makes the fetcher call resizeImageView with the loaded bitmap.
		mImageFetcher.loadImage(getIntent().getStringExtra(PIC_URL), mPic, null, null, this);

		findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initImageFetcher() {
		mImageFetcher = ImageFetcher.getInstance();
		mImageFetcher.setLoadingImage(R.drawable.image_default);
		mImageFetcher.setDefaultImageSize(Utils.getScreenWidth(this), -1);
	}

	@Override
	public void onBackPressed() {// 返回
		finish();
	}

	@Override
	public Bitmap resizeImageView(ImageView imageView, Bitmap value) {

		int width = Utils.getScreenWidth(this);

		// Keeps the aspect ratio: an 800x600 bitmap on a 1080-wide screen gives 600/800*1080 =
		// 810; the cast truncates any fraction.
		int height = (int) ((float) value.getHeight() / (float) value.getWidth() * width);
		// The cast requires the view's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

		params.width = width;
		params.height = height;

		imageView.setLayoutParams(params);
		return value;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets loading resume after onPause told pending tasks to exit early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops pending loads from the shared fetcher and writes its cache out before the screen
		// goes away.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}
}
