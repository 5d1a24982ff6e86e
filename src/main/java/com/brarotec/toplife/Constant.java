package com.brarotec.toplife;

public class Constant {
	/** Put as "system" in every request envelope. */
	public static String sendParam = "android";
	/** Image folder below the SD card root. */
	public static String IMG_PATH = "/toplife/img/";
	/** Image folder in the app's own storage when there is no SD card; set when the app starts. */
	public static String IMG_APP_PATH;
}
