/*
 * Stores finished speed tests in the table "history" of history.db. onCreate makes the table the
 * first time the database is opened, addRecord inserts one row of five text columns, and
 * getRecords reads those columns back into SpeedRecord objects. The autoincrement id is used only
 * to order the rows.
 */
package com.melbera.internetspeedmeter.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Keeps every finished speed test in an SQLite table, so the history outlives the activity. */
public class HistoryStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "history.db";
    private static final String TABLE = "history";

    public HistoryStore(Context context) {
        // The null factory gives the default cursor; version 1 is the number compared on open to
        // decide whether onUpgrade runs.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives each insert a larger id than any row before it, which is what the
        // "id DESC" order in getRecords relies on to return newest first.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time TEXT,"
                + " download TEXT, upload TEXT, ping TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addRecord(SpeedRecord record) {
        ContentValues values = new ContentValues();
        values.put("date", record.getDate());
        values.put("time", record.getTime());
        values.put("download", record.getDownload());
        values.put("upload", record.getUpload());
        values.put("ping", record.getPing());
        // The null column hack is never needed, because values always holds five keys even when
        // the getters return null.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** All records, the newest first. */
    public List<SpeedRecord> getRecords() {
        List<SpeedRecord> records = new ArrayList<>();
        // The projection's order fixes the indexes 0 to 4 read below, and try-with-resources
        // closes the cursor even if a read throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"date", "time", "download", "upload", "ping"},
                null, null, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                records.add(new SpeedRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        return records;
    }
}
