package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain ViewGroup (no tiles are drawn) holding its
 * BaiduMap, with a logo ImageView and ZoomControls as children like the real view.
 */
public class MapView extends FrameLayout {

	private final BaiduMap mMap;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);
		// 地图 logo 与缩放控件
		addView(new ImageView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));
		addView(new ZoomControls(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** 没有地图引擎，无需恢复或暂停 */
	public void onResume() {
	}

	public void onPause() {
	}

	/** 销毁地图：清除所有覆盖物与信息窗 */
	public void onDestroy() {
		mMap.clear();
	}
}
