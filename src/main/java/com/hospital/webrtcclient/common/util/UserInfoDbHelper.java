/*
 * Opens a local SQLite database whose single HISTORY table is created the first time it is opened.
 * The schema is at version 1 and onUpgrade does nothing, so raising the version leaves an existing
 * table as it is.
 */
package com.hospital.webrtcclient.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserInfoDbHelper  extends SQLiteOpenHelper {
    private static String databaseName = "cciwebrtclt_userinfo.db";
    private static int databaseVersion = 1;

    public UserInfoDbHelper(Context context) {
        this(context, databaseName, null, databaseVersion);
    }


    public UserInfoDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CALLTIME fills itself with the device's local time when an insert omits it, and SQLite
        // gives ACCOUNTTYPE integer affinity because its type name contains "INT".
        db.execSQL("CREATE TABLE HISTORY(ID integer primary key autoincrement," +
                "FROMDISPLAY varchar(200) not null," +
                "TOADDR varchar(200) not null," +
                "ACCOUNTTYPE vinteger," +
                "CALLTIME TIMESTAMP default (datetime('now', 'localtime'))," +
                "CALLDURATION integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
