/*
 * Thin wrapper that passes verbose log messages on to android.util.Log.
 */
package com.coder.kzxt.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class L {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
