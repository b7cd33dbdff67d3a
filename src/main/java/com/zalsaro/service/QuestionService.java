package com.zalsaro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalsaro.database.QuestionAnswerDBHelper;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Looks for the user's answer records kept on the server (question/answerRecords) and tells the
 * screens by a RestoreEvent: asked, type 1 when there are records to restore, type 2 when there
 * are none; else it writes them into QuestionAnswerDBHelper and posts type 2.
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
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final boolean ask = intent != null && intent.getBooleanExtra(EXTRA_ASK_RESTORE, false);
        new HttpHelper(this).request(new UrlHelper("question/answerRecords"), new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                if (!ask) {
                    for (JsonObject record : response.getList()) {
                        QuestionAnswerDBHelper.getInstance(QuestionService.this).saveAnswer(record.get("question_id"), record.get("answer"));
                    }
                }
                EventBus.getDefault().post(new RestoreEvent(ask && response.getList().size() > 0 ? 1 : 2));
            }

            @Override
            public boolean onFinish(int type) {
                stopSelf(startId);
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                EventBus.getDefault().post(new RestoreEvent(2));
                return true;
            }
        });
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
