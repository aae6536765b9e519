package com.fendabex.nbalivestream.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The set of game reminders the user added, by key (the MD5 the game rows make). The rows make a
 * helper on every bind and never close it, so each call closes the database again.
 */
public class DBHelperCollect extends SQLiteOpenHelper {

    private static final String DB_NAME = "collect.db";
    private static final String TABLE = "collect";

    public DBHelperCollect(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isExists(String id) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM " + TABLE + " WHERE id = ?", new String[]{id});
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } finally {
            close();
        }
    }

    public void insert(String id) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", id);
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            close();
        }
    }

    public void delete(String id) {
        try {
            getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
        } finally {
            close();
        }
    }
}
