package com.zalsaro.interfaces;

import com.zalsaro.entity.VideoEntity;

/**
 * Told when a video of a course catalog is chosen for playing.
 */
public interface PlayVideoListener {
    void onPlayVideo(VideoEntity video);
}
