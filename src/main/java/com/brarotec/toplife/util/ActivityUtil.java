/*
 * Starts an activity of the given class from act, optionally with a bundle of extras and intent
 * flags.
 */
package com.brarotec.toplife.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityUtil {

	public static void startActivity(Activity act, Class<?> cls) {
		act.startActivity(new Intent(act, cls));
	}

	public static void startActivity(Activity act, Class<?> cls, Bundle bundle,
			int flags) {
		Intent intent = new Intent(act, cls);
		// A null bundle just means no extras are added.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Passing 0 adds no flags.
		intent.addFlags(flags);
		act.startActivity(intent);
	}
}
