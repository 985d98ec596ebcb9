package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu: a small working replacement. It holds the
 * menu (the behind view, on the left, as wide as the screen less the behind offset) and the
 * content (the above view). Showing the menu shows the behind view and moves the content aside
 * by the menu's width; showing the content hides the menu. With sliding disabled the menu never
 * shows. A tap on the strip of content left beside the open menu shows the content again. No
 * drag gestures, shadow or fade are drawn; their settings are kept.
 */
public class SlidingMenu extends FrameLayout {

	private final FrameLayout mBehind; // 菜单
	private final FrameLayout mAbove; // 内容
	private boolean mMenuShowing;
	private boolean mSlidingEnabled = true;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private int mTouchModeAbove;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(getMenuWidth(), LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public View getMenu() {
		return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
	}

	public void showMenu(boolean animate) {
		if (mSlidingEnabled) {
			mMenuShowing = true;
			update();
		}
	}

	public void showContent() {
		mMenuShowing = false;
		update();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu(true);
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
		if (!enabled) {
			showContent();
		}
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		update();
	}

	/** 菜单宽度 = 屏幕宽度 - behind offset */
	public int getMenuWidth() {
		return getResources().getDisplayMetrics().widthPixels - mBehindOffset;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	private void update() {
		int width = getMenuWidth();
		mBehind.getLayoutParams().width = width;
		mBehind.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		mAbove.setTranslationX(mMenuShowing ? width : 0);
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单打开时，点在旁边露出的内容上的触摸由这里处理
		return mMenuShowing && ev.getX() >= getMenuWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && ev.getX() >= getMenuWidth()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
