package com.brarotec.toplife.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Times come in Unix seconds; a value with 13 digits is already in milliseconds. */
public class TimeUtil {

	private static Date toDate(long time) {
		return new Date(String.valueOf(time).length() < 13 ? time * 1000 : time);
	}

	public static String getStrBylong(long time) {
		return StringUtil.getDateString(toDate(time));
	}

	public static String getStrBylongShort(long time) {
		return getEn(toDate(time));
	}

	public static String getEn(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
