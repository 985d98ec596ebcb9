package com.sl.project.midas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavo.crazyad.merchant.R;

/**
 * 页面顶部的标题栏：左按钮、标题和右按钮（在rl_right_btn_container中）。
 * The buttons stay hidden until a listener is set for them.
 */
public class HeaderBar extends RelativeLayout {

	public Button leftBtn;
	private Button mRightBtn;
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
		leftBtn = (Button) findViewById(R.id.left_btn);
		mRightBtn = (Button) findViewById(R.id.right_btn);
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
		showButton(leftBtn, listener, icon == -1 ? R.drawable.header_bar_back : icon);
	}

	public void setRightButtonOnClickedListener(OnClickListener listener, int icon) {
		showButton(mRightBtn, listener, icon);
	}

	/** The icons are plain placeholders, so each button also shows the word for what it does. */
	private void showButton(Button button, OnClickListener listener, int icon) {
		button.setBackgroundResource(icon);
		button.setText(icon == R.drawable.ic_drawer ? R.string.header_btn_menu
				: icon == R.drawable.my_order_btn ? R.string.header_btn_orders
				: icon == R.drawable.chat ? R.string.header_btn_chat : R.string.header_btn_back);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
