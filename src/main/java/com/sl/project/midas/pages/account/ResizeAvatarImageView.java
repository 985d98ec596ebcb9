/*
 * Image-loader resize hook that rebuilds each downloaded avatar bitmap to 64 by 64 dp, converted
 * to pixels, using the context given at construction.
 */
package com.sl.project.midas.pages.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sollavo.crazyad.cache.ImageWorker;
import com.sl.project.midas.utils.Utils;

public class ResizeAvatarImageView implements ImageWorker.ResizeImageView {
	private Context mContext;
	
	public ResizeAvatarImageView(Context context) {
		mContext = context;
	}
	@Override
	public Bitmap resizeImageView(ImageView imageView, Bitmap bitmap) {
        return com.sollavo.crazyad.cache.Utils.rebuildBitmap( mContext, bitmap, 
        		Utils.dipToPixel(64),
        		Utils.dipToPixel(64));
	}
}
