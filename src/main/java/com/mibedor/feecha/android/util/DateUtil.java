/*
 * Time helpers based on the current wall-clock time. Two age formatters turn a timestamp's
 * distance from now into short or localized text, and fall back to a formatted date for future
 * times. Other methods format dates, build numeric date keys, format durations and compute the
 * local UTC offset in hours. Formatters are created per call, use English month names and use the
 * default time zone.
 */
package com.mibedor.feecha.android.util;

import android.content.Context;
import android.text.format.Time;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil
{
    /**
     * Millisecond lengths of a second, a minute and an hour; HOUR_IN_MS turns zone offsets into
     * hours below.
     */
    public static final int SECOND_IN_MS = 1000;
    public static final int MINUTE_IN_MS = 60000;
    public static final int HOUR_IN_MS = 3600000;
    /**
     * Placeholder in the localized age strings that is replaced by the rounded count.
     */
    private static final String TIME = "{time}";

    public static String getChatAge(long creationTime)
    {
        Context context = FeechaApp.getAppContext();
        String chatAgeString = "";
        // Positive means the time lies in the past; a future time is shown as a date instead of an
        // age.
        long timeMs = getTimestampDiffFromCurrentTimeInMs(creationTime);
        if (timeMs < 0)
        {
            chatAgeString = getDateString(creationTime);
        } else if (timeMs == 0)
        {
            chatAgeString = context.getString(R.string.DateUtil_justCreated);
        } else
        {
            // Each unit is rounded, not truncated: 150000 ms is 2.5 minutes and gives "3m". A week
            // or more is shown in weeks, so 10 days gives "1w".
            float seconds = (float) timeMs / SECOND_IN_MS;
            float minutes = seconds / 60F;
            float hours = minutes / 60F;
            float days = hours / 24F;
            float week = days  / 7F;

            if (seconds < 60)  chatAgeString = (Math.round(seconds)) + "s";
            else if (minutes < 60)
            {
                int wholeMins = Math.round(minutes);
                chatAgeString = wholeMins + "m";
            } else if (hours < 24)
            {
                int wholeHours = Math.round(hours);
                chatAgeString = wholeHours + "h";
            } else if (days < 7)
            {
                long wholeDays = Math.round(days);
                chatAgeString = wholeDays + "d";

            } else {
                long numberOfWeeks = Math.round(week);
                chatAgeString = numberOfWeeks + "w";
            }
        }

        return chatAgeString;
    }

    /**
     * A fuzzy age of an entity
     */
    public static String getEntityAge(long creationTime)
    {
        Context context = FeechaApp.getAppContext();
        String chatAgeString = "";
        long timeMs = getTimestampDiffFromCurrentTimeInMs(creationTime);
        if (timeMs < 0)
        {
            chatAgeString = getDateString(creationTime);
        } else if (timeMs == 0)
        {
            chatAgeString = "now";
        } else
        {
            float seconds = (float) timeMs / SECOND_IN_MS;
            float minutes = seconds / 60F;
            float hours = minutes / 60F;
            float days = hours / 24F;

            // Under a minute reads as just created; from a week on, the plain date is shown
            // instead of an age.
            if (seconds < 60)  chatAgeString = context.getString(R.string.DateUtil_justCreated);
            else if (minutes < 60)
            {
                int wholeMins = Math.round(minutes);
                if (wholeMins > 1)
                    chatAgeString = context.getString(R.string.DateUtil_minutesAgo).replace(TIME, String.valueOf(wholeMins));
                else
                    chatAgeString = context.getString(R.string.DateUtil_minuteAgo).replace(TIME, String.valueOf(wholeMins));
            } else if (hours < 24)
            {
                int wholeHours = Math.round(hours);
                // A rounded count of 1 picks the singular string. For example, 5400000 ms is 1.5
                // hours, rounds to 2 and uses the plural string, whose {time} marker is replaced
                // by the number.
                if (wholeHours > 1)
                    chatAgeString = context.getString(R.string.DateUtil_hoursAgo).replace(TIME, String.valueOf(wholeHours));
                else
                    chatAgeString = context.getString(R.string.DateUtil_hourAgo).replace(TIME, String.valueOf(wholeHours));
            } else if (days < 7)
            {
                long wholeDays = Math.round(days);
                if (wholeDays > 1)
                    chatAgeString = context.getString(R.string.DateUtil_daysAgo).replace(TIME, String.valueOf(wholeDays));
                else
                    chatAgeString = context.getString(R.string.DateUtil_dayAgo).replace(TIME, String.valueOf(wholeDays));
            } else
                chatAgeString = getDateString(creationTime);

        }

        return chatAgeString;
    }

    public static long getTimeInMs()
    {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    public static long getUnixTimeStamp()
    {
        // Whole seconds since the epoch; the millisecond remainder is dropped.
        return System.currentTimeMillis()/1000;
    }

    public static String getDateString(long date, String datePattern)
    {
        DateFormat formatter = new SimpleDateFormat(datePattern, Locale.ENGLISH);
        return formatter.format(new Date(date));
    }

    public static String getDateString(long date)
    {
        return getDateString(date, "dd MMM, yyyy");
    }

    public static long getDateId(long dateInMs)
    {
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // The digits read as year times 10000 plus month times 100 plus day, so later days give
        // larger ids.
        String dateIdStr = formatter.format(new Date(dateInMs));
        return Long.parseLong(dateIdStr);
    }

    public static long getYearMonthId(long dateInMs)
    {
        DateFormat formatter = new SimpleDateFormat("yyyyMM", Locale.ENGLISH);
        String dateIdStr = formatter.format(new Date(dateInMs));
        return Long.parseLong(dateIdStr);
    }

    public static long getDay(long dateInMs)
    {
        // Day of the month, from 1 to 31, in the default time zone.
        DateFormat formatter = new SimpleDateFormat("dd", Locale.ENGLISH);
        String dateIdStr = formatter.format(new Date(dateInMs));
        return Long.parseLong(dateIdStr);
    }

    /**
     * Returns the difference between the given time and the current time
     *
     * @return timediff in ms
     */
    public static long getTimestampDiffFromCurrentTimeInMs(long feechaDateInMs)
    {
        long currentTimeInMs = getTimeInMs();
        // Current time minus the given time, so the result is negative for future timestamps.
        long diffMS = currentTimeInMs - feechaDateInMs;
        return diffMS;
    }

    public static String durationInSecondsToString(int sec) {
        // 3725 seconds gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3600 − 120 = 5 seconds, so
        // "1:02:05"; hours do not wrap at 24.
        int hours = sec / 3600;
        int minutes = (sec / 60) - (hours * 60);
        int seconds = sec - (hours * 3600) - (minutes * 60);
        return String.format(Locale.US,"%d:%02d:%02d", hours, minutes, seconds);
    }

    public static int getUTCBias()
    {
        Time mSavedTime = new Time();

        // Get current time in milliseconds
        long now = System.currentTimeMillis();

        // Set time to now
        mSavedTime.set(now);
        // The zone comes from an android Time set to now. Its raw offset is integer-divided into
        // whole hours, so +5:30 counts as 5.
        TimeZone mMyTimeZone = TimeZone.getTimeZone(mSavedTime.timezone);

        // Set UTC_BIAS hours
        int utc_bias = mMyTimeZone.getRawOffset() / HOUR_IN_MS;

        Calendar mCal = Calendar.getInstance(mMyTimeZone);

        // Set UTC_BIAS - add daylight saving hours
        mCal.set(mSavedTime.year, mSavedTime.month, mSavedTime.monthDay);
        // The calendar holds today's date in that zone with the current time of day. Daylight
        // saving is judged at that instant, and its savings are added in whole hours.
        if(mMyTimeZone.useDaylightTime() && mMyTimeZone.inDaylightTime(mCal.getTime()))
            utc_bias += (mMyTimeZone.getDSTSavings() / HOUR_IN_MS);
        return utc_bias;
    }

}
