/*
 * Holds the app's process-wide state. onCreate, which runs before any screen, records the screen
 * size, whether external storage is mounted, the SD root, the in-app image folder, the version
 * name and the loaded LoginInfo, and then makes the instance reachable through getInstance.
 * Screens read these fields, and getImagePath picks the image folder from the mount state.
 */
package com.brarotec.toplife;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.brarotec.toplife.logic.model.LoginInfo;

public class TianNvApplication extends Application {
	private static TianNvApplication instance;
	public static int screenWidth;
	public static int screenHeight;
	public LoginInfo userInfo;
	public boolean sdCardIsExist;
	public String SD_PATH;
	public boolean disanfang;
	public String engine_version;
	private int homeTab;
	private boolean hasInit;

	public static TianNvApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		sdCardIsExist = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		SD_PATH = Environment.getExternalStorageDirectory().getPath();
		Constant.IMG_APP_PATH = getFilesDir().getPath() + "/img/";
		try {
			// If the package lookup fails, the exception is printed and engine_version stays null.
			engine_version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		userInfo = LoginInfo.load(this);
	}

	public boolean isShowLog() {
		// True only for a debuggable build; the screens check it before logging server replies.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public String getImagePath() {
		// With storage mounted and an SD root of /sdcard this gives /sdcard/toplife/img/;
		// otherwise it gives the folder under getFilesDir set in onCreate.
		return sdCardIsExist ? SD_PATH + Constant.IMG_PATH
				: Constant.IMG_APP_PATH;
	}

	/** Forgets the stored user, leaving a guest. */
	public void initUserInfo() {
		userInfo.clear(this);
	}

	public void setHomeTab(int tab) {
		homeTab = tab;
	}

	public int getHomeTab() {
		return homeTab;
	}

	public void changehasInit(boolean init) {
		hasInit = init;
	}
}
