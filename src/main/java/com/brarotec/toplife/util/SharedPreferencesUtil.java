/*
 * Stores and reads boolean flags in the private "toplife_share" preferences file.
 */
package com.brarotec.toplife.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences("toplife_share", Context.MODE_PRIVATE);
	}

	public void setBoolean(String key, boolean value) {
		// commit writes synchronously on the calling thread.
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key) {
		// A key never written reads as false.
		return sp.getBoolean(key, false);
	}
}
