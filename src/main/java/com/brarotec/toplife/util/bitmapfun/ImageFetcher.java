package com.brarotec.toplife.util.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.brarotec.toplife.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs (or local paths) on a small thread pool, downscaled to the set size
 * (0 = full size), into ImageViews; the optional ImageCache keeps them in memory and on disk.
 */
public class ImageFetcher {
	private static final ExecutorService pool = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageFetcher");
					t.setDaemon(true);
					return t;
				}
			});
	private Handler handler = new Handler(Looper.getMainLooper());
	private ImageCache cache;
	private int loadingImage;
	private int width;
	private int height;

	public ImageFetcher(Context context, int width, int height) {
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
		final String key = url + "#" + w + "x" + h;
		view.setTag(R.id.util_image_key, url == null ? null : key);
		Bitmap bitmap = cache == null || url == null ? null : cache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		} else {
			view.setImageDrawable(null);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = fetch(url, w, h);
				if (result == null) {
					return;
				}
				if (cache != null) {
					cache.addBitmapToMemCache(key, result);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(view.getTag(R.id.util_image_key))) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url, int w, int h) {
		try {
			boolean remote = url.startsWith("http://") || url.startsWith("https://");
			File file = !remote ? new File(url) : cache != null ? cache.getDiskFile(url) : null;
			byte[] data;
			if (file != null && file.exists()) {
				data = read(new FileInputStream(file));
			} else if (remote) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				try {
					data = read(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				if (file != null) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				}
			} else {
				return null;
			}
			return decode(data, w, h);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	private static Bitmap decode(byte[] data, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (w > 0 && h > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
