/*
 * Turns epoch milliseconds into the fixed text forms the screens show, using the device's time
 * zone and Chinese weekday names. It also turns second and minute counts into duration texts and
 * computes start-of-day and rounded future times used as defaults.
 */
package com.hospital.webrtcclient.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date, clock and duration texts. Times are milliseconds since the epoch in the device's zone.
 */
public class DateTimeUtils {
    private static final long MINUTE = 60 * 1000L;

    private static String format(String pattern, long millis) {
        // A new formatter on each call, so no SimpleDateFormat instance is ever shared between
        // threads. Locale.CHINA makes "E" give names such as 周一.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** "2024-05-06 09:30" */
    public static String formatDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /** "2024-05-06" */
    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** "2024-05-06 09:30:00", the form the portal takes. */
    public static String formatDateSeconds(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** "2024-05-06 周一 09:30" */
    public static String formatDateWeekTime(long millis) {
        return format("yyyy-MM-dd E HH:mm", millis);
    }

    /** "05-06 09:30" */
    public static String formatMonthDayTime(long millis) {
        return format("MM-dd HH:mm", millis);
    }

    /** "05.06" */
    public static String formatMonthDotDay(long millis) {
        return format("MM.dd", millis);
    }

    /** "周一" */
    public static String formatWeekday(long millis) {
        return format("E", millis);
    }

    /** "2024.05.06 09:30" */
    public static String formatDotDateMinute(long millis) {
        return format("yyyy.MM.dd HH:mm", millis);
    }

    /** "2024/05/06 09:30" */
    public static String formatSlashDateMinute(long millis) {
        return format("yyyy/MM/dd HH:mm", millis);
    }

    /** "20240506093000", for file names. */
    public static String formatDateTimeCompact(long millis) {
        return format("yyyyMMddHHmmss", millis);
    }

    /** "2024年05月06日 09:30" */
    public static String formatDateTimeCn(long millis) {
        return format("yyyy年MM月dd日 HH:mm", millis);
    }

    /** "09:30" */
    public static String formatClockTime(long millis) {
        return format("HH:mm", millis);
    }

    /** "09:30:15" */
    public static String formatTimeSeconds(long millis) {
        return format("HH:mm:ss", millis);
    }

    /** "09:30" today, "昨天" yesterday, "2024-05-06" before that. */
    public static String formatRelativeDate(long millis) {
        long today = getStartOfToday();
        // Anything from midnight on, future times included, shows as a clock time.
        if (millis >= today) {
            return formatClockTime(millis);
        }
        // Exactly 24 hours before today's midnight is the lower edge of "yesterday".
        if (millis >= today - 24 * 60 * MINUTE) {
            return "昨天";
        }
        return formatDate(millis);
    }

    /** A length in seconds as "01:02:05". */
    public static String formatDurationHms(long seconds) {
        // Hours are not capped at 24: 3725 seconds gives "01:02:05", and 360000 gives "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** A length in minutes as "1小时30分钟", "2小时" or "45分钟". */
    public static String formatHoursMinutesCn(int minutes) {
        // 90 gives 1 hour with 30 left, so "1小时30分钟"; 120 gives "2小时"; 45 gives "45分钟".
        int hours = minutes / 60;
        int rest = minutes % 60;
        if (hours == 0) {
            return rest + "分钟";
        }
        return rest == 0 ? hours + "小时" : hours + "小时" + rest + "分钟";
    }

    public static boolean isSameDay(Date a, Date b) {
        // Compares the yyyy-MM-dd texts in the device zone, so two times fall on the same day when
        // their local dates match.
        return formatDate(a.getTime()).equals(formatDate(b.getTime()));
    }

    /** Whether a "yyyy-..." date text lies in the current year. */
    public static boolean isSameYear(String dateText) {
        // Only the year prefix is compared, so the text must start with a four-digit year.
        return dateText != null && dateText.startsWith(format("yyyy", System.currentTimeMillis()));
    }

    /** Midnight at the start of today. */
    public static long getStartOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Ten minutes from now, on the whole minute. */
    public static long getTimeIn10Minutes() {
        // Whole minutes since the epoch plus 10, times a minute; 09:30:45 gives 09:40:00.
        return (System.currentTimeMillis() / MINUTE + 10) * MINUTE;
    }

    /** Thirty minutes from now, on the whole minute. */
    public static long getTimeIn30Minutes() {
        return (System.currentTimeMillis() / MINUTE + 30) * MINUTE;
    }
}
