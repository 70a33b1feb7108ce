/*
 * Reads and writes the HISTORY table that HistoryDbHelper creates. Each public method opens its
 * own database handle from the helper and closes it before returning, so no handle is kept between
 * calls. Rows map to LoginAccount, with ADDRESS in the account field and the row ID in the status
 * field.
 */
package com.hospital.webrtcclient.conference.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hospital.webrtcclient.loginhomepage.LoginAccount;

import java.util.ArrayList;

public class CallHistoryDao {
    HistoryDbHelper dbHelper = null;

    public CallHistoryDao(Context context) {
        dbHelper = new HistoryDbHelper(context);
    }

    private void insertRecord(SQLiteDatabase database, LoginAccount item) {
        // CALLTIME is filled by its column default
        String sql = "INSERT INTO HISTORY(ADDRESS) VALUES(?)";
        // ADDRESS is NOT NULL, so an item whose getAccount() returns null makes execSQL throw.
        database.execSQL(sql, new Object[]{item.getAccount()});
    }

    public ArrayList<LoginAccount> getHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Newest first; rows that share the same CALLTIME second have no fixed order among them.
        String sql = "SELECT * FROM HISTORY ORDER BY CALLTIME DESC";
        Cursor c = db.rawQuery(sql, new String[]{});
        ArrayList<LoginAccount> history  = new ArrayList<>();
        while(c.moveToNext()) {
            LoginAccount item = new LoginAccount();
            // The row ID is stored through setStatus, and deleteById expects that same value.
            item.setStatus(c.getInt(c.getColumnIndex("ID")));
            item.setAccount(c.getString(c.getColumnIndex("ADDRESS")));
            history.add(item);
        }
        c.close();
        db.close();
        return history;
    }

    public void deleteById(int id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "DELETE FROM HISTORY  where ID = ?";
        db.execSQL(sql, new Object[]{id});
        db.close();
    }

    public void insert(LoginAccount item){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        insertRecord(db,item);
        db.close();
    }
}
