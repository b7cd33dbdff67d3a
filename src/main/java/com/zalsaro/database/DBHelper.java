/*
 * Opens the app's main SQLite database, zalsaro.db, at schema version 2. On a fresh install
 * onCreate builds json_cache, draft_cache, push_cache and search_history through createTables. A
 * database still at version 1 goes through onUpgrade instead, which adds push_cache. getInstance
 * hands out one shared helper built from HSApplication.getAppContext().
 */
package com.zalsaro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsaro.HSApplication;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "zalsaro.db";
    //升级过程中要修改两处,一处就是这里 另一处是onUpgrade中的版本判断
    private static final int DATABASE_VERSION = 2;
    public static DBHelper instance = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call and returns that same object on later calls.
     */
    public static DBHelper getInstance() {
        if (instance == null)
            instance = new DBHelper(HSApplication.getAppContext());
        return instance;
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE json_cache (_id INTEGER PRIMARY KEY, key TEXT NOT NULL, data TEXT NOT NULL, add_time INTEGER DEFAULT 0,cache_span INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE draft_cache (_id INTEGER PRIMARY KEY, key TEXT NOT NULL, value TEXT NOT NULL);");
        createPushCacheTable(db);
        createSearchHistoryTable(db);
    }

    private void createSearchHistoryTable(SQLiteDatabase db) {
        db.execSQL("create table search_history (_id integer primary key, type text not null, value text not null);");
    }

    private void createPushCacheTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE push_cache (_id INTEGER PRIMARY KEY, _user_id TEXT NOT NULL, title TEXT NOT NULL, content TEXT NOT NULL, custom_content TEXT NOT NULL, date TEXT NOT NULL);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate is not run for an existing database, so any table a version 1 database lacks
        // has to be created in a branch like this one.
        if (oldVersion < 2) {
            createPushCacheTable(db);
        }
    }

}
