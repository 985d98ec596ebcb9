/*
 * Keeps one shared holder for an indeterminate progress dialog. Each show call builds a new
 * ProgressDialog for the given context and replaces the field, so dismiss closes only the most
 * recent one. The back key can cancel the dialog, but touching outside cannot.
 */
package com.sl.project.midas.views;

import android.app.ProgressDialog;
import android.content.Context;

import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.application.ProjectApp;

public class OriginLoadingDialog {
	public static OriginLoadingDialog sInstince;
	public ProgressDialog dialog;

	private OriginLoadingDialog() {
	}

	public static OriginLoadingDialog getInstince() {
		return sInstince == null ? (sInstince = new OriginLoadingDialog())
				: sInstince;
	}

	public void show(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage(ProjectApp.getInstince().getString(R.string.loading));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void show(Context context, String message) {
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Throws NullPointerException if called before any show.
	 */
	public void dismiss() {
		dialog.dismiss();
	}

}
