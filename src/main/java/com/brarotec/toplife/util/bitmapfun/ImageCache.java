/*
 * Pairs a memory LRU of decoded bitmaps with a folder of downloaded files, one instance per unique
 * name. findOrCreateCache hands the same instance to every caller that passes the same name, and
 * ImageFetcher uses both parts.
 */
package com.brarotec.toplife.util.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.brarotec.toplife.util.Util;

import java.io.File;
import java.util.HashMap;

/** A memory LruCache of decoded bitmaps plus a folder of downloaded files under the cache dir. */
public class ImageCache {
	/**
	 * Process-wide registry, so every caller with the same name shares one memory cache and one
	 * folder.
	 */
	private static HashMap<String, ImageCache> caches = new HashMap<String, ImageCache>();
	private LruCache<String, Bitmap> memCache;
	private File diskDir;

	public ImageCache(Context context, String uniqueName) {
		// The limit is in bytes, an eighth of the heap limit (a 64 MB heap gives 8 MB), and sizeOf
		// also counts bytes so the units match.
		memCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		diskDir = new File(context.getCacheDir(), uniqueName);
		// Created up front so downloads can write straight into it.
		diskDir.mkdirs();
	}

	/**
	 * Synchronized so two threads cannot build two caches for one name; only the first caller's
	 * context is used.
	 */
	public static synchronized ImageCache findOrCreateCache(Context context, String uniqueName) {
		ImageCache cache = caches.get(uniqueName);
		if (cache == null) {
			cache = new ImageCache(context, uniqueName);
			caches.put(uniqueName, cache);
		}
		return cache;
	}

	Bitmap getBitmapFromMemCache(String key) {
		return memCache.get(key);
	}

	void addBitmapToMemCache(String key, Bitmap bitmap) {
		memCache.put(key, bitmap);
	}

	File getDiskFile(String url) {
		// The file name is the URL's MD5, so the same URL always maps to the same file.
		return new File(diskDir, Util.getImgFileName(url));
	}
}
