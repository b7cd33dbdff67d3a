package com.zalsaro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.zalsaro.database.QuestionAnswerDBHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Looks for the user's answer records in QuestionAnswerDBHelper and tells the screens by a
 * RestoreEvent: type 1 when records are there to restore, type 2 when there are none.
 */
public class QuestionService extends Service {
    private static final String EXTRA_ASK_RESTORE = "ask_restore";

    /** @param askRestore whether found records should be offered for restoring */
    public static void start(Context context, boolean askRestore) {
        Intent intent = new Intent(context, QuestionService.class);
        intent.putExtra(EXTRA_ASK_RESTORE, askRestore);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean found = false;
        if (intent != null && intent.getBooleanExtra(EXTRA_ASK_RESTORE, false)) {
            Cursor cursor = QuestionAnswerDBHelper.getInstance(this).queryAnswers();
            found = cursor.moveToFirst();
            cursor.close();
        }
        EventBus.getDefault().post(new RestoreEvent(found ? 1 : 2));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Posted when the check is done: 1 records found, ask to restore; 2 nothing to restore. */
    public static class RestoreEvent {
        private final int type;

        public RestoreEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
