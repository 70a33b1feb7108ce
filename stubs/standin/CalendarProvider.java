/*
 * Each URI's first path segment names a table, made on first use. insert tries ALTER TABLE for
 * every value key and ignores the failure when the column exists. A trailing id in the URI
 * replaces the selection.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/**
 * Stand-in for the system calendar provider (content://com.android.calendar), which the host
 * here lacks: its calendars, events and reminders tables kept in an in-memory SQLite database.
 * A table takes the columns of the rows written to it.
 */
public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        db.execSQL("create table if not exists " + table + " (_id integer primary key autoincrement)");
        return table;
    }

    private String byId(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? "_id=" + ContentUris.parseId(uri) : selection;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        for (String column : values.keySet()) {
            try {
                db.execSQL("alter table " + table + " add column " + column);
            } catch (SQLiteException alreadyThere) {
                // the column exists
            }
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        try {
            return db.query(table(uri), projection, byId(uri, selection), args, null, null, sortOrder);
        } catch (SQLiteException noSuchColumn) {
            // nothing was written with these columns yet
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, byId(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), byId(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
