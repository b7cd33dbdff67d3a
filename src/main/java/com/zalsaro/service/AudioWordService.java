/*
 * Starts each pronunciation as a fresh MediaPlayer that streams the full url and plays once
 * prepared; however playback ends, the player is released and the service stops itself.
 */
package com.zalsaro.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalsaro.util.Utils;

import java.io.IOException;

/**
 * Plays a word's pronunciation: the audio url in extra "word"; a new word stops the one playing.
 */
public class AudioWordService extends Service {
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("word");
        // This runs before the url check, so a start without a word also silences the word
        // playing.
        release();
        if (TextUtils.isEmpty(url)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                stopSelf();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                stopSelf();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(Utils.getFullUrl(url));
            // Prepares off the calling thread; onPrepared then starts playback.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            release();
            stopSelf();
        }
        // The system does not recreate the service after killing it, so a lost word is not
        // replayed.
        return START_NOT_STICKY;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
