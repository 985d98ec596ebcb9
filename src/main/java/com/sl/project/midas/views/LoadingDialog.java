package com.sl.project.midas.views;

import android.content.Context;

import com.sollavo.crazyad.merchant.R;

public class LoadingDialog {
	private static LoadingDialog sInstince;

	private CustomDialog mCustomDialog;

	private LoadingDialog(Context context) {
		mCustomDialog = new CustomDialog(context, R.layout.view_loading,
				R.style.LoadingDialog);
		mCustomDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * The first caller's context builds the one shared dialog; contexts passed on later calls are
	 * ignored.
	 */
	public static LoadingDialog getInstince(Context context) {
		return sInstince == null ? (sInstince = new LoadingDialog(context))
				: sInstince;
	}

	public void show() {
		mCustomDialog.show();
	}

	public void dismiss() {
		mCustomDialog.dismiss();
	}

}
