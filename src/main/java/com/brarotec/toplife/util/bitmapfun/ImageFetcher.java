/*
 * Fills ImageViews from URLs or local paths. load checks the memory cache, shows a placeholder,
 * then runs fetch on a shared pool; fetch gets a file from disk or the network and decode scales
 * it down to the target size. The result is posted to the main thread and shown only if the view
 * still wants that exact request. Without an ImageCache nothing is kept, and each download goes to
 * a temporary file that is deleted after decoding.
 */
package com.brarotec.toplife.util.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.util.Util;
import com.brarotec.toplife.util.downpic.DownFileUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs (or local paths) on a small thread pool, downscaled to the set size
 * (0 = full size), into ImageViews; the optional ImageCache keeps them in memory and on disk.
 */
public class ImageFetcher {
	/**
	 * Three daemon threads shared by every fetcher, so they never keep the process alive.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageFetcher");
					t.setDaemon(true);
					return t;
				}
			});
	/**
	 * Views may only be touched on the main thread, so results are posted through this handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private ImageCache cache;
	private File tempDir;
	private int loadingImage;
	private int width;
	private int height;

	public ImageFetcher(Context context, int width, int height) {
		// Holds temporary downloads when no ImageCache is set.
		tempDir = context.getCacheDir();
		this.width = width;
		this.height = height;
	}

	public ImageFetcher(Context context, int size) {
		this(context, size, size);
	}

	public void setImageCache(ImageCache cache) {
		this.cache = cache;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setImageSize(int size) {
		width = size;
		height = size;
	}

	public void loadImage(String url, ImageView imageView) {
		load(url, imageView, width, height);
	}

	public void loadImage1(String path, ImageView imageView, int w, int h) {
		load(path, imageView, w, h);
	}

	private void load(final String url, final ImageView view, final int w, final int h) {
		// Size is part of the key, so one URL at 100x100 and at 200x200 is cached as "url#100x100"
		// and "url#200x200".
		final String key = url + "#" + w + "x" + h;
		// Records the latest request on the view; a recycled view's older result no longer
		// matches, and a null url matches nothing.
		view.setTag(R.id.util_image_key, url == null ? null : key);
		// the picture the view had when first seen (its layout's), shown for no URL and while loading
		Drawable[] first = (Drawable[]) view.getTag(R.id.util_image_first);
		if (first == null) {
			first = new Drawable[] { view.getDrawable() };
			view.setTag(R.id.util_image_first, first);
		}
		// A memory hit is shown at once with no placeholder.
		Bitmap bitmap = cache == null || url == null ? null : cache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		if (url == null || url.length() == 0) {
			view.setImageDrawable(first[0]);
			return;
		}
		// Shows the loading resource if one is set, else the view's first picture.
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		} else {
			view.setImageDrawable(first[0]);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = fetch(url, w, h);
				// A failed fetch leaves the placeholder in place.
				if (result == null) {
					return;
				}
				if (cache != null) {
					cache.addBitmapToMemCache(key, result);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the result if the view was given another request meanwhile, as
						// happens in recycled list rows.
						if (key.equals(view.getTag(R.id.util_image_key))) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/** Downloads through the disk cache, or through a file dropped after decoding without one. */
	private Bitmap fetch(String url, int w, int h) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return decode(new File(url), w, h);
		}
		// The thread id in the temporary name keeps two threads fetching the same URL from writing
		// one file.
		File file = cache != null ? cache.getDiskFile(url) : new File(tempDir,
				Util.getImgFileName(url) + Thread.currentThread().getId());
		// A file already on disk skips the download.
		if (!file.exists() && !DownFileUtil.save(url, file)) {
			return null;
		}
		Bitmap bitmap = decode(file, w, h);
		if (cache == null) {
			// Without a cache the temporary copy is removed once decoded.
			file.delete();
		}
		return bitmap;
	}

	private static Bitmap decode(File file, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A width or height of 0 decodes at full size.
		if (w > 0 && h > 0) {
			// The first pass reads only the image's dimensions.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			int sample = 1;
			// The sample doubles while the halved image still meets both targets: 1000x800 at
			// 200x200 gives sample 4, about 250x200.
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
