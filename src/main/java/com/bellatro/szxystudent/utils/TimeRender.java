/*
 * Formats the current time with a caller-given SimpleDateFormat pattern, using the default locale.
 */
package com.bellatro.szxystudent.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeRender {

	/**
	 * 按pattern格式化当前时间
	 */
	public static String getDate(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date());
	}
}
