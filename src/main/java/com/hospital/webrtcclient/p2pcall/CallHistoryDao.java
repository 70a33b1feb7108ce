/*
 * Persists call-log rows in the P2PCALLHISTORY table, scoped by user id. Each public method opens
 * the database through CallHistoryDbHelper, runs one statement or query, and closes it again.
 * Status and direction are stored as enum ordinals and read back with values()[n], so the
 * declaration order of CallStatus and CallDirection must match the existing rows. Before an insert
 * or update, a time of 0 is replaced with the current millis, and the change is written back into
 * the caller's entry.
 */
package com.hospital.webrtcclient.p2pcall;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CallHistoryDao{
	CallHistoryDbHelper dbHelper=null;
	public CallHistoryDao(Context context){
		dbHelper=new CallHistoryDbHelper(context);
	}
	private void updateEntry(SQLiteDatabase db,CallLogEntry historyLogEntry){
		// A time of 0 means unset. The current millis are stored on the entry itself, so the
		// caller sees the same value.
		if (historyLogEntry.getTime()==0){
			historyLogEntry.setTime(System.currentTimeMillis());
		}
		// Matches rows by ID only and leaves USERID unchanged. An entry still holding the default
		// id 0 matches nothing, because SQLite AUTOINCREMENT ids start at 1.
		db.execSQL("UPDATE P2PCALLHISTORY SET "+"JCID=?,DISPLAYNAME=?,CALLSTATUS=?,CALLDIRECTION=?,CALLTIME=?,CALLDURATION=?  where ID = ?", new Object[]{
				historyLogEntry.getJcid(),historyLogEntry.getDisplayName(),historyLogEntry.getStatus().ordinal(),historyLogEntry.getDirection().ordinal(),
				historyLogEntry.getTime(), historyLogEntry.getDuration(),historyLogEntry.getId()

		});
	}

	private void deleteUserEntries(SQLiteDatabase db,String userId){
		db.execSQL("DELETE FROM P2PCALLHISTORY  where USERID = ?", new Object[]{userId});
	}

	private void insertEntry(SQLiteDatabase db,String userId,CallLogEntry historyLogEntry){
		if (historyLogEntry.getTime()==0){
			historyLogEntry.setTime(System.currentTimeMillis());
		}
		// ID is omitted so SQLite assigns it; the generated id is not copied back into the entry.
		db.execSQL("INSERT INTO P2PCALLHISTORY(USERID,JCID,DISPLAYNAME,CALLSTATUS,CALLDIRECTION,CALLTIME,CALLDURATION) VALUES(?,?,?,?,?,?,?)", new Object[]{
			userId,historyLogEntry.getJcid(),historyLogEntry.getDisplayName(),historyLogEntry.getStatus().ordinal(),historyLogEntry.getDirection().ordinal(),
					historyLogEntry.getTime(), historyLogEntry.getDuration()

		});
	}


	public void deleteById(int id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM P2PCALLHISTORY  where ID = ?", new Object[]{id});
		db.close();
	}

	public void update(CallLogEntry historyLogEntry){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		updateEntry(db,historyLogEntry);
		db.close();
	}

	public void deleteUserEntries(String userId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		deleteUserEntries(db,userId);
		db.close();
	}

	public void insert(String userId,CallLogEntry historyLogEntry){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		insertEntry(db,userId,historyLogEntry);
		db.close();
	}

	public ArrayList<CallLogEntry> listByUser(String userId){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Returns rows newest first by CALLTIME, or an empty list when the user has no rows.
		Cursor c = db.rawQuery("SELECT * FROM P2PCALLHISTORY where USERID=?  ORDER BY CALLTIME DESC", new String[]{userId});
		ArrayList<CallLogEntry> callLogEntries = new ArrayList<>();
		while (c.moveToNext()) {
			CallLogEntry callLogEntry = new CallLogEntry();
			callLogEntry.setId(c.getInt(c.getColumnIndex("ID")));
			callLogEntry.setDisplayName(c.getString(c.getColumnIndex("DISPLAYNAME")));
			callLogEntry.setJcid(c.getString(c.getColumnIndex("JCID")));
			// A stored value of 2 maps to Missed. A number outside the enum's range throws
			// ArrayIndexOutOfBoundsException.
			callLogEntry.setStatus( CallStatus.values()[c.getInt(c.getColumnIndex("CALLSTATUS"))]);
			callLogEntry.setDuration( c.getInt(c.getColumnIndex("CALLDURATION")));
			callLogEntry.setTime(c.getLong(c.getColumnIndex("CALLTIME")));
			callLogEntry.setDirection( CallDirection.values()[c.getInt(c.getColumnIndex("CALLDIRECTION"))]);
			callLogEntries.add(callLogEntry);
		}
		c.close();
		db.close();
		return callLogEntries;
	}

}
