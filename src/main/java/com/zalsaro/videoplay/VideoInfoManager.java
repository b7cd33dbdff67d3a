package com.zalsaro.videoplay;

import android.text.TextUtils;

import com.zalsaro.util.PrefHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The play progress of the video being watched, as the player reports it, and the progress records
 * saved for SyncVideoInfoService to send (preference "video_play_info", a JSON array of
 * {video_id, position, time}).
 */
public class VideoInfoManager {
    private static final String KEY_SAVED = "video_play_info";
    private static VideoInfoManager instance;
    private String videoId;
    private int position;

    public static VideoInfoManager getInstance() {
        if (instance == null) {
            instance = new VideoInfoManager();
        }
        return instance;
    }

    /** The player tells which video it shows and the position (ms) reached. */
    public void update(String videoId, int position) {
        this.videoId = videoId;
        this.position = position;
    }

    /** Adds the current video's progress to the saved records. */
    public void save() {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        try {
            String saved = PrefHelper.getString(KEY_SAVED);
            JSONArray records = TextUtils.isEmpty(saved) ? new JSONArray() : new JSONArray(saved);
            JSONObject record = new JSONObject();
            record.put("video_id", videoId);
            record.put("position", position);
            record.put("time", System.currentTimeMillis() / 1000);
            records.put(record);
            PrefHelper.putString(KEY_SAVED, records.toString());
        } catch (JSONException e) {
            PrefHelper.putString(KEY_SAVED, "");
        }
    }

    /** The saved records as JSON text, "" when there are none. */
    public String getSavedInfo() {
        return PrefHelper.getString(KEY_SAVED);
    }

    public void clearSaved() {
        PrefHelper.putString(KEY_SAVED, "");
    }
}
