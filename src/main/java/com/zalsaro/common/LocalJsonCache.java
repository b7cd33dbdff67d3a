/*
 * Stores response bodies in the SQLite json_cache table, one row per UrlHelper cache key, with the
 * insert time in seconds and that helper's cache span. put replaces a row by deleting and then
 * inserting. get wraps the row in CacheData, whose isExpired compares the entry's age with its
 * span.
 */
package com.zalsaro.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsaro.database.DBHelper;
import com.zalsaro.network.UrlHelper;

/**
 * Answers of cached requests, in the json_cache table, keyed by path and parameters.
 */
public class LocalJsonCache {
    public static CacheData get(UrlHelper helper) {
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query("json_cache", new String[]{"data", "add_time", "cache_span"},
                "key = ?", new String[]{helper.getCacheKey()}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Column indexes follow the projection order: data, add_time, cache_span.
                return new CacheData(cursor.getString(0), cursor.getLong(1), cursor.getLong(2));
            }
            // A missing row gives empty data with time and span 0, so isExpired is true for any
            // current clock.
            return new CacheData("", 0, 0);
        } finally {
            cursor.close();
        }
    }

    public static void put(UrlHelper helper, String data) {
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        // Deleting first keeps one row per key; the delete and the insert are separate statements
        // with no transaction around them.
        remove(helper);
        ContentValues values = new ContentValues();
        values.put("key", helper.getCacheKey());
        values.put("data", data);
        // Seconds, to match the units isExpired uses.
        values.put("add_time", System.currentTimeMillis() / 1000);
        values.put("cache_span", helper.getCacheSeconds());
        db.insert("json_cache", null, values);
    }

    public static void remove(UrlHelper helper) {
        DBHelper.getInstance().getWritableDatabase().delete("json_cache", "key = ?", new String[]{helper.getCacheKey()});
    }

    public static class CacheData {
        private final String data;
        private final long addTime;
        private final long cacheSpan;

        CacheData(String data, long addTime, long cacheSpan) {
            this.data = data;
            this.addTime = addTime;
            this.cacheSpan = cacheSpan;
        }

        public String getData() {
            return data;
        }

        public boolean isExpired() {
            // The comparison is strictly greater: with addTime 1000 and span 60, the entry is
            // still fresh at 1060 and expired at 1061.
            return System.currentTimeMillis() / 1000 - addTime > cacheSpan;
        }
    }
}
