/*
 * onCreate titles the screen and attaches a MediaController. It turns the extra's url into a full
 * address with Utils.getFullUrl and starts playback at once. onDestroy stops playback before the
 * activity goes away.
 */
package com.zalsaro.ui.activity.study.course;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.util.Utils;

/**
 * Plays the video at its "url" extra (a video in a question), titled with its "name" extra.
 */
public class VideoPlayActivity extends CommonActivity {
    private VideoView videoView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        videoView = (VideoView) findViewById(R.id.vv_video_play);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(Utils.getFullUrl(getIntent().getStringExtra("url")));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stopping here releases the player, so playback does not go on after the screen closes.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
