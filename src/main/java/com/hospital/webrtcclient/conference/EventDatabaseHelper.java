/*
 * Opens a named SQLite database and creates its single event table the first time the file is
 * opened.
 */
package com.hospital.webrtcclient.conference;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local table "event" that ties a conference to the calendar event of its reminder:
 * eventId, remindTime (minutes before the start) and confId.
 */
public class EventDatabaseHelper extends SQLiteOpenHelper {

    public EventDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public EventDatabaseHelper(Context context, String name) {
        // Defaults the schema version to 1.
        this(context, name, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With no key or index, several rows may hold the same confId; "if not exists" makes the
        // statement harmless when the table is already there.
        db.execSQL("create table if not exists event (eventId integer, remindTime integer, confId varchar(64))");
    }

    /**
     * Empty: raising the version leaves the existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
