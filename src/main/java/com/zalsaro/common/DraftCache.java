package com.zalsaro.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsaro.database.DBHelper;

/**
 * Unsent drafts of posts and messages, one text per key, in the draft_cache table.
 */
public class DraftCache {
    /** The draft stored under key, or "" when there is none. */
    public static String get(String key) {
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query("draft_cache", new String[]{"value"},
                "key = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /** Replaces the draft stored under key. */
    public static void put(String key, String value) {
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        db.delete("draft_cache", "key = ?", new String[]{key});
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value == null ? "" : value);
        db.insert("draft_cache", null, values);
    }
}
