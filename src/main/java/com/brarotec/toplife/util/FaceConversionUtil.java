package com.brarotec.toplife.util;

import android.content.Context;
import android.text.SpannableString;

/** Turns post text into a spannable of the same text and length (the app has no emoji art). */
public class FaceConversionUtil {
	private static FaceConversionUtil instance;

	public static FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	public SpannableString getExpressionString(Context context, String str) {
		return new SpannableString(str);
	}
}
