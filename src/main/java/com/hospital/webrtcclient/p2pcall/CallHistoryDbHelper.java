/*
 * Opens the SQLite file that holds call history and creates the P2PCALLHISTORY table the first
 * time the file is created. DB_VERSION is passed to SQLiteOpenHelper, which calls onUpgrade when
 * the stored version is lower.
 */
package com.hospital.webrtcclient.p2pcall;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CallHistoryDbHelper extends SQLiteOpenHelper {
	private static String DB_NAME = "ccisipphone.db";
	private static int DB_VERSION = 2;

	public CallHistoryDbHelper( Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	public CallHistoryDbHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("onCreate","db.execSQL(sql);     onCreate    ");
		// USERID, JCID and DISPLAYNAME are NOT NULL, so inserting a null there fails. CALLSTATUS
		// and CALLDIRECTION hold enum ordinals, and the DAO always writes CALLTIME as epoch
		// millis.
		String P2PCALLHISTORY =" CREATE TABLE P2PCALLHISTORY(" +
				"ID integer primary key autoincrement," +
				"USERID varchar(100) not null," +
				"JCID varchar(200) not null," +
				"DISPLAYNAME varchar(200) not null," +
				"CALLSTATUS integer," +
				"CALLDIRECTION integer, " +
				"CALLTIME TIMESTAMP default (datetime('now', 'localtime'))," +
				"CALLDURATION integer" +
				")";

		db.execSQL(P2PCALLHISTORY);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
