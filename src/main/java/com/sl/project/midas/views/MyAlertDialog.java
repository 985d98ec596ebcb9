/*
 * Wraps an AlertDialog whose window content is replaced by a caller-supplied layout, then exposes
 * setters for its title, message and two buttons. Either constructor builds and shows the dialog
 * at once, so the dialog is already on screen when the object exists and each setter changes the
 * visible views directly. A button's text and its click listener are set separately, and a button
 * is forced visible only when a listener is passed. dismiss, cancel and setCancelable forward to
 * the underlying dialog.
 */
package com.sl.project.midas.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sollavo.crazyad.merchant.R;

/**
 * 自定义的AlertDialog实现,主要修改默认的样式
 * 
 * 
 */
public class MyAlertDialog {
	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;
	private AlertDialog ad;

	/**
	 * The dialog is shown here, before its content view is set, so the caller gets back an already
	 * visible dialog.
	 */
	public MyAlertDialog(Context ctx, int layoutResId) {
		ad = new AlertDialog.Builder(ctx).create();
		ad.show();
		Window mWindow = ad.getWindow();
		mWindow.setContentView(layoutResId);
		// The layout passed as layoutResId must hold title, message, ok and cancel views. A missing id
		// leaves that field null, and its setter then throws.
		titleView = (TextView) mWindow.findViewById(R.id.title);
		messageView = (TextView) mWindow.findViewById(R.id.message);
		okButton = (Button) mWindow.findViewById(R.id.ok);
		cancelButton = (Button) mWindow.findViewById(R.id.cancel);
	}

	/**
	 * Walks up getParent() to the outermost activity and builds the dialog on that one, so an
	 * activity embedded inside another still gets a dialog on the top-level activity; with no
	 * parent the loop does nothing and act itself is used.
	 */
	public MyAlertDialog(Activity act, int layoutResId) {
		Activity activity = act;
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		ad = new AlertDialog.Builder(activity).create();
		ad.show();
		Window mWindow = ad.getWindow();
		mWindow.setContentView(layoutResId);
		titleView = (TextView) mWindow.findViewById(R.id.title);
		messageView = (TextView) mWindow.findViewById(R.id.message);
		okButton = (Button) mWindow.findViewById(R.id.ok);
		cancelButton = (Button) mWindow.findViewById(R.id.cancel);
	}

	/**
	 * 设置Title内容
	 * 
	 * @param strId
	 */
	public void setTitle(int strId) {
		titleView.setText(strId);
	}

	/**
	 * 设置Title内容
	 * 
	 * @param str
	 */
	public void setTitle(String str) {
		titleView.setText(str);
	}

	/**
	 * 设置Message文字的大小(sp)
	 * 
	 * @param size
	 *            text size
	 */
	public void setMessageTextSize(int size) {
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * 设置Message内容的字符串id
	 * 
	 * @param strId
	 */
	public void setMessage(int strId) {
		messageView.setText(strId);
	}

	/**
	 * 设置Message内容的字符串
	 * 
	 * @param str
	 */
	public void setMessage(String str) {
		messageView.setText(str);
	}

	/**
	 * 设置Message内容的字符串
	 * 
	 * @param str
	 */
	public void setHtmlMessage(Spanned str) {
		messageView.setText(str);
	}

	/**
	 * 设置确认按钮内容
	 * 
	 * @param str
	 *            设置按钮上的文字信息，如果为null，则使用默认值
	 * @param listener
	 *            设置按钮相应事件over
	 */
	public void setPositiveButton(String str, android.view.View.OnClickListener listener) {
		// A null text keeps the label from the layout. A null listener leaves both the current
		// handler and the visibility unchanged, so the button then shows only if the layout
		// already makes it visible.
		if (str != null) {
			okButton.setText(str);
		}
		if (listener != null) {
			okButton.setOnClickListener(listener);
			okButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置确认按钮内容,如果ResId为-1，则使用默认的内容
	 * 
	 * @param btnStrId
	 * @param listener
	 */
	public void setPositiveButton(int btnStrId, android.view.View.OnClickListener listener) {
		// -1 is the only value that skips setText; any other value is passed to setText as a
		// string resource id.
		if (btnStrId != -1) {
			okButton.setText(btnStrId);
		}
		if (listener != null) {
			okButton.setOnClickListener(listener);
			okButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置确认按钮的背景资源
	 * 
	 * @param resId
	 *            设置按钮的背景资源
	 */
	public void setPositiveButtonBackground(int resId) {
		if (resId != -1) {
			okButton.setBackgroundResource(resId);
		}
	}

	/**
	 * 设置取消按钮内容
	 * 
	 * @param str
	 *            设置按钮上的文字信息，如果为null，则使用默认值
	 * @param listener
	 *            设置按钮相应事件over
	 */
	public void setNegativeButton(String str, android.view.View.OnClickListener listener) {
		if (str != null) {
			cancelButton.setText(str);
		}
		if (listener != null) {
			cancelButton.setOnClickListener(listener);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置取消按钮内容,如果resId为-1，则使用默认内容
	 * 
	 * @param btnStrId
	 * @param listener
	 */
	public void setNegativeButton(int btnStrId, android.view.View.OnClickListener listener) {
		if (btnStrId != -1) {
			cancelButton.setText(btnStrId);
		}
		if (listener != null) {
			cancelButton.setOnClickListener(listener);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置取消按钮的背景资源
	 * 
	 * @param resId
	 *            该值如果为-1，则不更改背景，等于在xml里设置
	 */
	public void setNegativeButtonBackground(int resId) {
		if (resId != -1) {
			cancelButton.setBackgroundResource(resId);
		}
	}

	public void dismiss() {
		ad.dismiss();
	}

	public void cancel() {
		// Unlike dismiss, this takes the dialog's cancel path, which also notifies a cancel
		// listener if one is set on the dialog; this class sets none.
		ad.cancel();
	}

	public void setCancelable(boolean cancel) {
		// Controls whether the back key can close the dialog; closing on an outside touch is not
		// configured here.
		ad.setCancelable(cancel);
	}
}
