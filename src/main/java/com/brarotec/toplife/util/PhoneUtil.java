/*
 * Asks the user to confirm, then opens the dialer with the given number.
 */
package com.brarotec.toplife.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil {

	public static void call(final Activity act, final String number, String confirmText) {
		new AlertDialog.Builder(act).setTitle("提示").setMessage(confirmText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL only fills in the number; the user still places the call, so
						// no call permission is needed.
						act.startActivity(new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + number)));
					}
				}).setNegativeButton("取消", null).show();
	}
}
