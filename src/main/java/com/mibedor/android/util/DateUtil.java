/*
 * Static helpers for the current time, date formatting and time-zone offsets. Formatting goes
 * through SimpleDateFormat with the English locale and the default time zone, so the same instant
 * can give a different day or id on devices in other zones. The id methods format fixed-width
 * fields and parse the digits back as a long.
 */
package com.mibedor.android.util;

import android.text.format.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil
{

	/**
	 * Millisecond constants; getUTCBias divides by HOUR_IN_MS to turn zone offsets into whole
	 * hours.
	 */
	public static final int SECOND_IN_MS = 1000;
	public static final int MINUTE_IN_MS = (SECOND_IN_MS * 60);
	public static final int HOUR_IN_MS = (MINUTE_IN_MS * 60);

	public static long getTimeInMs() {
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}

	public static long getUnixTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static String getDateString(long date, String datePattern) {
		DateFormat formatter = new SimpleDateFormat(datePattern, Locale.ENGLISH);
		return formatter.format(new Date(date));
	}

	public static String getDateString(long date) {
		return getDateString(date, "dd MMM, yyyy");
	}

	/**
	 * Year, month and day are zero-padded and ordered from most to least significant, so for
	 * four-digit years the longs sort in calendar order.
	 */
	public static long getDateId(long dateInMs) {
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		String dateIdStr = formatter.format(new Date(dateInMs));
		return Long.parseLong(dateIdStr);
	}

	public static long getYearMonthId(long dateInMs) {
		DateFormat formatter = new SimpleDateFormat("yyyyMM", Locale.ENGLISH);
		String dateIdStr = formatter.format(new Date(dateInMs));
		return Long.parseLong(dateIdStr);
	}

	public static long getDay(long dateInMs) {
		DateFormat formatter = new SimpleDateFormat("dd", Locale.ENGLISH);
		String dateIdStr = formatter.format(new Date(dateInMs));
		return Long.parseLong(dateIdStr);
	}

	/**
	 * Positive when the given instant lies in the past, negative when it lies in the future.
	 */
	public static long getTimestampDiffFromCurrentTimeInMs(long feechaDateInMs) {
		long diffInMs = getTimeInMs() - feechaDateInMs;
		return diffInMs;
	}

	/**
	 * 
	 * Formats a duration time in seconds e.g. 3700 => 1:01:40
	 * 
	 * @param sec
	 * @return
	 */
	public static String durationInSecondsToString(int sec) {
		// Hours are not wrapped at 24, so 90000 gives 25:00:00.
		int hours = sec / 3600, remainder = sec % 3600, minutes = remainder / 60, seconds = remainder % 60;
		String formatted = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		return formatted;
	}

	public static int getUTCBias() {
		Time mSavedTime = new Time();
		final long now = System.currentTimeMillis();

		mSavedTime.set(now);
		TimeZone mMyTimeZone = TimeZone.getTimeZone(mSavedTime.timezone);
		// Integer division truncates, so a raw offset of five and a half hours yields 5.
		int utc_bias = mMyTimeZone.getRawOffset() / DateUtil.HOUR_IN_MS;
		// The calendar keeps the current time of day and takes only the date from the Time, so the
		// daylight check is for that moment.
		Calendar mCal = Calendar.getInstance(mMyTimeZone);
		// Time and Calendar both count months from 0 and days from 1,
		// so the values are passed through unchanged
		mCal.set(mSavedTime.year, mSavedTime.month, mSavedTime.monthDay);
		if (mMyTimeZone.useDaylightTime() && mMyTimeZone.inDaylightTime(mCal.getTime())) {
			utc_bias += (mMyTimeZone.getDSTSavings() / DateUtil.HOUR_IN_MS);
		}
		return utc_bias;
	}
}
