/*
 * Shows short or long toasts, mostly through the application context.
 */
package com.brarotec.toplife.util;

import android.content.Context;
import android.widget.Toast;

import com.brarotec.toplife.TianNvApplication;

public class ToastUtil {

	public static void showShotToast(String msg) {
		// The application context lets a toast show without an activity and keeps none alive.
		Toast.makeText(TianNvApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String msg) {
		Toast.makeText(TianNvApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * This overload takes a string resource id instead of text.
	 */
	public static void showLongToast(int resId) {
		Toast.makeText(TianNvApplication.getInstance(), resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * This one uses the caller's context.
	 */
	public static void showWebErr(Context context) {
		Toast.makeText(context, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
	}
}
