/*
 * Puts conference meetings into the device calendar and keeps a local record of each meeting's
 * calendar event id and reminder minutes. The calendar side goes through the calendar content
 * provider. addCalendarEvent finds or creates a local calendar for the app's account, inserts an
 * event, then adds an alert reminder for it, and keeps the new id in eventId. A separate SQLite
 * table "event" in "webrtc_db" maps a conference id to that event id and reminder time.
 * loadReminder reads that table into eventId and remindTime, which getEventId and getRemindTime
 * then return.
 */
package com.hospital.webrtcclient.conference;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;

import java.util.TimeZone;

/**
 * 创建会议日程类
 */
public class CalendarReminder {
    /**
     * calendarsUri is used only when creating the calendar, with sync-adapter parameters appended;
     * the lookup in queryCalendarId uses CalendarContract.Calendars.CONTENT_URI instead.
     */
    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";
    /**
     * The account name and LOCAL type mark the app's own calendar. queryCalendarId matches on
     * both, plus the owner account, so changing either value makes an existing calendar
     * unfindable, and a second one gets created.
     */
    private static String accountName = "alert@calendar.example";//定义为本地日历
    private static String accountType = "LOCAL";
    /**
     * This is read from resources when the class loads, so MyApplication.getInstance() must
     * already exist before this class is first used. The same text serves as both the calendar
     * name and the display name.
     */
    private static String calendarName = MyApplication.getInstance().getResources().
            getString(R.string.app_name);
    private static String calendarDisplayName = calendarName;

    /**
     * Column order matters because queryCalendarId reads the calendar id by index 0.
     */
    public static final String[] calendarProjection = new String[] {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT
    };

    /**
     * These values hold until addCalendarEvent or loadReminder sets them; loadReminder leaves them
     * unchanged when no row matches.
     */
    private long eventId = 0;
    private int remindTime = -1;

    private Context context;

    public CalendarReminder(Context context) {
        this.context = context;
    }

