/*
 * Dialog built from a theme style and a content layout, both given as resource ids.
 */
package com.sl.project.midas.views;

import android.app.Dialog;
import android.content.Context;

/**
 * 以指定布局和样式显示的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
	}
}
