/*
 * Resolves image URLs to bitmaps through three tiers: an in-memory map of soft references, files
 * on disk named from the URL, and a background download that reports through a callback. getBitmap
 * and getADBitmap follow the same path and differ only in which disk decoder they call. Each
 * lookup holds one static lock that addBitmap also uses. A bitmap found in memory or on disk is
 * returned directly, while a download returns null at once and delivers its result later through
 * ImageCallback.imageLoaded.
 */
package com.brarotec.toplife.logic;

import android.graphics.Bitmap;

import com.brarotec.toplife.Constant;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.listener.OnLoadListener;
import com.brarotec.toplife.logic.model.LoadItem;
import com.brarotec.toplife.util.ImageDisk;
import com.brarotec.toplife.util.Util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageManager {
	private static ImageManager instance;
	/**
	 * Keyed by URL. Soft references let memory pressure clear entries, so a key that is present
	 * can still yield a null bitmap.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	/**
	 * A zero-length array used only as the monitor for the cache methods.
	 */
	private static byte lock[] = new byte[0];

	public static ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	private ImageManager() {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * Receives the outcome of a download started by a lookup: the decoded bitmap on success or
	 * null on failure, together with the requested URL.
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public Bitmap getBitmap(final String url,
			final ImageManager.ImageCallback imageCallback) {
		synchronized (lock) {
			Bitmap bitmap = null;
			String md5_name = null;

			if (imageCache.containsKey(url)) {
				SoftReference<Bitmap> ref = imageCache.get(url);
				
				// A key whose reference has been cleared falls back to reading the file from disk.
				// The result is returned but not put back into the map.
				bitmap = ref.get();
				if(bitmap ==null){
					md5_name = Util.getImgFileName(url);
					// The directory is the external-storage path plus the image subfolder when a
					// card is present, and the app-internal image path otherwise. The file name
					// comes from Util.getImgFileName(url).
					if (TianNvApplication.getInstance().sdCardIsExist) {
						bitmap = ImageDisk.getIntance().getBitmap(
								TianNvApplication.getInstance().SD_PATH + Constant.IMG_PATH
										+ md5_name);
					} else {
						bitmap = ImageDisk.getIntance().getBitmap(
								Constant.IMG_APP_PATH + md5_name);
					}

				}
			} else {
			md5_name = Util.getImgFileName(url);
				if (ImageDisk.getIntance().contains(md5_name)) {
					if (TianNvApplication.getInstance().sdCardIsExist) {
						bitmap = ImageDisk.getIntance().getBitmap(
								TianNvApplication.getInstance().SD_PATH + Constant.IMG_PATH
										+ md5_name);
					} else {
						bitmap = ImageDisk.getIntance().getBitmap(
								Constant.IMG_APP_PATH + md5_name);
					}

					// Only this disk-hit branch fills the cache.
					addBitmap(url, bitmap);
				} else {
					// A null URL that is neither cached nor on disk returns null and starts no
					// download.
					if (url == null) {
						bitmap = null;
					} else {
						LoadItem downloadItem = new LoadItem();

						downloadItem.setUrl(url);
						downloadItem.setFileName(md5_name);
						downloadItem
								.setFilePath(TianNvApplication.getInstance()
										.getImagePath());
						downloadItem.setFileType(2);

						downloadItem.getDownLoadHandler().setOnLoadListener(
								new OnLoadListener() {
									@Override
									public void onStartLoad(LoadItem loadItem) {

									}

									@Override
									public void onLoading(LoadItem loadItem) {
									}

									@Override
									public void onFailureLoad(LoadItem loadItem) {
										imageCallback.imageLoaded(null, url);
									}

									@Override
									public void onEndLoad(LoadItem loadItem) {
										// After the download ends, the file is decoded again from
										// the same storage choice and passed to the callback. It
										// is not added to the map here, so the next lookup for
										// this URL takes the disk branch.
										String md5_name = Util
												.getImgFileName(url);
										Bitmap map = null;
										if (TianNvApplication.getInstance().sdCardIsExist) {
											map = ImageDisk
													.getIntance()
													.getBitmap(
															TianNvApplication
																	.getInstance().SD_PATH
																	+ Constant.IMG_PATH
																	+ md5_name);
										} else {
											map = ImageDisk
													.getIntance()
													.getBitmap(
															Constant.IMG_APP_PATH
																	+ md5_name);
										}
										imageCallback.imageLoaded(map, url);
									}
								});
						// The download is queued and this call still returns null, so the caller
						// gets the image only through imageCallback.
						DownLoadManager.getInstance().downLoad(downloadItem);

					}
				}
			}

			return bitmap;
		}
	}

	/**
	 * Same lookup as getBitmap, but every disk read, including the one after a download, goes
	 * through ImageDisk.getAdBitmap.
	 */
	public Bitmap getADBitmap(final String url,
			final ImageManager.ImageCallback imageCallback) {
		synchronized (lock) {
			Bitmap bitmap = null;
			String md5_name = null;
			if (imageCache.containsKey(url)) {

				SoftReference<Bitmap> ref = imageCache.get(url);

				bitmap = ref.get();
				if(bitmap ==null){
					md5_name = Util.getImgFileName(url);
					if (TianNvApplication.getInstance().sdCardIsExist) {
						bitmap = ImageDisk.getIntance().getAdBitmap(
								TianNvApplication.getInstance().SD_PATH + Constant.IMG_PATH
										+ md5_name);
					} else {
						bitmap = ImageDisk.getIntance().getAdBitmap(
								Constant.IMG_APP_PATH + md5_name);
					}

				}
			} else {
				md5_name = Util.getImgFileName(url);

				if (ImageDisk.getIntance().contains(md5_name)) {
					if (TianNvApplication.getInstance().sdCardIsExist) {
						bitmap = ImageDisk.getIntance().getAdBitmap(
								TianNvApplication.getInstance().SD_PATH + Constant.IMG_PATH
										+ md5_name);
					} else {
						bitmap = ImageDisk.getIntance().getAdBitmap(
								Constant.IMG_APP_PATH + md5_name);
					}

					addBitmap(url, bitmap);
				} else {
					if (url == null) {
						bitmap = null;
					} else {
						LoadItem downloadItem = new LoadItem();

						downloadItem.setUrl(url);
						downloadItem.setFileName(md5_name);
						downloadItem
								.setFilePath(TianNvApplication.getInstance()
										.getImagePath());
						downloadItem.setFileType(2);

						downloadItem.getDownLoadHandler().setOnLoadListener(
								new OnLoadListener() {
									@Override
									public void onStartLoad(LoadItem loadItem) {

									}

									@Override
									public void onLoading(LoadItem loadItem) {
									}

									@Override
									public void onFailureLoad(LoadItem loadItem) {
										imageCallback.imageLoaded(null, url);

									}

									@Override
									public void onEndLoad(LoadItem loadItem) {
										String md5_name = Util
												.getImgFileName(url);
										Bitmap map = null;
										if (TianNvApplication.getInstance().sdCardIsExist) {
											map = ImageDisk
													.getIntance()
													.getAdBitmap(
															TianNvApplication
																	.getInstance().SD_PATH
																	+ Constant.IMG_PATH
																	+ md5_name);
										} else {
											map = ImageDisk
													.getIntance()
													.getAdBitmap(
															Constant.IMG_APP_PATH
																	+ md5_name);
										}
										imageCallback.imageLoaded(map, url);
									}
								});
						DownLoadManager.getInstance().downLoad(downloadItem);

					}
				}
			}

			return bitmap;
		}
	}

	/**
	 * Wraps the bitmap in a new soft reference and replaces any entry for the key. A null bitmap
	 * is stored too and later reads as a cleared entry.
	 */
	public void addBitmap(String key, Bitmap bitmap) {
		synchronized (lock) {
			imageCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}
}
