/*
 * Converts between millisecond times, Date and Timestamp values and "yyyy-MM-dd HH:mm:ss" text,
 * and measures the minute gap between two such texts. Every method builds a new SimpleDateFormat
 * with the China locale, so no formatter state is shared between calls.
 */
package com.android.controls.allutils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：时间戳与 "yyyy-MM-dd HH:mm:ss" 文本之间的转换。
 */
public class DateUtils {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA);
	}

	/** 毫秒时间转为 "yyyy-MM-dd HH:mm:ss" */
	public static String longToString(long time) throws ParseException {
		// Negative times are rejected as a ParseException at offset 0 rather than formatted as
		// times before the epoch.
		if (time < 0)
			throw new ParseException("非法时间:" + time, 0);
		return format(PATTERN).format(new Date(time));
	}

	public static String dateToString(Date date) {
		return format(PATTERN).format(date);
	}

	public static String timestampToString(Timestamp time, String pattern) {
		return format(pattern).format(time);
	}

	/**
	 * 两个 "yyyy-MM-dd HH:mm:ss" 时间相差的分钟数(绝对值)。任一时间无法解析时返回 Long.MAX_VALUE，
	 * 即视为相隔很久。
	 */
	public static long getDistanceTime(String t1, String t2) {
		try {
			long a = format(PATTERN).parse(t1).getTime();
			long b = format(PATTERN).parse(t2).getTime();
			// Integer division truncates partial minutes: a gap of 150000 ms gives 150000 / 60000
			// = 2, not 2.5.
			return Math.abs(b - a) / 60000L;
		} catch (Exception e) {
			// Parse failures and null inputs both land here.
			return Long.MAX_VALUE;
		}
	}
}
