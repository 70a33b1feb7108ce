/*
 * Reads and writes the HISTORY table of the UserInfoDbHelper database as LoginAccount objects.
 * Each public method opens its own database, runs its statements and closes it again, so no
 * connection is kept between calls. The account is stored in FROMDISPLAY, the token in TOADDR and
 * the region as its enum ordinal in ACCOUNTTYPE. When loading, the row ID is placed in the
 * account's status field so callers can later pass it to deleteRecord.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hospital.webrtcclient.common.util.UserInfoDbHelper;

import java.util.ArrayList;

public class HistoryDao {
    UserInfoDbHelper dbHelper = null;

    public HistoryDao(Context context) {
        this.dbHelper = new UserInfoDbHelper(context);
    }

    private void deleteAllRecords(SQLiteDatabase db) {
        // Removes every row but keeps the table.
        db.execSQL("DELETE FROM HISTORY  ", new Object[0]);
    }

    private void writeRecord(SQLiteDatabase db, LoginAccount playRecord) {
        // The region is saved by ordinal, so reordering or inserting constants in
        // LoginAccount.Region changes what rows already stored will mean.
        db.execSQL("INSERT INTO HISTORY(FROMDISPLAY,TOADDR ,ACCOUNTTYPE,CALLTIME,CALLDURATION) VALUES(?,?,?,?,?)", new Object[]{playRecord.getAccount(), playRecord.getToken(), playRecord.getRegion().ordinal()});
    }

    public void clearHistory() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        deleteAllRecords(db);
        db.close();
    }

    public void deleteRecord(int id) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // An ID with no matching row deletes nothing and raises no error.
        db.execSQL("DELETE FROM HISTORY  where ID = ?", new Object[]{id});
        db.close();
    }

    public void insertRecord(LoginAccount playRecord) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        writeRecord(db, playRecord);
        db.close();
    }

    public ArrayList<LoginAccount> loadHistory() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // Ordered by CALLTIME, which writeRecord leaves NULL, so the rows come back as written,
        // oldest first; an empty table gives an empty list, not null.
        Cursor cursor = db.rawQuery("SELECT * FROM HISTORY ORDER BY CALLTIME DESC", new String[0]);
        ArrayList<LoginAccount> arr = new java.util.ArrayList();
        while (cursor.moveToNext()) {
            LoginAccount item = new LoginAccount();
            // The row ID is carried in status; HistoryAdapter reads it back from there when
            // deleting a row.
            item.setStatus(cursor.getInt(cursor.getColumnIndex("ID")));
            item.setAccount(cursor.getString(cursor.getColumnIndex("FROMDISPLAY")));
            // The stored ordinal indexes Region.values(); a value outside that range throws
            // ArrayIndexOutOfBoundsException.
            item.setRegion(LoginAccount.Region.values()[cursor.getInt(cursor.getColumnIndex("ACCOUNTTYPE"))]);
            item.setToken(cursor.getString(cursor.getColumnIndex("TOADDR")));
            arr.add(item);
        }

        // The cursor is closed before the database.
        cursor.close();
        db.close();
        return arr;
    }
}
