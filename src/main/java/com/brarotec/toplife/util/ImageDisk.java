package com.brarotec.toplife.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarotec.toplife.Constant;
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
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opts);
	}

	public boolean contains(String md5Name) {
		TianNvApplication app = TianNvApplication.getInstance();
		String path = app.sdCardIsExist ? app.SD_PATH + Constant.IMG_PATH + md5Name
				: Constant.IMG_APP_PATH + md5Name;
		return new File(path).exists();
	}
}
