/*
 * Stand-in for Baidu's analytics SDK (com.baidu.mobstat), which no registry serves.
 * Only the members the app calls; it logs each call and sends nothing.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.d(TAG, "event " + eventId + " " + label + " x" + acc);
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "resume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "pause " + activity.getClass().getSimpleName());
	}

	public static void onResume(Fragment fragment) {
		Log.d(TAG, "resume " + fragment.getClass().getSimpleName());
	}

	public static void onPause(Fragment fragment) {
		Log.d(TAG, "pause " + fragment.getClass().getSimpleName());
	}
}
