/*
 * Builds the loading dialog from dlg_loading on a transparent window background, so only the
 * layout's own drawing shows. Because it cannot be cancelled, the back key does not close it and
 * the caller has to dismiss it.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.coder.peoplearn.activity.R;

public class MyPublicDialog {
	/**
	 * 加载中的对话框
	 */
	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new CustomDialog(context, R.layout.dlg_loading);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		return dialog;
	}
}
