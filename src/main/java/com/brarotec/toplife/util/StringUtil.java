/*
 * Formats a date to minute precision in the device's default time zone.
 */
package com.brarotec.toplife.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	public static String getDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
