/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the display settings a load used.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {
	private final Bitmap.Config bitmapConfig;

	public BitmapDisplayConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}
}
