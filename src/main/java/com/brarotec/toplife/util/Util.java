/*
 * Hashes URLs into image file names and reads or writes strings in the private "toplife_user"
 * preferences.
 */
package com.brarotec.toplife.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
	private static final String XML_NAME = "toplife_user";

	public static String getImgFileName(String url) {
		try {
			// String.valueOf turns a null url into "null", so null still hashes to a name.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(
					String.valueOf(url).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// Each byte becomes two lowercase hex digits, giving a 32-character name.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Without MD5 support the name is null.
			return null;
		}
	}

	public static String readXML(Context context, String key) {
		// A missing key reads as "".
		return context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	public static void writeXML(Context context, String key, String value) {
		context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
