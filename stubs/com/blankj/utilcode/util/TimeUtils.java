// Stand-in for blankj utilcode (com.blankj.utilcode.util.TimeUtils): the time texts the app shows, pattern
// "yyyy-MM-dd HH:mm:ss" unless a format is given; unit is a span in milliseconds (1 = ms, 1000 = s, ...).
package com.blankj.utilcode.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    public static String getNowString() {
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).format(new Date());
    }

    /** The time timeSpan units after time, both in format; -1 ms when time does not parse. */
    public static String getString(String time, DateFormat format, long timeSpan, int unit) {
        return format.format(new Date(toMillis(time, format) + timeSpan * unit));
    }

    /**
     * How long ago time (default pattern) was: "刚刚" under a second, "n秒前", "n分钟前" within the hour,
     * "今天HH:mm", "昨天HH:mm", else "yyyy-MM-dd"; a time in the future is shown in full.
     */
    public static String getFriendlyTimeSpanByNow(String time) {
        long millis = toMillis(time, new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()));
        long now = System.currentTimeMillis();
        long span = now - millis;
        if (span < 0) {
            return String.format("%tc", millis);
        }
        if (span < 1000) {
            return "刚刚";
        } else if (span < 60 * 1000) {
            return String.format(Locale.getDefault(), "%d秒前", span / 1000);
        } else if (span < 60 * 60 * 1000) {
            return String.format(Locale.getDefault(), "%d分钟前", span / (60 * 1000));
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStart = calendar.getTimeInMillis();
        if (millis >= todayStart) {
            return String.format("今天%tR", millis);
        } else if (millis >= todayStart - 24 * 60 * 60 * 1000) {
            return String.format("昨天%tR", millis);
        }
        return String.format("%tF", millis);
    }

    private static long toMillis(String time, DateFormat format) {
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
