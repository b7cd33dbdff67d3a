package com.zalsaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsaro.HSApplication;

/**
 * The local store of the user's question answer records (table question_answer), kept apart from
 * the main database so it can be restored on its own.
 */
public class QuestionAnswerDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "question_answer.db";
    private static final int DATABASE_VERSION = 1;
    private static QuestionAnswerDBHelper instance;

    private QuestionAnswerDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized QuestionAnswerDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QuestionAnswerDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE question_answer (_id INTEGER PRIMARY KEY, user_id TEXT NOT NULL, question_id TEXT NOT NULL, answer TEXT NOT NULL, add_time INTEGER DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The signed-in user's answer records; the caller closes the cursor.
     */
    public Cursor queryAnswers() {
        return getReadableDatabase().query("question_answer", null, "user_id = ?",
                new String[]{HSApplication.getUserInfo().getUserId()}, null, null, "_id");
    }

    /** Keeps the signed-in user's answer to the question, replacing an earlier one. */
    public void saveAnswer(String questionId, String answer) {
        String userId = HSApplication.getUserInfo().getUserId();
        SQLiteDatabase db = getWritableDatabase();
        db.delete("question_answer", "user_id = ? AND question_id = ?", new String[]{userId, questionId});
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("question_id", questionId);
        values.put("answer", answer);
        values.put("add_time", System.currentTimeMillis() / 1000);
        db.insert("question_answer", null, values);
    }

    /** The signed-in user's answer to the question; "" when there is none. */
    public String getAnswer(String questionId) {
        Cursor cursor = getReadableDatabase().query("question_answer", new String[]{"answer"}, "user_id = ? AND question_id = ?",
                new String[]{HSApplication.getUserInfo().getUserId(), questionId}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}
