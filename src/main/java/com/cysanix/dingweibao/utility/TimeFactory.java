package com.cysanix.dingweibao.utility;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具<br>
 * Formats, parses and compares the times that the models and the server keep. Elapsed and
 * remaining times are in seconds.
 */
public class TimeFactory {

	public static Timestamp getCurrentTime() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTimeString() {
		return DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * A null time gives an empty string
	 */
	public static String TimestampToString(Timestamp time, String format) {
		if (time == null) {
			return "";
		}
		return DateToString(time, format);
	}

	public static String DateToString(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * Cuts the date to what the format keeps, e.g. to the second for "yyyy-MM-dd HH:mm:ss"
	 */
	public static Timestamp DateToTimestamp(Date date, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try {
			return new Timestamp(dateFormat.parse(dateFormat.format(date)).getTime());
		} catch (ParseException e) {
			return new Timestamp(date.getTime());
		}
	}

	public static Timestamp getTimeAfterMinutes(Timestamp time, int minutes, String format) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		calendar.add(Calendar.MINUTE, minutes);
		return DateToTimestamp(calendar.getTime(), format);
	}

	public static Date addWeeks(Date date, int weeks) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.WEEK_OF_YEAR, weeks);
		return calendar.getTime();
	}

	/**
	 * Seconds since the time; negative while it is still ahead
	 */
	public static int getPassedTime(Timestamp time) {
		return toSeconds(System.currentTimeMillis() - time.getTime());
	}

	/**
	 * Held within the int range, so that times decades away keep their sign
	 */
	private static int toSeconds(long millis) {
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, millis / 1000));
	}

	/**
	 * Seconds since a "yyyy-MM-dd HH:mm:ss" time; text that does not parse counts as the epoch
	 */
	public static int getPassedTime(String time) {
		long millis = 0;
		try {
			millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			millis = 0;
		}
		return toSeconds(System.currentTimeMillis() - millis);
	}

	/**
	 * Seconds from now until the time; 0 or less once it has passed
	 */
	public static int getFutureTime(Timestamp time) {
		return toSeconds(time.getTime() - System.currentTimeMillis());
	}
}
