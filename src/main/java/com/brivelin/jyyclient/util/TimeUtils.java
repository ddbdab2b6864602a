/*
 * Formats millisecond timestamps with a new SimpleDateFormat on every call. Patterns containing
 * zzz use US English and GMT, as HTTP dates need; all other patterns use the device's default
 * locale and time zone.
 */
package com.brivelin.jyyclient.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化的工具类，参数为毫秒
 */
public class TimeUtils {

	/**
	 * 按"yyyy-MM-dd HH:mm"格式化，与设置截止时间时的格式相同
	 */
	public static String getFormatTime(long time) {
		return getFormatTime(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 按给定格式化串格式化。带时区名"zzz"的格式（HTTP日期）用英文和GMT，其余用本机时区
	 */
	public static String getFormatTime(long time, String pattern) {
		SimpleDateFormat format;
		if (pattern.contains("zzz")) {
			format = new SimpleDateFormat(pattern, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
		} else {
			format = new SimpleDateFormat(pattern);
		}
		return format.format(new Date(time));
	}
}
