/*
 * Shows the login prompt dialog on the given activity.
 */
package com.brarotec.toplife.util;

import android.app.Activity;

public class LoginUtil {

	public static void notLogin(Activity act) {
		new LoginBackIng(act).dialog.show();
	}
}
