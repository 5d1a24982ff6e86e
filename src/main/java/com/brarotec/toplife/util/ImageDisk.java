/*
 * Decodes image files into bitmaps and checks whether a named file exists in the app's image
 * folder. A single shared instance is created on first use.
 */
package com.brarotec.toplife.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarotec.toplife.TianNvApplication;

import java.io.File;

/** Reads images saved under the app's image folder (file names are Util.getImgFileName). */
public class ImageDisk {
	private static ImageDisk instance;

	public static ImageDisk getIntance() {
		if (instance == null) {
			instance = new ImageDisk();
		}
		return instance;
	}

	public Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public Bitmap getAdBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving memory but dropping
		// transparency.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opts);
	}

	public boolean contains(String md5Name) {
		// The name is appended directly to the image path, so that path must end with a separator.
		return new File(TianNvApplication.getInstance().getImagePath() + md5Name).exists();
	}
}
