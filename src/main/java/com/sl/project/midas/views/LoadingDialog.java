package com.sl.project.midas.views;

import android.content.Context;

import com.sollavo.crazyad.merchant.R;

public class LoadingDialog {
	private static LoadingDialog sInstince;

	private CustomDialog mCustomDialog;
	private Context mContext;

	private LoadingDialog(Context context) {
		mContext = context;
		mCustomDialog = new CustomDialog(context, R.layout.view_loading,
				R.style.LoadingDialog);
		mCustomDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * One shared dialog, built again when another screen asks for it, so that it never shows on a
	 * finished screen's window.
	 */
	public static LoadingDialog getInstince(Context context) {
		return sInstince == null || sInstince.mContext != context
				? (sInstince = new LoadingDialog(context)) : sInstince;
	}

	public void show() {
		mCustomDialog.show();
	}

	public void dismiss() {
		mCustomDialog.dismiss();
	}

}
