/*
 * Checks names, addresses, mobile numbers and card codes with whole-string regular expressions,
 * all of which give false on null, and formats timestamps from the server. friendly_time parses
 * the same pattern that phpLongtoDate writes, so the output of one can go straight into the other.
 * Both build a new SimpleDateFormat on each call and work in the device's default time zone.
 */
package com.symerix.app.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Text checks of the checkout and card-code screens, and the date texts of the lists.
 */
public class StringUtils {

	private final static Pattern chineseName = Pattern.compile("^[\u4e00-\u9fa5·]{2,}$");
	private final static Pattern address = Pattern
			.compile("^(?=.*[\u4e00-\u9fa5])[\u4e00-\u9fa5A-Za-z0-9#()（）,，、\\- ]+$");
	private final static Pattern mobile = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Groups of 4, 4 and then 3 or 4 digits, each gap a single space.
	 */
	private final static Pattern pn = Pattern.compile("^\\d{4} \\d{4} \\d{3,4}$");

	private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * True for null and for text made only of spaces, tabs and line breaks.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * Two or more Chinese characters, with "·" allowed between the parts of a name.
	 */
	public static boolean isChineseName(String name) {
		return name != null && chineseName.matcher(name).matches();
	}

	/**
	 * At least one Chinese character; besides them only letters, digits and common address marks.
	 */
	public static boolean isAddress(String add) {
		return add != null && address.matcher(add).matches();
	}

	/**
	 * Eleven digits starting 13 to 19.
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobile.matcher(mobiles).matches();
	}

	/**
	 * A card code as the input field spaces it: "1234 5678 901" or "1234 5678 9012".
	 */
	public static boolean isPN(String pnCode) {
		return pnCode != null && pn.matcher(pnCode).matches();
	}

	/**
	 * Seconds since 1970, as the server sends them, to "yyyy-MM-dd HH:mm:ss"; "" if not a number.
	 */
	public static String phpLongtoDate(String seconds) {
		try {
			// Multiplying by 1000 turns server seconds into Java milliseconds, so "86400" is one
			// day after 1970. Null or non-numeric text throws inside the try, and the method
			// returns "".
			long time = Long.parseLong(seconds.trim()) * 1000;
			return new SimpleDateFormat(DATE_FORMAT).format(new Date(time));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A "yyyy-MM-dd HH:mm:ss" date as a relative time: 刚刚, N分钟前, N小时前, 昨天, 前天, N天前, or the
	 * date itself after ten days; "" if the text is not such a date.
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat(DATE_FORMAT).parse(sdate);
		} catch (ParseException e) {
			return "";
		} catch (NullPointerException e) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		// Counts whole minutes and truncates, so 119 seconds is 1 minute. A time in the future
		// gives a negative count and shows as 刚刚.
		long minutes = (cal.getTimeInMillis() - time.getTime()) / 60000L;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		}
		// Days are counted between calendar days, not in 24-hour steps.
		long days = Math.round((startOfDay(cal.getTime()) - startOfDay(time)) / 86400000.0);
		if (days <= 0) {
			// Reached only for the same calendar day and at least 60 minutes ago, so this shows 1
			// to 23 hours.
			return (minutes / 60) + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		// After ten calendar days the date is shown without the time.
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
