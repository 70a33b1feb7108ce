/*
 * Checks the DateTimeUtils formatters. Seconds become an hh:mm:ss clock, and minutes become
 * Chinese hours-and-minutes text that drops a zero part. Epoch millis become fixed date patterns
 * in the local time zone. Call history shows a relative date.
 */
package com.hospital.webrtcclient.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The date and duration texts that the meeting, record and call screens show. */
public class DateTimeUtilsTest {

    @Test
    public void durationsReadAsClockAndAsHoursAndMinutes() {
        // 3725 s is 1 h, 2 min and 5 s; each part is zero-padded to two digits, and 125 s still
        // shows 00 hours.
        assertEquals("01:02:05", DateTimeUtils.formatDurationHms(3725));
        assertEquals("00:02:05", DateTimeUtils.formatDurationHms(125));
        // 90 min is 1 h 30 min; 120 drops the zero minutes and 45 drops the zero hours.
        assertEquals("1小时30分钟", DateTimeUtils.formatHoursMinutesCn(90));
        assertEquals("2小时", DateTimeUtils.formatHoursMinutesCn(120));
        assertEquals("45分钟", DateTimeUtils.formatHoursMinutesCn(45));
    }

    @Test
    public void datesFollowTheirFormats() {
        Calendar start = Calendar.getInstance();
        // Calendar.set leaves the current milliseconds in place, so millis carries a sub-second
        // part that each pattern must truncate.
        start.set(2024, Calendar.MAY, 6, 9, 5, 7);
        long millis = start.getTimeInMillis();
        assertEquals("2024-05-06 09:05:07", DateTimeUtils.formatDateSeconds(millis));
        assertEquals("2024-05-06 09:05", DateTimeUtils.formatDateTime(millis));
        assertEquals("2024/05/06 09:05", DateTimeUtils.formatSlashDateMinute(millis));
        assertEquals("20240506090507", DateTimeUtils.formatDateTimeCompact(millis));
        // Only the false case is checked, with a year long past, so the result does not depend on
        // when the test runs.
        assertFalse(DateTimeUtils.isSameYear("2001-05-06 10:00:00"));
    }

    @Test
    public void callHistoryShowsTimeTodayAndYesterdayByWord() {
        // Relative to the start of today, one minute after shows as a clock time, one minute
        // before as 昨天 and three days before as a plain date.
        long today = DateTimeUtils.getStartOfToday();
        assertEquals(DateTimeUtils.formatClockTime(today + 60000), DateTimeUtils.formatRelativeDate(today + 60000));
        assertEquals("昨天", DateTimeUtils.formatRelativeDate(today - 60000));
        assertEquals(DateTimeUtils.formatDate(today - 3 * 86400000L), DateTimeUtils.formatRelativeDate(today - 3 * 86400000L));
        // Only checks that the result falls on a whole minute; its distance from now is not
        // asserted.
        assertTrue(DateTimeUtils.getTimeIn10Minutes() % 60000 == 0);
    }
}
