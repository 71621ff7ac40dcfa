/*
 * Dialog with no title bar; requestWindowFeature has to come before setContentView, or the window
 * throws.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 显示指定布局、没有标题的对话框
 */
public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int layoutId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
	}
}
