/*
 * Opens the app's SQLite file at version 1 and creates the HISTORY table when the file is first
 * made.
 */
package com.hospital.webrtcclient.conference.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDbHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "cciwebrtc_terminal.db";
    private static int DATABASE_VERSION = 1;

    public HistoryDbHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public HistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // With AUTOINCREMENT, ID values of deleted rows are not reused. CALLTIME defaults to local
        // time at insert, which the DAO's insert relies on because it supplies only ADDRESS.
        String onCreate = "CREATE TABLE HISTORY("
                + "ID integer primary key autoincrement,"
                + "ADDRESS varchar(200) not null,"
                + "CALLTIME TIMESTAMP default (datetime('now', 'localtime'))"
                + ")";
        db.execSQL(onCreate);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
