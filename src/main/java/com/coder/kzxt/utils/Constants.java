/*
 * Static storage paths and a shared thread pool. ROOT is read once, when the class loads, so the
 * paths stay fixed for the process. The cached pool starts threads as needed and reuses idle ones.
 */
package com.coder.kzxt.utils;

import android.os.Build;
import android.os.Environment;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 全局常量
 */
public class Constants {
	private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/peoplearn/";
	// 个人主题背景图的保存目录
	public static final String BG_PIC_URL = ROOT + "bg/";
	// 二维码的保存目录
	public static final String CODE_PIC_URL = ROOT + "code/";
	// AsyncTask 执行的线程池
	public static final Executor exec = Executors.newCachedThreadPool();
	public static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= 11;
}
