/*
 * Sends the play progress records held by VideoInfoManager to the server and clears them after a
 * successful send. onStartCommand reads the saved string first and stops at once when there is no
 * intent or nothing is saved. Otherwise it builds the request with the optional video_id and item
 * extras, and the service stops itself by its startId when the request finishes.
 */
package com.zalsaro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.videoplay.VideoInfoManager;

/**
 * Sends the play progress VideoInfoManager saved to video/syncInfo ("list"), with the extras the
 * screen gives ("video_id" of the video left, or "item"), and drops the records once sent.
 */
public class SyncVideoInfoService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Read once and kept in a final local, so the success handler can compare it with whatever
        // is saved by then.
        final String saved = VideoInfoManager.getInstance().getSavedInfo();
        if (intent == null || TextUtils.isEmpty(saved)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        UrlHelper url = new UrlHelper("video/syncInfo");
        url.addParam("list", saved);
        if (intent.hasExtra("video_id")) {
            url.addParam("video_id", intent.getStringExtra("video_id"));
        }
        if (intent.hasExtra("item")) {
            url.addParam("item", intent.getStringExtra("item"));
        }
        new HttpHelper(this).request(url, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                // Clears only when nothing new was saved while the request was out; progress saved
                // during the send changes the string, so those newer records stay for the next
                // sync.
                if (saved.equals(VideoInfoManager.getInstance().getSavedInfo())) {
                    VideoInfoManager.getInstance().clearSaved();
                }
            }

            @Override
            public boolean onFinish(int type) {
                // Stopping by startId leaves the service running if a newer start arrived in the
                // meantime.
                stopSelf(startId);
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                // On failure nothing is cleared, so the saved records stay in VideoInfoManager for
                // a later start.
                return true;
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
