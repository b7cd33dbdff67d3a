package com.zalsaro.common;

import android.database.Cursor;

import com.zalsaro.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages received earlier, in the push_cache table: title, content, the custom JSON (action
 * and action_url) and the time received in milliseconds.
 */
public class PushMessageCache {
    /** All stored messages, newest first. */
    public static List<CacheData> getAll() {
        List<CacheData> list = new ArrayList<>();
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query("push_cache",
                new String[]{"title", "content", "custom_content", "date"}, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new CacheData(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static class CacheData {
        private final String title;
        private final String content;
        private final String customContent;
        private final String date;

        CacheData(String title, String content, String customContent, String date) {
            this.title = title;
            this.content = content;
            this.customContent = customContent;
            this.date = date;
        }

        public String getTitle() {
            return title;
        }

        /** The message text. */
        public String getName() {
            return content;
        }

        /** When it arrived, in milliseconds; 0 when the stored date is not a number. */
        public long getTime() {
            try {
                return Long.parseLong(date);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The custom JSON the message carries, with its action and action_url. */
        public String getData() {
            return customContent;
        }
    }
}
