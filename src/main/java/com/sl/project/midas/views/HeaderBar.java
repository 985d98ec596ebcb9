package com.sl.project.midas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavo.crazyad.merchant.R;

/**
 * 页面顶部的标题栏：左按钮、标题和右按钮（在rl_right_btn_container中）。
 * The buttons stay hidden until a listener is set for them.
 */
public class HeaderBar extends RelativeLayout {

	public ImageButton leftBtn;
	private ImageButton mRightBtn;
	private TextView mTitle;

	public HeaderBar(Context context) {
		this(context, null);
	}

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_header_bar, this);
		// A background given by the layout that places the bar is kept.
		if (getBackground() == null) {
			setBackgroundResource(R.color.header_bar_background);
		}
		leftBtn = (ImageButton) findViewById(R.id.left_btn);
		mRightBtn = (ImageButton) findViewById(R.id.right_btn);
		mTitle = (TextView) findViewById(R.id.header_title);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	/**
	 * @param icon 按钮图标，-1为默认的返回图标
	 */
	public void setLeftButtonOnClickedListener(OnClickListener listener, int icon) {
		leftBtn.setImageResource(icon == -1 ? R.drawable.header_bar_back : icon);
		leftBtn.setOnClickListener(listener);
		leftBtn.setVisibility(View.VISIBLE);
	}

	public void setRightButtonOnClickedListener(OnClickListener listener, int icon) {
		mRightBtn.setImageResource(icon);
		mRightBtn.setOnClickListener(listener);
		mRightBtn.setVisibility(View.VISIBLE);
	}
}
