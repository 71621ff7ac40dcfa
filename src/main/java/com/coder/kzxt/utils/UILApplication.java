/*
 * Application subclass that sets a static instance in onCreate and sets up the universal image
 * loader with its default configuration. getInstance returns null until onCreate has run.
 * addActivity appends every activity passed to it to a list that nothing shown here shrinks.
 */
package com.coder.kzxt.utils;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class UILApplication extends Application {
	private static UILApplication instance;
	// 打开过的 activity
	private List<Activity> activityList = new ArrayList<Activity>();

	public static UILApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
