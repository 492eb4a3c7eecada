/*
 * Turns timestamps in seconds into short relative Chinese texts, falling back to a calendar date
 * beyond 30 days.
 */
package com.tp.evtezo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeUtil {

	/**
	 * 把秒级时间戳说成距现在多久: 不到一分钟 "刚刚",不到一小时 "N分钟前",不到一天 "N小时前",
	 * 不到 30 天 "N天前",更早为日期 "yyyy-MM-dd"。
	 */
	public static String getDescriptionTimeFromTimestamp(long timestamp) {
		// A timestamp in the future gives a negative diff and so reads as 刚刚.
		long diff = System.currentTimeMillis() / 1000 - timestamp;
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		}
		if (diff < 24 * 60 * 60) {
			// The division rounds down, so 5400 s reads as 1小时前.
			return diff / (60 * 60) + "小时前";
		}
		if (diff < 30 * 24 * 60 * 60) {
			return diff / (24 * 60 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timestamp * 1000));
	}

	/**
	 * 服务器发来的秒级时间戳说成距现在多久;不是数字的文字(列表缓存读回的描述)原样保留。
	 */
	public static String getDescriptionTime(String timestampOrText) {
		// Only all-digit text counts as a timestamp; a sign, spaces or an empty string keep the
		// text as it is.
		return timestampOrText.matches("\\d+")
				? getDescriptionTimeFromTimestamp(Long.parseLong(timestampOrText)) : timestampOrText;
	}
}
