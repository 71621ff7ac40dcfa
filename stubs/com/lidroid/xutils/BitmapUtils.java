/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement with the
 * members the app calls. It loads an image off the main thread, keeps it in a memory cache for the expiry
 * time, and calls back on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Map<String, Long> cachedAt = new HashMap<String, Long>();
	private boolean memoryCacheEnabled = true;
	private long cacheExpiry = Long.MAX_VALUE;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void configDefaultCacheExpiry(long expiry) {
		cacheExpiry = expiry;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = new BitmapDisplayConfig(bitmapConfig);
		final Bitmap cached = cached(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(uri).openStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = config.getBitmapConfig();
					bitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap loaded = bitmap;
				if (loaded != null && memoryCacheEnabled) {
					synchronized (cache) {
						cache.put(uri, loaded);
						cachedAt.put(uri, SystemClock.elapsedRealtime());
					}
				}
				mainHandler.post(new Runnable() {
					public void run() {
						if (loaded != null) {
							callBack.onLoadCompleted(container, uri, loaded, config, BitmapLoadFrom.URI);
						} else {
							callBack.onLoadFailed(container, uri, null);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap cached(String uri) {
		synchronized (cache) {
			Long at = cachedAt.get(uri);
			if (!memoryCacheEnabled || at == null || SystemClock.elapsedRealtime() - at > cacheExpiry) {
				return null;
			}
			return cache.get(uri);
		}
	}
}