    /*创建日历账户*/
    private static long createCalendar(Context context){
        // Builds a calendar row for the local account that is visible, syncing, owner-accessible
        // and set to the device's default time zone.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, calendarName);

        //账户名称
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        //账户类型
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        //日历名字
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        //日历颜色
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Integer.valueOf(0xFF738359));
        //访问级别
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        //同步账户
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        //日历的时区
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        //账户的所有者
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        //是否允许组织者回复
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(calendarsUri);
        // The provider only lets a sync adapter insert calendars, so the URI carries
        // CALLER_IS_SYNCADAPTER=true with the same account name and type the row is stored under.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // Returns the new row id parsed from the returned URI, or -1 when insert returns null.
        // findOrCreateCalendar treats any negative result as failure.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /* 检查是否已经添加了日历账户 */
    private static int queryCalendarId(Context context) {


        final ContentResolver contentResolver = context.getContentResolver();

        // The owner account is compared with accountName because createCalendar stores the same
        // value in both ACCOUNT_NAME and OWNER_ACCOUNT.
        final String selection = "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND ("
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?) AND ("
                + CalendarContract.Calendars.OWNER_ACCOUNT + " = ?))";

        Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, calendarProjection, selection,
                new String[] {accountName, accountType, accountName}, null);
        try {
            if (cursor == null) {
                return -1;
            } else if (cursor.getCount() > 0) {
                // If several calendars match, the last row wins; since no sort order is given,
                // which row that is depends on the provider.
                cursor.moveToLast();
                return cursor.getInt(0);
            } else {
                return -1;
            }
        } finally {
            // Closing in finally covers every return path, including the empty-result one.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /* 如果没有添加日历账户，先添加一个日历账户再查询 */
    private static int findOrCreateCalendar(Context context) {
        // Example: on the first call no calendar exists, so the query gives -1, createCalendar
        // inserts one, and the second query returns its id. Later calls find the calendar on the
        // first query.
        int calendarId = queryCalendarId(context);
        if (calendarId < 0) {
            long result = createCalendar(context);
            if (result < 0) {
                return -1;
            }
            // Re-queries instead of using createCalendar's long id, so both paths return the int
            // id read through the same lookup.
            return queryCalendarId(context);
        }
        return calendarId;
    }

    public long getEventId() {
        return eventId;
    }

    /*删除会议日程*/
    public void removeCalendarEvent(long eventId) {
        // Opens and closes a cursor over all events only as a check; a null cursor makes the
        // method return without deleting.
        final Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri),
                null, null, null, null);
        if(cursor == null)return;
        cursor.close();
        // Deletes by the eventId argument, not by the eventId field.
        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), eventId);
        int rows = context.getContentResolver().delete(deleteUri, null, null);
        // A toast appears only when delete reports -1; a result of 0 rows passes without notice.
        if(rows == -1) {
            //事件删除失败
            CommonUtils.showToast(context, "删除提醒事项失败");
        }

    }



    /*插入闹钟*/
    public void insertReminder(long eventID, int minutes, String confId) {
        ContentValues values = new ContentValues();
        // Each call adds a new row, so calling it twice for one confId leaves two rows, and
        // loadReminder then keeps whichever it reads last. These column names must match those
        // used by the update, delete and load methods.
        values.put("eventId", eventID);
        values.put("remindTime", minutes);
        values.put("confId",confId);
        EventDatabaseHelper dbHelper = new EventDatabaseHelper(context,"webrtc_db", 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("event", null, values);
        db.close();
    }

    public void deleteReminder(String confId){
        EventDatabaseHelper dbHelper = new EventDatabaseHelper(context,"webrtc_db");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row stored under this confId.
        db.delete("event", "confId=?", new String[] { confId });
        db.close();
    }

    /*添加日程*/
    public boolean addCalendarEvent(String title, int minutes, long timeBegin, long timeEnd,
                                    String location) {
        // Returns false before anything is inserted if no calendar can be found or created.
        int calId = findOrCreateCalendar(context);
        if (calId < 0) {
            return false;
        }
        ContentValues eventValues = new ContentValues();
        eventValues.put(CalendarContract.Events.TITLE, title);
        eventValues.put(CalendarContract.Events.CALENDAR_ID, calId);
        // timeBegin and timeEnd go in as DTSTART and DTEND, which the provider takes as epoch
        // milliseconds.
        eventValues.put(CalendarContract.Events.DTSTART, timeBegin);
        eventValues.put(CalendarContract.Events.DTEND, timeEnd);
        eventValues.put(CalendarContract.Events.HAS_ALARM, 1);
        eventValues.put(CalendarContract.Events.EVENT_LOCATION, location);
        // The event time zone is fixed to Asia/Shanghai and does not follow the device zone.
        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        Uri uri = context.getContentResolver().insert(Uri.parse(eventsUri), eventValues);
        // The new event id is the last path segment of the returned URI. It becomes the eventId
        // field, which getEventId returns and which the reminder row points to.
        eventId = Long.parseLong(uri.getLastPathSegment());
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, minutes);
        // The alert fires the given minutes before DTSTART; for example, minutes 15 with a 10:00
        // start alerts at 9:45.
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(Uri.parse(remindersUri), values);
        // true only means a calendar was found and the event was inserted; the reminder insert's
        // result is not checked.
        return true;
    }

    public int getRemindTime() {
        return remindTime;
    }

    public void updateReminder(long eventId, int minutes, String confId){
        EventDatabaseHelper dbHelper = new EventDatabaseHelper(context,"webrtc_db",1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("eventId", eventId);
        values.put("remindTime", minutes);
        // Rewrites eventId and remindTime on every row for confId. If no row exists, nothing is
        // written, because update does not insert.
        db.update("event", values, "confId=?", new String[] { confId });
        db.close();
    }

    public void loadReminder(String confId) {
        EventDatabaseHelper dbHelper = new EventDatabaseHelper(context,"webrtc_db");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.query("event",new String[]{"eventId", "remindTime"}, "confId=?",
                    new String[] { confId }, null, null, null);
            // When several rows match, each one overwrites the fields, so the last row read wins.
            // With no rows, the fields keep their earlier values.
            while (cursor.moveToNext()) {
                eventId = cursor.getLong(cursor.getColumnIndex("eventId"));
                remindTime = cursor.getInt(cursor.getColumnIndex("remindTime"));
            }
            cursor.close();
        } finally {
            db.close();
        }
    }
}
